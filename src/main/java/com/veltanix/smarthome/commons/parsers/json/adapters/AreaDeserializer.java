/*
 * Reads an Area from JSON of the form {"room": {...}}, taking the top-level id, name and version,
 * then the optional group, visibility and version fields under smd_info. Missing or mistyped
 * values fall back to the SimpleAdapter defaults of 0, null and false.
 */
package com.veltanix.smarthome.commons.parsers.json.adapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.veltanix.smarthome.commons.models.Area;

import java.lang.reflect.Type;

public final class AreaDeserializer extends SimpleAdapter implements JsonDeserializer<Area> {

	@Override
	public Area deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// Input that is not an object, or that lacks a "room" object, yields null rather than an
		// exception.
		JsonObject jsonArea = readWrappedJsonObject(json, "room");
		if(jsonArea != null) {
			Area area = new Area();

			area.id = readLong(jsonArea, "id");
			area.setName(readString(jsonArea, "name"));
			area.dataVersion = readInt(jsonArea, "version");
			JsonObject smd = readJsonObject(jsonArea, "smd_info");
			// Without smd_info, these fields keep whatever the new Area already holds.
			if(smd!=null) {
				area.groupId = readInt(smd, "group");
				area.groupType = readInt(smd, "group-type");
				area.hidden = readBoolean(smd, "hidden");
				area.disabledInUi = readBoolean(smd, "disabled");
				area.smdVersion = readInt(smd, "smd_version");
			}

			return area;
		}
		else {
			return null;
		}
	}

}
