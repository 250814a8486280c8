/*
 * Loads and saves an account's home configuration as JSON files in app storage, and reads dawn and
 * dusk times from the "home" shared preferences. loadLocal parses house.json into heating
 * profiles, zones, events, timers, unit pricing and location, and builds a Home, a Gateway and a
 * LightwaveRFAccount from them. It returns null when the file is absent or any parse step fails.
 * save goes the other way through ICS1000JSONParser, writing house.json for the account and
 * accounts.json for its linked accounts. The dawn and dusk getters split a stored "HH:MM" string
 * into its hour or minute.
 */
package com.veltanix.smarthome.ics1000.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.utils.Resources;
import com.veltanix.smarthome.ics1000.models.Event;
import com.veltanix.smarthome.ics1000.models.Home;
import com.veltanix.smarthome.ics1000.models.LTimer;
import com.veltanix.smarthome.ics1000.models.LightwaveRFAccount;
import com.veltanix.smarthome.ics1000.models.Location;
import com.veltanix.smarthome.ics1000.models.Profile;
import com.veltanix.smarthome.ics1000.models.Zone;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ICS1000DataController
{
	/**
	 * Holds the "dawn", "dusk" and "updateDate" strings read by the getters below.
	 */
	protected SharedPreferences preferences;
	private LightwaveRFController controller;
	private Context context;

	public ICS1000DataController(final LightwaveRFController controller)
	{
		// The controller's manager serves as the Context for the files directory, preferences and
		// toasts.
		this.context = controller.manager;
		this.controller = controller;
		this.preferences = context.getSharedPreferences("home", Context.MODE_PRIVATE);
	}

	/**
	 * Loads {@link LightwaveRFAccount} information from local storage.
	 */
	public final LightwaveRFAccount loadLocal(final String email, final String password)
	{
		// Stays null unless every step below succeeds; an IOException, JSONException or
		// NumberFormatException leaves it null.
		LightwaveRFAccount account = null;
		try
		{
			File file = new File(context.getFilesDir(), "house.json");
			// A missing house.json gives null with no error logged.
			if (file.exists())
			{
				final String json = Resources.readFile("house.json");

				// read json
				final JSONObject object = new JSONObject(json);

				object.optString("key");

				final JSONObject house = object.getJSONObject("config");

				Map<String, Event> events;

				final JSONArray profiles = house.getJSONArray("profiles");
				ICS1000JSONParser.readProfileArray(profiles);

				final JSONArray temperatureProfiles = house.optJSONArray("heatingProfiles");
				final Map<Integer, Profile> localTemperatureProfiles = ICS1000JSONParser.readHeatingProfileArray(temperatureProfiles);

				final JSONArray zones = house.getJSONArray("zones");
				final Map<Integer, Zone> localZones = ICS1000JSONParser.readZoneArray(zones);

				final JSONArray eventArray = house.getJSONArray("events");
				// Zones are parsed first because readEventArray is handed the parsed zone objects.
				events = ICS1000JSONParser.readEventArray(eventArray, localZones.values());

				final JSONArray timers = house.optJSONArray("timers");
				final Map<String, LTimer> localTimers = ICS1000JSONParser.readTimerArray(timers);

				// getJSONObject throws when "unitPricing" is absent, so such a file loads as null
				// rather than falling back to the defaults below.
				final JSONObject unitPricing = house.getJSONObject("unitPricing");

				final double electricityRate = unitPricing.optDouble("elec", 9.0);
				final double gasRate = unitPricing.optDouble("gas", 5.0);
				final int impulsesPerKwh = unitPricing.optInt("impkwh", 1000);

				final String hubSerial = house.optString("hubSerial", "74:0A:BC:00:00:00");
				house.optString("activeProfile");
				final String name = house.optString("name");
				house.optInt("version");
				final String ssid = house.optString("ssid");

				final String city = house.optString("city", "Amsterdam");
				final String country = house.optString("country", "Netherlands");

				String lat = house.optString("lat", "52.22");
				// Turns a decimal comma into a point so that "52,22" parses as 52.22; any other
				// non-numeric text makes Double.parseDouble throw, and the load returns null.
				lat = lat.replace(',', '.');
				String lon = house.optString("lon", "-04.53");
				lon = lon.replace(',', '.');

				final String timezone = house.optString("timezone", "GMT+1");

				object.optJSONObject("address");

				// Deserialise users
				final JSONArray userArray = object.getJSONArray("users");
				ICS1000JSONParser.asMap(userArray).remove("");

				final Location location = new Location();
				location.latitude = Double.parseDouble(lat);
				location.longitude = Double.parseDouble(lon);
				location.city = city;
				location.country = country;

				// TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so a bad
				// timezone string never fails the load.
				location.timezone = TimeZone.getTimeZone(timezone);

				final Gateway gateway = new Gateway();
				// Six hex pairs with an optional ':' or '-' between them pass, so
				// "AA:BB:CC:DD:EE:FF" and "AABBCCDDEEFF" both match; otherwise macAddress is left
				// unset.
				if (hubSerial.matches("^([0-9A-Fa-f]{2}[:-]?){5}([0-9A-Fa-f]{2})$"))
				{
					gateway.macAddress = hubSerial;
				}

				final Home home = new Home();
				home.heatingProfiles.putAll(localTemperatureProfiles);
				home.zonesById.putAll(localZones);
				home.eventsByName.putAll(events);
				home.timersByName.putAll(localTimers);
				home.electricityRate = electricityRate;
				home.gasRate = gasRate;
				home.impulsesPerKwh = impulsesPerKwh;
				home.SSIDName = ssid;
				home.location = location;

				// The credentials come from the caller, not from the file; the username comes from
				// the config's "name".
				account = new LightwaveRFAccount(email, password);
				account.username = name;
				account.home = home;
				account.gateway = gateway;
			}
		}
		catch (java.io.IOException | JSONException | NumberFormatException e)
		{
			e.printStackTrace();
		}
		return account;
	}

	/**
	 * Saves {@link LightwaveRFAccount} information in the local storage.
	 *
	 * @param account {@link LightwaveRFAccount}
	 */
	public final void save(final LightwaveRFAccount account)
	{
		try
		{
			// save gateway data
			Resources.writeFile("house.json", ICS1000JSONParser.toJSONObject(account).toString().getBytes("UTF-8"));

			// save linked accounts
			final JSONArray linkedAccounts = new JSONArray();
			// Null entries in the linked map are skipped.
			for (final LightwaveRFAccount linkedAccount : account.linked.values())
			{
				if (linkedAccount == null)
				{
					continue;
				}
				final JSONObject linkedAccountJSON = new JSONObject();
				linkedAccountJSON.put("email", linkedAccount.email);
				linkedAccountJSON.put("password", linkedAccount.password);
				linkedAccountJSON.put("settings", ICS1000JSONParser.toJSONObject(linkedAccount));
				linkedAccounts.put(linkedAccountJSON);
			}
			// accounts.json is rewritten on every save, as "[]" when there are no linked accounts;
			// each entry holds email, password and the settings object.
			Resources.writeFile("accounts.json", linkedAccounts.toString().getBytes("UTF-8"));
		}
		catch (final Exception e)
		{
			// Any failure lands here; if writing house.json fails, accounts.json is not written at
			// all.
			e.printStackTrace();
			Toast.makeText(context, R.string.failed_to_save_data, Toast.LENGTH_SHORT).show();
		}
	}

	// Calendar.HOUR selects the hour part, any other value the minute part
	public final int getDawnTime(final int field)
	{
		final String dawn = preferences.getString("dawn", "06:00");
		final String[] tokens = dawn.split(":");
		try
		{
			// With "06:30", Calendar.HOUR gives 6 and any other field gives 30. A value without
			// exactly one colon gives 0 for both fields. A non-numeric part gives 6 for the hour
			// and 0 for the minute.
			if (tokens.length == 2)
			{
				return Integer.parseInt(field == Calendar.HOUR ? tokens[0] : tokens[1]);
			}
		}
		catch (final NumberFormatException e)
		{
			if (field == Calendar.HOUR)
			{
				return 6;
			}
		}
		return 0;
	}

	/**
	 * Works like getDawnTime on the "dusk" key: the default is "18:00", 18 is the hour when the
	 * text will not parse, and 0 is returned otherwise.
	 */
	public final int getDuskTime(final int field)
	{
		final String dusk = preferences.getString("dusk", "18:00");
		final String[] tokens = dusk.split(":");
		try
		{
			if (tokens.length == 2)
			{
				return Integer.parseInt(field == Calendar.HOUR ? tokens[0] : tokens[1]);
			}
		}
		catch (final NumberFormatException e)
		{
			if (field == Calendar.HOUR)
			{
				return 18;
			}
		}
		return 0;
	}

	public final String getDawnDuskUpdateDate()
	{
		// Returns the raw stored text; it is not parsed or checked here.
		return preferences.getString("updateDate", "01/01/01");
	}
}
