/*
 * Builds one Gson per instance that skips members chosen by AnnotationExclusionStrategy, leaves
 * HTML characters unescaped, and reads every ZigbeeDevice through ZigbeeDeviceDeserializer;
 * callers use it through the public gson field.
 */
package com.veltanix.smarthome.commons.parsers.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeDevice;
import com.veltanix.smarthome.commons.parsers.json.adapters.ZigbeeDeviceDeserializer;

public final class ZigbeeParser {

	public final Gson gson;
	
	public ZigbeeParser() {
		GsonBuilder builder = new GsonBuilder()
				.setExclusionStrategies(new AnnotationExclusionStrategy());
		builder.disableHtmlEscaping();
		
		gson = builder
				.registerTypeAdapter(ZigbeeDevice.class, new ZigbeeDeviceDeserializer())
			   .create();
	}
	
}
