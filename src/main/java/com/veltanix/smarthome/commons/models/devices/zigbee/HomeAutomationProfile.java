/*
 * Maps a numeric device id onto a concrete ZigbeeDevice subclass. createDevice resolves the id
 * through the private Device enum, whose valueOf falls back to UNKNOWN for any id it does not
 * hold. It then sorts the light and switch ids into three ZigbeeLight kinds and the IAS zone id
 * into a ZigbeeSensor, and sends everything else to UnknownZigbeeDevice. Profiles hands out one
 * shared instance, chosen by the value getId returns.
 */
package com.veltanix.smarthome.commons.models.devices.zigbee;

import com.veltanix.smarthome.commons.models.devices.DeviceType;

public final class HomeAutomationProfile implements Profile {

	@Override
	public final int getId() {
		// This must equal the case label in Profiles.getProfile that creates this class, or the
		// lookup and this id drift apart.
		return 0x0104;
	}

	@Override
	public final ZigbeeDevice createDevice(int deviceId) {
		// Example: 0x0105 resolves to COLOUR_DIMMABLE_SWITCH and gives a ZIGBEE_RGB light. 0x0051
		// has a constant but no case, so it reaches default just like an unlisted id.
		switch (Device.valueOf(deviceId)) {
		case COLOUR_DIMMABLE_LIGHT:
		case COLOUR_DIMMABLE_SWITCH:
			return new ZigbeeLight(DeviceType.ZIGBEE_RGB);
		case DIMMABLE_LIGHT:
		case DIMMER_SWITCH:
			return new ZigbeeLight(DeviceType.ZIGBEE_DIMMER);
		case ON_OFF_LIGHT:
		case ON_OFF_LIGHT_SWITCH:
			return new ZigbeeLight(DeviceType.ZIGBEE_SWITCH);
		case IAS_ZONE:
			return new ZigbeeSensor();
		default:
			return new UnknownZigbeeDevice();
		}
	}

	private static enum Device {

		UNKNOWN(-1),
		ON_OFF_SWITCH(0x0000),
		ON_OFF_OUTPUT(0x0002),
		REMOTE_CONTROL(0x0006),
		DOOR_LOCK(0x000a),
		DOOR_LOCK_CONTROLLER(0x000b),
		SIMPLE_SENSOR(0x000c),

		SMART_PLUG(0x0051),
		ON_OFF_LIGHT(0x0100),
		DIMMABLE_LIGHT(0x0101),
		COLOUR_DIMMABLE_LIGHT(0x0102),
		ON_OFF_LIGHT_SWITCH(0x0103),
		DIMMER_SWITCH(0x0104),
		COLOUR_DIMMABLE_SWITCH(0x0105),
		LIGHT_SENSOR(0x0106),
		OCCUPANCY_SENSOR(0x0107),
		THERMOSTAT(0x0301),
		IAS_CONTROL_AND_INDICATING_EQUIPMENT(0x0400),
		IAS_ANCILLARY_CONTROL_EQUIPMENT(0x0401),
		IAS_ZONE(0x0402),
		IAS_WARNING_DEVICE(0x0403);

		private final int id;

		private Device(int id) {
			this.id = id;
		}

		/**
		 * This is a linear scan over all constants. Both -1 (UNKNOWN's own id) and any unlisted id
		 * give UNKNOWN.
		 */
		public static Device valueOf(int id) {
			for (Device value : Device.values()) {
				if (id == value.id) {
					return value;
				}
			}
			return UNKNOWN;
		}
	}
	
}
