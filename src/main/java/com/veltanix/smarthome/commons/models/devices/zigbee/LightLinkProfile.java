/*
 * Maps device ids to ZigbeeDevice subclasses for the profile whose id getId returns. The private
 * Device enum turns the raw id into a constant, falling back to UNKNOWN. createDevice then picks a
 * ZigbeeLight type for lights and plug-in units, a ZigbeeRemote for controllers, the bridge and
 * the on/off sensor, and an UnknownZigbeeDevice for anything else.
 */
package com.veltanix.smarthome.commons.models.devices.zigbee;

import com.veltanix.smarthome.commons.models.devices.DeviceType;

public final class LightLinkProfile implements Profile {

	@Override
	public final int getId() {
		// This must equal the case label in Profiles.getProfile that creates this class.
		return 0xC05E;
	}

	@Override
	public final ZigbeeDevice createDevice(int deviceId) {
		// Example: 0x0220 resolves to COLOUR_TEMPERATURE_LIGHT, the only case here that yields
		// ZIGBEE_TUNABLE, while 0x0810 becomes a ZigbeeRemote.
		switch (Device.valueOf(deviceId)) {
		case COLOUR_TEMPERATURE_LIGHT:
			return new ZigbeeLight(DeviceType.ZIGBEE_TUNABLE);
		case COLOUR_LIGHT:
		case EXTENDED_COLOUR_LIGHT:
			return new ZigbeeLight(DeviceType.ZIGBEE_RGB);
		case DIMMABLE_LIGHT:
		case DIMMABLE_PLUG_IN_UNIT:
			return new ZigbeeLight(DeviceType.ZIGBEE_DIMMER);
		case ON_OFF_LIGHT:
		case ON_OFF_PLUG_IN_UNIT:
			return new ZigbeeLight(DeviceType.ZIGBEE_SWITCH);
		case COLOUR_CONTROLLER:
		case COLOUR_SCENE_CONTROLLER:
		case NON_COLOUR_CONTROLLER:
		case NON_COLOUR_SCENE_CONTROLLER:
		case CONTROL_BRIDGE:
		case ON_OFF_SENSOR:
			return new ZigbeeRemote();
		default:
			return new UnknownZigbeeDevice();
		}
	}

	private static enum Device {

		UNKNOWN(-1),
		ON_OFF_LIGHT(0x0000),
		ON_OFF_PLUG_IN_UNIT(0x0010),
		DIMMABLE_LIGHT(0x0100),
		DIMMABLE_PLUG_IN_UNIT(0x0110),
		COLOUR_LIGHT(0x0200),
		EXTENDED_COLOUR_LIGHT(0x0210),
		COLOUR_TEMPERATURE_LIGHT(0x0220),
		COLOUR_CONTROLLER(0x0800),
		COLOUR_SCENE_CONTROLLER(0x0810),
		NON_COLOUR_CONTROLLER(0x0820),
		NON_COLOUR_SCENE_CONTROLLER(0x0830),
		CONTROL_BRIDGE(0x0840),
		ON_OFF_SENSOR(0x0850);

		private final int id;

		private Device(int id) {
			this.id = id;
		}

		/**
		 * This is a linear scan over all constants, and any id not listed gives UNKNOWN.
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
