/*
 * Holds a named scene: an ordered list of Actions that send commands to devices. It offers lookups
 * by device, a JSON form built from each action's key, setting and delay, and an adder that
 * combines "HH:MM:SS" delays. Home and away scene names are matched against localized strings, and
 * getLocalizedName shows them in the current language.
 */
package com.veltanix.smarthome.ics1000.models;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.Locales;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used for storing data received from ICS-1000.
 */
public final class Event {
	public List<Action> actions;
	public String name;
	public boolean nameChanged = false;
	private boolean error      = false;



	public Event(String name) {
		// A null name is refused here and in setName, so events made through these paths give
		// toString and the home and away checks a name.
		if (name == null) {
			throw new IllegalArgumentException("Event name cannot be null");
		}

		this.name = name;
		this.actions = new ArrayList<Action>();
	}


	public Event(Event event) {
		this.name = event.name;
		// The copy shares the same actions list, so adding or removing an action through either
		// event changes both.
		this.actions = event.actions;
	}


	public final boolean containsDevice(Device device) {
		for (Action action : actions) {
			// Device has no equals override, so this is an identity test like the one in
			// getSettingForDevice; a null device throws NullPointerException.
			if (device.equals(action.device)) return true;
		}

		return false;
	}


	public final int getSettingForDevice(Device device) {
		for (int i = 0; i < actions.size(); i++) {
			Action action = actions.get(i);

			// The first action for the device wins. When none matches, -1 is returned, the same
			// value Action uses for no action.
			if (action.device == device) {
				return action.setting;
			}
		}

		return -1;
	}


	public static String sumDelays(String delay1, String delay2) {
		String prefix = "";

		// An 'r' or 'R' on either delay is dropped before parsing and put back once, in lowercase,
		// on the result.
		if (delay1.charAt(0) == 'r' || delay1.charAt(0) == 'R') {
			prefix = "r";
			delay1 = delay1.substring(1);
		}

		if (delay2.charAt(0) == 'r' || delay2.charAt(0) == 'R') {
			prefix = "r";
			delay2 = delay2.substring(1);
		}

		String[] parts1 = delay1.split(":");
		String[] parts2 = delay2.split(":");

		// Both delays must have exactly three colon-separated fields, or "" is returned; fields
		// that are not numbers throw NumberFormatException.
		if (parts1.length != 3 || parts2.length != 3) return "";

		int[] time1 = {
			Integer.parseInt(parts1[0]),
			Integer.parseInt(parts1[1]),
			Integer.parseInt(parts1[2])
		};

		int[]   time2  = {
			Integer.parseInt(parts2[0]),
			Integer.parseInt(parts2[1]),
			Integer.parseInt(parts2[2])
		};


		int[] sum = {
			time1[0] + time2[0],
			time1[1] + time2[1],
			time1[2] + time2[2]
		};

		// Overflow carries upward, e.g. "00:59:50" + "r00:00:15" sums to 0:59:65, then 0:60:05,
		// and gives "r01:00:05".
		while (sum[2] > 59) {
			sum[2] -= 60;
			sum[1]++;
		}

		while (sum[1] > 59) {
			sum[1] -= 60;
			sum[0]++;
		}

		// Hours are capped, not wrapped: "20:00:00" + "05:00:00" gives "23:00:00".
		while (sum[0] > 23) {
			sum[0] = 23;
		}

		return String.format("%s%02d:%02d:%02d", prefix, sum[0], sum[1], sum[2]);
	}


	public final JSONObject toJSON() throws JSONException {
		JSONArray actions = new JSONArray();

		// get all actions and their delays
		for (Action action : this.actions) {
			JSONObject actionObject = new JSONObject();

			// Only colour LED actions carry setting1 and setting2.
			if (action.isColourLEDs()) {
				actionObject.put("setting1", action.setting1);
				actionObject.put("setting2", action.setting2);
			}

			if (!action.delay.equals("00:00:00")) {
				actionObject.put("delay", action.delay);
			}

			// Each action becomes an object keyed by its hardware key, e.g. key "R1D2" with
			// setting 16 and delay "00:00:10" gives {"delay":"00:00:10","R1D2":16}.
			actionObject.put(action.hwKey, action.setting);
			actions.put(actionObject);
		}

		// create the event
		JSONObject event = new JSONObject();
		event.put("name", this.name);
		event.put("actions", actions);

		return event;
	}


	// semantic sugar

	public final boolean isAway() {
		return Locales.equalsLocalizedResource(this.name, R.string.away);
	}


	public final boolean isHome() {
		return Locales.equalsLocalizedResource(this.name, R.string.home);
	}


	public final String getLocalizedName() {
		// Home.getString returns "" while Home.context is null, so a matching name then localizes
		// to an empty string.
		if (isHome()) {
			return Home.getString(R.string.home);
		}

		if (isAway()) {
			return Home.getString(R.string.away);
		}

		return name;
	}


	public final void setName(String name) {
		if (name == null) {
			throw new IllegalArgumentException("Event name cannot be null");
		}

		this.name = name;
	}


	@Override
	public final String toString() {
		return name;
	}
}
