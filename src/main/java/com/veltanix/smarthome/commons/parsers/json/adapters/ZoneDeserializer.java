/*
 * Reads a Zone from JSON wrapped as {"zone": {...}}, filling id, name and version and, when
 * smd_info is an object, its group, visibility and version fields.
 */
package com.veltanix.smarthome.commons.parsers.json.adapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.veltanix.smarthome.commons.models.Zone;

import java.lang.reflect.Type;

public final class ZoneDeserializer extends SimpleAdapter implements JsonDeserializer<Zone> {


	@Override
	public Zone deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonObject jsonZone = readWrappedJsonObject(json, "zone");
		if(jsonZone != null) {
			Zone zone = new Zone();

			zone.id = readLong(jsonZone, "id");
			// A missing or non-string name passes null to setName.
			zone.setName(readString(jsonZone, "name"));
			zone.dataVersion = readInt(jsonZone, "version");
			// An smd_info that is missing, JSON null or not an object is skipped rather than
			// treated as an error.
			JsonObject smd = readJsonObject(jsonZone, "smd_info");
			if(smd!=null) {
				zone.groupId = readInt(smd, "group");
				zone.groupType = readInt(smd, "group-type");
				zone.hidden = readBoolean(smd, "hidden");
				zone.disabledInUi = readBoolean(smd, "disabled");
				zone.smdVersion = readInt(smd, "smd_version");
			}

			return zone;
		} else {
			return null;
		}
	}

}
