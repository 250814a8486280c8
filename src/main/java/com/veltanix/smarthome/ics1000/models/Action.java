package com.veltanix.smarthome.ics1000.models;

/**
 * This class acts as a typesafe wrapper around hw_key and value in ICS-1000s event objects.
 */
public final class Action {
	public int setting = -1; // no action
	public int setting1 = 0;
	public int setting2 = 0;
	public Device device;
	String hwKey;
	public String delay;

	public Action(Device device, int setting, String delay) {
		this.device = device;
		// hwKey is read once here, so later zone changes on the device do not reach it.
		this.hwKey  = device == null ? null : device.getHwKey();

		this.setting = setting;
		this.delay   = delay;
	}

	public Action(Device device, int setting) {
		// "00:00:00" means no delay, and toString and Event.toJSON then leave it out.
		this(device, setting, "00:00:00");
	}

	/**
	 * Parses a command such as "R1D2FdP16" into {zoneId, deviceId, dim}, here {1, 2, 16}. Returns
	 * null when the lowercased text has none of a, m, d or c, or when no 'R' follows an optional
	 * '!'. With an 'F' but no 'D', the result stays {-1, -1, -1}.
	 */
	public static int[] getValues(String command) {
		int values[] = {-1, -1, -1};
		String copy = command.toLowerCase();

		int actionType = 4;

		if (copy.indexOf("a") != -1) actionType = 3;
		else if (copy.indexOf("m") != -1) actionType = 2;
		else if (copy.indexOf("d") != -1 || copy.indexOf("c") != -1) actionType = 1;

		if (actionType == 4) return null;

		if (command.charAt(0) == '!') {
			command = command.substring(1);
		}

		if (command.charAt(0) != 'R') return null;

		command = command.substring(1);
		int devPos = command.indexOf("D");
		int colPos = command.indexOf("F");

		if (devPos == -1 && colPos == -1) return null;

		if (devPos != -1) {
			// This parse is not guarded, so a non-numeric zone number throws
			// NumberFormatException to the caller.
			int zoneId = Integer.valueOf(command.substring(0, devPos));
			colPos = command.indexOf("F");

			if (colPos == -1) return null;

			int deviceId;
			try {
				deviceId = Integer.valueOf(command.substring(devPos + 1, colPos));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				deviceId = -1;
			}

			String substring = command.substring(colPos + 1);
			colPos = substring.indexOf("P");

			if (colPos != -1) substring = substring.substring(colPos + 1);

			substring = substring.trim();

			int intDimValue = -1;

			// Symbol settings map to fixed codes. Any other text that is not a number becomes 0.
			if (substring.equals(")") || substring.equals("&lt;")) intDimValue = 0;
			else if (substring.equals("(") || substring.equals("&gt;")) intDimValue = 1;
			else if (substring.equals("^")) intDimValue = 2;
			else if (substring.equals("o")) intDimValue = -2;
			else {
				try {
					intDimValue = Integer.valueOf(substring.trim());
				} catch (NumberFormatException e) {
					e.printStackTrace();
					intDimValue = 0;
				}
			}

			values[0] = zoneId;
			values[1] = deviceId;
			values[2] = intDimValue;
		}
		return values;
	}

	/**
	 * Mood and all-off keys are returned unchanged. For other devices, a setting above 1 uses the
	 * "FdP" form, so "R1D2" with 16 gives "R1D2FdP16". Open-close devices map 0, 1 and 2 to "F0",
	 * "F1" and "F^" and add nothing for other settings.
	 */
	public final String getCommand() {
		if (hwKey == null) return "";

		boolean isMood = hwKey.indexOf("m") != -1;
		boolean all    = hwKey.indexOf("a") != -1;

		while (hwKey.charAt(0) == '!') hwKey = hwKey.substring(1);

		if (isMood || all) return hwKey;

		// light (switch/dimmer), heating or opening-closing device
		String command = "";

		if (device == null) command = ((setting > 1) ? "FdP" : "F") + setting;
		else if (setting1 != 0) {
			command = ((setting > 1) ? "FdP" : "F") + setting;
			// The colour form puts setting1 and a zero delay in front of the plain command.
			command = "F*cP" + setting1 + ",00:00:00,!" + hwKey + command;
		} else {
			// it is either a light, a socket, heating or open-close
			command = device.isOpenClose()
				? setting == 0
					? "F0"
					: setting == 1
						? "F1"
						: setting == 2 ? "F^" : ""
				: device.type.equals("light-dimmer") && setting == 0
					? "F0"
					: device.type.equals("light-dimmer") && setting == -2 ? "Fo" : Device.deviceCommands.get(device.type) + setting;
		}

		return hwKey + command;
	}

	/**
	 * Delays under 3 seconds are raised to "00:00:03" and lose any 'r' prefix. Longer delays are
	 * returned as stored, so "r00:00:01" gives "00:00:03".
	 */
	public final String getDelay() {
		if (delay.equals("00:00:00")) return delay;

		String delay = this.delay;
		if (delay.charAt(0) == 'r') delay = delay.substring(1);

		String[] parts = delay.split(":");

		int h       = Integer.parseInt(parts[0]) * 60 * 60;
		int m       = Integer.parseInt(parts[1]) * 60;
		int s       = Integer.parseInt(parts[2]);
		int seconds = h + m + s;

		return (seconds < 3) ? "00:00:03" : this.delay;
	}

	/**
	 * @return the command, followed by the delay when the delay is not zero
	 */
	@Override
	public final String toString() {
		return (delay.equals("00:00:00") ? getCommand() : getCommand() + "," + delay);
	}


	// semantic sugar

	public final boolean isDimmer() {
		return device != null && device.isDimmer();
	}


	public final boolean isOpenClose() {
		return device != null && device.isOpenClose();
	}


	public final boolean isMood() {
		return device != null && device.isMood();
	}


	public final boolean isColourLEDs() {
		return device != null && device.isColourLEDs();
	}
}
