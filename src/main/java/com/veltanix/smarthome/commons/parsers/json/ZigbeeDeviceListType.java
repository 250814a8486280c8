/*
 * Gson type token for List<ZigbeeDevice>, which carries the generic list type to Gson at runtime
 * and also holds a ZigbeeParser reference.
 */
package com.veltanix.smarthome.commons.parsers.json;

import com.google.gson.reflect.TypeToken;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeDevice;

import java.util.List;

public final class ZigbeeDeviceListType extends TypeToken<List<ZigbeeDevice>> {
	
	final ZigbeeParser zigbeeParser;
	
	public ZigbeeDeviceListType(ZigbeeParser instance) {
		this.zigbeeParser = instance;
	}
}
