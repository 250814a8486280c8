/*
 * Keeps app-wide state in static fields: the current Context, open activity screens, shared lists,
 * the last energy meter readings and a lazily opened SharedPreferences file named "home". Instance
 * fields hold one home's settings, with zones, events, timers, cameras and heating profiles kept
 * in insertion-ordered maps. The scene checks scan the keys of eventsByName. setMeterValues either
 * hands a meter response to the energy screen or parses it into meterValues, and the SSID helpers
 * write and read one preference.
 */
package com.veltanix.smarthome.ics1000.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.cameras.IOTC_Client;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.utils.Locales;
import com.veltanix.smarthome.ics1000.activities.EnergyActivity;
import com.veltanix.smarthome.ics1000.activities.EventActionsActivity;
import com.veltanix.smarthome.ics1000.activities.LightWaveRFActivity;
import com.veltanix.smarthome.ics1000.activities.TimerInitActivity;
import com.veltanix.smarthome.ics1000.activities.TimersActivity;
import com.veltanix.smarthome.ics1000.activities.ZoneActivity;
import com.veltanix.smarthome.ics1000.views.EventDeviceView;
import com.veltanix.smarthome.login.LoginActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public final class Home {
	/**
	 * Set by setMainActivity; until then getString returns "" and getMainActivity returns null.
	 */
	public static Context context;
	public static TimersActivity timersActivity;
	public static TimerInitActivity timerInitActivity;
	public static EventActionsActivity eventActionsActivity;
	public static ZoneActivity zoneActivity;
	public static EnergyActivity energyActivity;
	public static String key;
	public static Address address;
    public static ArrayList<Event> events;
	public static ArrayList<Profile> profiles;
	public static ArrayList<String>  profileNames;

	public static ArrayList<Account> accounts;
	public static EventDeviceView eventDeviceView;

	public static ArrayList<Zone> zones;
	/**
	 * Contains all users
	 */
	public static ArrayList<String> users;
	/**
	 * Four readings filled by setMeterValues from fields 1 to 4 of the meter response, in that
	 * order.
	 */
	public static int[] meterValues = {0, 0, 0, 0};
	public static boolean atHome;
	public static boolean atHomeClicked;
	private static JSONObject masterJsonObject;

	private static String pin;
	private static String email;

	private static SharedPreferences sharedPreferences;
	private static boolean prevRemote = true;
	private static String eTag;


	private static int remoteCount;

	public int   impulsesPerKwh         ;
	public double gasRate               ;
	public double electricityRate       ;
	public Location                                  location         = new Location();
	/**
	 * LinkedHashMap keeps zones, events and timers in the order they were added.
	 */
	public LinkedHashMap<Integer, Zone>				 zonesById        = new LinkedHashMap<Integer, Zone>  (8);
	public LinkedHashMap<String , Event>             eventsByName     = new LinkedHashMap<String , Event> ();
	public LinkedHashMap<String , LTimer>            timersByName     = new LinkedHashMap<String , LTimer>();
	private LinkedHashMap<String, IOTC_Client> cameras = new LinkedHashMap<String, IOTC_Client>();
	public LinkedHashMap<Integer, Profile>           heatingProfiles  = new LinkedHashMap<Integer, Profile>();
	private String                                   holidayProfileEndDate = "";
	public String SSIDName;
	private static String hubSerial;
	private static LoginActivity loginActivity;
	private static String password;
	private static int eventId;



	/**
	 * The keys of eventsByName are event names, compared with the localized "home" string.
	 */
	public final boolean containsHomeScene() {
		// Linear scan over event names; containsAwayScene does the same against the away string.
		for (String key : eventsByName.keySet()) {
			if (Locales.equalsLocalizedResource(key, R.string.home)) {
				return true;
			}
		}

		return false;
	}


	public final boolean containsAwayScene() {
		for (String key : eventsByName.keySet()) {
			if (Locales.equalsLocalizedResource(key, R.string.away)) {
				return true;
			}
		}

		return false;
	}


	public static String getString(int resId) {
		// Returns "" without a context, so callers such as Event.getLocalizedName still get a
		// string.
		return context != null ? context.getResources().getString(resId) :  "";
	}


	public static SharedPreferences getSharedPreferences() {
		if (sharedPreferences == null) {
			// Opened once from the application context, not Home.context, so preferences work
			// before setMainActivity; later calls reuse the cached instance.
			sharedPreferences = ApplicationContext.getInstance().getSharedPreferences(
													Home.getPreferencesFileName(),
													Context.MODE_PRIVATE);
		}

		return sharedPreferences;
	}


	public static void setMainActivity(Context context) {
		Home.context = context;
	}


	public static LightWaveRFActivity getMainActivity() {
		if (context == null) return null;

		LightWaveRFActivity mainActivity = null;

		// Any other kind of Context yields null.
		if (context instanceof LightWaveRFActivity) mainActivity = (LightWaveRFActivity) context;

		return mainActivity;
	}


	public static void setMeterValues(String response, boolean updateEnergyActivity) {
		String[] values = response.split(",");

		// With an open energy screen and the flag set, the raw response goes to that screen and
		// meterValues is left unchanged.
		if (energyActivity != null && updateEnergyActivity) {
			energyActivity.updateMeter(response);
		} else if (values.length == 5) {
			int impulsePos = values[1].indexOf("=");
			if (impulsePos != -1) values[1] = values[1].substring(impulsePos + 1);

			int currentWattPos = values[4].indexOf(";");
			if (currentWattPos != -1) values[4] = values[4].substring(0, currentWattPos);

			// A field that is not an integer after trimming throws NumberFormatException, and the
			// slots parsed before it stay written.
			meterValues[0] = Integer.parseInt(values[1].trim());
			meterValues[1] = Integer.parseInt(values[2].trim());
			meterValues[2] = Integer.parseInt(values[3].trim());
			meterValues[3] = Integer.parseInt(values[4].trim());
		}
	}


	public static void setLoginActivity(LoginActivity loginActivity) {
		Home.loginActivity = loginActivity;
	}


	public static String getPreferencesFileName() {
		return "home";
	}


	public static void setCurrentSSID(String currentSSID) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString("currentSSID", currentSSID);
		// commit writes to disk before returning.
		editor.commit();
	}


	public static String getCurrentSSID() {
		SharedPreferences sharedPreferences = getSharedPreferences();
		if (sharedPreferences == null) return "no wifi";

		// "no wifi" is returned when no SSID has been stored yet.
		return sharedPreferences.getString("currentSSID", "no wifi");
	}
}
