/*
 * Builds a Zigbee device Entity from a flat JSON object. The profile id selects a Profile, which
 * creates the device for the device id; when no profile matches, an UnknownZigbeeDevice is created
 * instead. The short id, profile id, device id and endpoint are then packed as two little-endian
 * bytes each into info slots 0 to 7.
 */
package com.veltanix.smarthome.commons.parsers.json.adapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.devices.zigbee.Profile;
import com.veltanix.smarthome.commons.models.devices.zigbee.Profiles;
import com.veltanix.smarthome.commons.models.devices.zigbee.UnknownZigbeeDevice;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ZigbeeDeviceDeserializer extends SimpleAdapter implements JsonDeserializer<Entity>{

	@Override
	public Entity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// Input that is not an object returns null; missing keys inside an object read as 0.
		if(!(json instanceof JsonObject)) return null;

		final JsonObject jsonObject = json.getAsJsonObject();
		int shortId = readInt(jsonObject, "short id");
		int profileId = readInt(jsonObject, "profile id");
		int deviceId = readInt(jsonObject, "device id");
		int endpoint = readInt(jsonObject, "endpoint");

		Profile profile = Profiles.getProfile(profileId);

        Entity device;
        if(profile == null) {
            device = new UnknownZigbeeDevice();
        }
        else {
            device = profile.createDevice(deviceId);
        }

		// Store the two low bytes of each identifier (little endian) in the device info
		byte[] shortIdBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(shortId).array();
		// Masking turns the signed byte into the range 0 to 255. With short id 0x1234 the buffer
		// holds 34 12 00 00, so slot 0 gets 0x34 and slot 1 gets 0x12; any bits above the low 16
		// are dropped.
		device.info.set(0, shortIdBytes[0] & 0xFF);
		device.info.set(1, shortIdBytes[1] & 0xFF);
		
		// When no profile matches, 0 is stored, whatever profile id the JSON carried.
		int storedProfileId = profile == null ? 0x0000 : profile.getId();
		byte[] byteProfileID = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(storedProfileId).array();
		device.info.set(2, byteProfileID[0] & 0xFF);
		device.info.set(3, byteProfileID[1] & 0xFF);
		
		byte[] byteDeviceID = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(deviceId).array();
		device.info.set(4, byteDeviceID[0] & 0xFF);
		device.info.set(5, byteDeviceID[1] & 0xFF);
		
		byte[] endpointBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(endpoint).array();
		device.info.set(6, endpointBytes[0] & 0xFF);
		device.info.set(7, endpointBytes[1] & 0xFF);
		return device;
	}

}
