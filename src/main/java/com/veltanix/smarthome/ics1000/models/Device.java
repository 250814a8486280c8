/*
 * Models one item on the home hub, or a mood wrapped as an item of type "mood". getHwKey builds
 * the zone and device address that Action puts in front of its commands, and the static
 * deviceCommands table gives the prefix that Action joins with a setting. State changes go through
 * the synchronized setAssumedState, which turnOn, open, close, stop and turnOff all call.
 * lastOnState lets turnOn bring back an earlier level instead of a default.
 */
package com.veltanix.smarthome.ics1000.models;

import com.calex.smarthome.R;

import java.util.HashMap;

public final class Device {
    public int   id            ;
	public final String type          ;
	public Zone   zone          ;
	public String name          ;
	public Mood   mood          ;
	int lastOnState = 0;  // can be used to have a dim light 'remember'
						  // its previous luminosity/value
	public int assumedState    ;
	public boolean locked = false;
	public boolean fullyLocked = false;
	public boolean paired = false;

	/**
	 * Synchronized like turnOn and the open, close, stop and off methods, so a state change and
	 * the lastOnState update that may follow it happen under one lock.
	 */
	public synchronized void setAssumedState(int assumed) {
		assumedState = assumed;

		if (assumed != 0 && type.equals("light-dimmer") || type.equals("socket")) {
			lastOnState = assumed;
		}
	}

	/**
	 * Command prefix for each type, which Action.getCommand joins with the setting: a socket at 1
	 * gives "F1" and a dimmer at 16 gives "FdP16". Entries holding "" leave only the setting
	 * number.
	 */
	static HashMap<String, String> deviceCommands = new HashMap<String, String>(10);
	/**
	 * Icon resource for each type; unlike deviceCommands, it has entries for "mood" and
	 * "open-close".
	 */
	public static HashMap<String, Integer> drawableLookup = new HashMap<String, Integer>(6);

	static {
		deviceCommands.put("light-dimmer", "FdP");
		deviceCommands.put("light-switch", "F");
		deviceCommands.put("heating", "FdP");
		deviceCommands.put("socket", "F");
		deviceCommands.put("radiator", "F");
		deviceCommands.put("colour-leds", "FdP");
		deviceCommands.put("mag-switch", "");
		deviceCommands.put("pir-sensor", "");
		deviceCommands.put("camera", "");

		drawableLookup.put("light-switch", R.drawable.icon_dimmer);
		drawableLookup.put("light-dimmer", R.drawable.icon_dimmer);
		drawableLookup.put("socket", R.drawable.icon_switch);
		drawableLookup.put("heating", R.drawable.icon_heating);
		drawableLookup.put("mood", R.drawable.icon_mood);
		drawableLookup.put("open-close", R.drawable.icon_actuator);
		drawableLookup.put("radiator", R.drawable.icon_radiator);
		drawableLookup.put("colour-leds", R.drawable.icon_led);
	}


	/** id should be -1 for moods! */
	public Device(Mood mood) {
		// The mood must not be null; its name becomes the device name, and the -1 id marks a mood.
		this.name = mood.name;
		this.type = "mood";
		this.mood = mood;

		this.id = -1;
	}


	public Device(String name, int id, String type, int assumedState, int lastOnState, boolean paired) {
		this.name = name;
		this.id = id;
		this.type = type;
		// setAssumedState may store a lastOnState, so the value passed in is assigned afterwards
		// and wins.
		this.setAssumedState(assumedState);
		this.lastOnState = lastOnState;
		this.zone = null;
		this.paired = paired;
	}


	public Device(String name, int id, String type, boolean paired, Zone zone) {
		this.name = name;
		this.id = id;
		this.type = type;
		this.setAssumedState(0);
		this.lastOnState = 0;
		this.zone = zone;
		this.paired = paired;
	}


	public final String getHwKey() {
		// Without a zone no address can be built, so "" is returned.
		if (zone == null) return "";

		String hwKey;

		hwKey = "R" + zone.id;

		if (isMood()) {
			// A mood key ends with "Fa" when the mood switches everything off, and otherwise with
			// "FmP" plus the mood id, e.g. zone 3 and mood 2 give "R3FmP2".
			hwKey += mood.allOff ? "Fa" : "FmP" + mood.id;

			return hwKey;
		}

		String value = "D";

		if (type != null) {
			if (type.equals("radiator")) value += "h";
		}

		// Only non-radiators get the numeric id: zone 3 with id 5 gives "R3D5", while a radiator
		// in zone 3 gives "R3Dh" whatever its id.
		if (value.equals("D")) value += id;

		hwKey += value;

		return hwKey;
	}


	public final synchronized int turnOn() {
		// A remembered level wins. Otherwise a dimmer starts at 32 and heating at 20, and each
		// stores that value as its new lastOnState; any other type goes to 1.
		if (lastOnState > 0) setAssumedState(lastOnState);
		else if (isDimmer()) setAssumedState(lastOnState = 32);
		else if (isHeating()) setAssumedState(lastOnState = 20);
		else setAssumedState(1);

		return assumedState;
	}


	public final synchronized int open() {
		// Open-close states 1, 0 and 2 are the settings that Action.getCommand turns into "F1",
		// "F0" and "F^".
		setAssumedState(1);

		return 1;
	}


	public final synchronized int close() {
		setAssumedState(0);

		return 0;
	}


	public final synchronized int stop() {
		setAssumedState(2);

		return 2;
	}


	public final synchronized int turnOff() {
		setAssumedState(0);

		return 0;
	}


	// sugar stuff

	public final boolean isDimmer() {
		return type != null && type.equals("light-dimmer");
	}


	public final boolean isHeating() {
		return type != null && type.equals("heating");
	}


	public final boolean isMood() {
		return type != null && type.equals("mood");
	}


	public final boolean isColourLEDs() {
		return type != null && type.equals("colour-leds");
	}


	public final boolean isOpenClose() {
		return type != null && type.equals("open-close");
	}


	@Override
	public final String toString() {
		// The identity hash in hex tells apart two devices with the same name and states.
		return String.format("name:%s lastOnState:%d assumedState:%d memory:%x", name, lastOnState, assumedState, System.identityHashCode(this));
	}


	public final void setName(String name) {
		// Null or empty names are ignored, so the device keeps its previous name.
		if (name != null && name.length() > 0) this.name = name;
	}


	/**
	 * Placeholder for a device that was not found.
	 */
	private static final Device unknown = new Device("Not found", 0, "unknown", true, null);
}
