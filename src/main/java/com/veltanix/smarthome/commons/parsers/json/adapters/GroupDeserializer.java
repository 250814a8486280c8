/*
 * Reads a Group from JSON wrapped as {"group": {...}}. Unlike the other entity readers, it gets
 * the concrete Group instance from Devices.createGroup, keyed on the "device" number, and then
 * fills in the shared fields and the optional smd_info fields.
 */
package com.veltanix.smarthome.commons.parsers.json.adapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.devices.Devices;

import java.lang.reflect.Type;

public final class GroupDeserializer extends SimpleAdapter implements JsonDeserializer<Group> {


	@Override
	public Group deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonObject jsonGroup = readWrappedJsonObject(json, "group");
		if(jsonGroup != null) {
			// This is read before anything else because it picks the instance; a missing "device"
			// key passes 0.
			int deviceType = readInt(jsonGroup, "device");
			Group group = Devices.createGroup(deviceType);

			group.id = readLong(jsonGroup, "id");
			group.setName(readString(jsonGroup, "name"));
			group.dataVersion = readInt(jsonGroup, "version");
			JsonObject smd = readJsonObject(jsonGroup, "smd_info");
			if(smd!=null) {
				group.groupId = readInt(smd, "group");
				group.groupType = readInt(smd, "group-type");
				group.hidden = readBoolean(smd, "hidden");
				group.disabledInUi = readBoolean(smd, "disabled");
				group.smdVersion = readInt(smd, "smd_version");
				// Cleared only when smd_info is present; otherwise the field is left as the
				// created group holds it.
				group.ieeeAddress = 0L;
			}

			return group;
		}
		else {
			return null;
		}
	}

}
