/*
 * Converts between the hub's JSON configuration and the home model. The read methods each take one
 * JSON array and return a map or list of model objects. readEventArray needs the zones already
 * built, as readZoneArray returns them, because it resolves each action against them. Zero-based
 * JSON ids become one-based ids on zones, devices and moods. toJSONObject goes the other way: it
 * gathers home, gateway and account fields into one object and uses the private helpers to write
 * each collection.
 */
package com.veltanix.smarthome.ics1000.controllers;

import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.ics1000.models.Action;
import com.veltanix.smarthome.ics1000.models.Device;
import com.veltanix.smarthome.ics1000.models.Event;
import com.veltanix.smarthome.ics1000.models.Home;
import com.veltanix.smarthome.ics1000.models.LTimer;
import com.veltanix.smarthome.ics1000.models.LightwaveRFAccount;
import com.veltanix.smarthome.ics1000.models.Location;
import com.veltanix.smarthome.ics1000.models.Mood;
import com.veltanix.smarthome.ics1000.models.Profile;
import com.veltanix.smarthome.ics1000.models.Zone;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ICS1000JSONParser {
    /**
     * Builds one Zone per element, keyed by its one-based id, so "id": 0 becomes zone 1. The map
     * keeps array order, and a repeated id replaces the earlier zone. A missing "name", "devices"
     * or "id" throws JSONException, while a missing "moods" array gives the zone no moods.
     */
    static Map<Integer, Zone> readZoneArray(JSONArray zoneArray) throws
                                                                         JSONException {
        Map<Integer, Zone> zones = new LinkedHashMap<>(zoneArray.length());

        for (int i = 0; i < zoneArray.length(); i++) {
            JSONObject z = zoneArray.getJSONObject(i);

            String zoneName = z.getString("name");
            JSONArray d = z.getJSONArray("devices");
            int zoneId = z.getInt("id") + 1;

            ArrayList<Device> devices = readDeviceArray(d);
            ArrayList<Mood> moods = readMoodArray(z.optJSONArray("moods"));

            Zone zone = new Zone(zoneName, zoneId, devices, moods);
            zone.updateDevicesAndMoods();
            zones.put(zoneId, zone);
        }

        return zones;
    }

    /**
     * The id (made one-based), name, type and both state ints are required, and any missing one
     * throws JSONException. The pairing and lock flags are optional and default to false.
     */
    private static ArrayList<Device> readDeviceArray(JSONArray deviceArray)
            throws JSONException {
        ArrayList<Device> devices = new ArrayList<>(deviceArray.length());

        for (int i = 0; i < deviceArray.length(); i++) {
            JSONObject d = deviceArray.getJSONObject(i);

            int deviceId = d.getInt("id") + 1;

            String deviceName = d.getString("name");

            String deviceType = d.getString("type");

            int assumedState = d.getInt("assumedState");

            int lastOnState = d.getInt("lastOnState");

            boolean paired = d.optBoolean("isPaired", false);

            Device dev = new Device(deviceName, deviceId, deviceType,
                                           assumedState, lastOnState, paired);
            devices.add(dev);

            // The lock flags are set after the add, but the list holds the same object, so the
            // order does not matter.
            dev.locked = d.optBoolean("locked", false);
            dev.fullyLocked = d.optBoolean("fullyLocked", false);
        }

        return devices;
    }

    /**
     * Mood ids are made one-based like zone and device ids, while listingPosition is stored as
     * read.
     */
    private static ArrayList<Mood> readMoodArray(JSONArray moodArray)
            throws JSONException {
        // a zone without a "moods" entry has no moods
        if (moodArray == null)
            return new ArrayList<>();

        ArrayList<Mood> moods = new ArrayList<>(moodArray.length());
        for (int i = 0; i < moodArray.length(); i++) {
            JSONObject m = moodArray.getJSONObject(i);

            int moodId = m.getInt("id") + 1;
            String moodName = m.getString("name");
            int moodPosition = m.getInt("listingPosition");

            Mood mood = new Mood(moodId, moodName, moodPosition);

            // These entries are integers: any non-zero value counts as true, and a missing one
            // counts as 0. The fields are only ever set to true here.
            boolean allOff = m.optInt("allOff") != 0;
            boolean pairedLED = m.optInt("paired") != 0;

            if (allOff)
                mood.allOff = true;
            if (pairedLED)
                mood.paired = true;

            moods.add(mood);
        }

        return moods;
    }

    /**
     * Gives each event one Action per element of its "actions" array. Any action key other than
     * "delay", "setting1" and "setting2" is a device key whose integer value is the command, so
     * with several such keys the last one visited wins. A repeated event name replaces the earlier
     * event.
     */
    static Map<String, Event> readEventArray(JSONArray events, Collection<Zone> zones)
            throws JSONException {
        Map<String, Event> homeEvents = new LinkedHashMap<>(events.length());

        // These are declared outside both loops, so their values carry over between actions and
        // events. An action without "setting1" or "setting2" gets 0 for it.
        // Only lwTime, setting1 and setting2 are reset for each action.
        String lwTime;
        String eventName;
        Device device = null;
        int command = 0;

        int setting1 = 0;
        int setting2 = 0;

        String lastDevice = "";

        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);

            eventName = event.getString("name");
            Event hwEvent = new Event(eventName);

            JSONArray actions = event.getJSONArray("actions");
            int maxActions = actions.length();
            ArrayList<Action> actionList = new ArrayList<>(maxActions);

            for (int n = 0; n < maxActions; n++) {
                JSONObject action = actions.getJSONObject(n);

                lwTime = "00:00:00"; // default value
                setting1 = 0;
                setting2 = 0;

                for (int s = 0; s < action.names().length(); s++) {
                    String name = action.names().getString(s);

                    if (name.equals("delay")) {
                        lwTime = action.optString("delay", "00:00:00");
                    } else if (name.equals("setting1")) {
                        setting1 = action.optInt("setting1", 0);
                    } else if (name.equals("setting2")) {
                        setting2 = action.optInt("setting2", 0);
                    } else {
                        lastDevice = name;
                        command = action.getInt(name);
                    }
                }

                // getDevice returns null when no zone device matches, and that null goes into the
                // Action.
                device = getDevice(lastDevice, zones);
                Action hwAction = new Action(device, command, lwTime);
                // Only colour LED actions keep the two settings; for any other action they are
                // read and dropped.
                if (hwAction.isColourLEDs()) {
                    hwAction.setting1 = setting1;
                    hwAction.setting2 = setting2;
                }

                actionList.add(hwAction);
            }

            hwEvent.actions = actionList;
            homeEvents.put(eventName, hwEvent);
        }

        return homeEvents;
    }

    /**
     * Resolves a device key against the zones. A leading '!' is dropped, and the id part runs from
     * the second character up to the first "F". If it has a "D", as in "R1D2", the key selects
     * device 2 of zone 1 and skips moods and heating devices. Otherwise an "m", as in "R1FmP3",
     * selects mood 3 of zone 1, and an "a", as in "R1Fa", selects that zone's all-off mood.
     * Anything else gives null.
     */
    private static Device getDevice(String lastDevice, Collection<Zone> zones) {
        int zoneId = 0;
        int deviceId = -1;
        int moodId = -1;
        String idPart;
        boolean all = false;

        String key;
        if (lastDevice.charAt(0) == '!')
            key = lastDevice.substring(1);
        else
            key = lastDevice;

        int fIndex = key.indexOf("F");

        if (fIndex != -1)
            idPart = key.substring(1, fIndex);
        else
            idPart = key.substring(1);

        // A key such as "R" or "RF1" has no id part and matches no device.
        if (idPart.length() <= 0)
            return null;

        idPart = idPart.toUpperCase();

        int index;
        index = idPart.indexOf("D");

        if (index == -1) {
            index = key.indexOf("m");
            if (index != -1) {
                // The mood id starts two characters after the "m", so in "R1FmP3" it is "3". A
                // non-numeric tail throws NumberFormatException.
                moodId = Integer.parseInt(key.substring(index + 2));
            } else {
                // Both searches scan the whole key rather than just the id part.
                index = key.indexOf("a");
                if (index != -1)
                    all = true;
            }

            if (moodId == -1 && !all)
                return null;

            zoneId = Integer.parseInt(idPart);

            for (Zone z : zones) {
                if (z.id == zoneId) {
                    for (Device dev : z.devices) {
                        if (dev.isMood()) {
                            Mood m = dev.mood;

                            // && binds tighter than ||, so this matches either the all-off mood
                            // when "a" was seen or the mood whose id equals moodId. The first
                            // match in zone order wins.
                            if (all && m.allOff || m.id == moodId) {
                                return dev;
                            }
                        }
                    }
                }
            }
        } else {
            // Splits the upper-cased id part at the "D": "1D2" gives zone 1 and device 2.
            key = idPart.substring(index + 1);
            idPart = idPart.substring(0, index);
            zoneId = Integer.parseInt(idPart);
            deviceId = Integer.parseInt(key);

            for (Zone z : zones) {
                if (z.id == zoneId) {
                    for (Device dev : z.devices) {
                        if (!dev.isMood() && !dev.isHeating() && dev.id == deviceId) {
                            return dev;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Builds one LTimer per element, keyed by name; a repeated name replaces the earlier timer.
     */
    static Map<String, LTimer> readTimerArray(JSONArray timers) throws JSONException {
        Map<String, LTimer> hwTimers = new LinkedHashMap<>(timers.length());
        for (int i = 0; i < timers.length(); i++) {
            JSONObject timerFromObj = timers.getJSONObject(i);

            String timer_value = timerFromObj.optString("when");
            String name = timerFromObj.optString("name");

            boolean timerActiveEnab = true;
            boolean timerActiveButton = true;

            // Only one flag is read: "active" if it is present, otherwise "button_active". Either
            // one being false makes the timer inactive, and with neither present the timer stays
            // active.
            if (timerFromObj.has("active")) {
                timerActiveEnab = timerFromObj.optBoolean("active", true);
            } else if (timerFromObj.has("button_active")) {
                timerActiveButton = timerFromObj.optBoolean("button_active", true);
            }

            boolean active = timerActiveButton && timerActiveEnab;

            LTimer timer;
            // A timer without "when" is built from its separate fields. A timer with it is built
            // from "cmd" alone and is keyed by the name the LTimer holds, not by the JSON "name".
            if (timer_value == null || timer_value.isEmpty()) {
                String event_name = timerFromObj.optString("event_name");
                String time = timerFromObj.optString("time");
                String startDate = timerFromObj.optString("start_date");
                String endDate = timerFromObj.optString("end_date");
                String command = timerFromObj.optString("cmd");
                String days_range = timerFromObj.optString("days");

                String months_range = timerFromObj.optString("months");
                timer = new LTimer(name, event_name, time, startDate,
                                          endDate, command, days_range,
                                          months_range, active);
            } else {
                String command = timerFromObj.optString("cmd");
                timer = new LTimer(command, active);
                name = timer.name;
            }

            hwTimers.put(name, timer);
        }

        return hwTimers;
    }

    static List<String> readProfileArray(JSONArray profiles) throws JSONException {
        List<String> hwProfiles = new ArrayList<>(profiles.length());

        for (int i = 0; i < profiles.length(); i++) {
            hwProfiles.add(profiles.getString(i));
        }

        return hwProfiles;
    }

    /**
     * A null array gives an empty map. Profiles with a non-empty "holidayProfileEndDate" are
     * skipped, and each kept profile is keyed by its array index, so the keys can have gaps. With
     * three entries where only the second is a holiday profile, the keys are 0 and 2.
     */
    static Map<Integer, Profile> readHeatingProfileArray(JSONArray
                                                                         heatingProf)
            throws JSONException {
        int size = 0;
        Map<Integer, Profile> prof;

        if (heatingProf == null) {
            prof = new LinkedHashMap<>(0);
        } else {
            size = heatingProf.length();
            prof = new LinkedHashMap<>(size);
        }

        for (int n = 0; n < size; n++) {
            JSONObject obj = heatingProf.getJSONObject(n);
            String endDateStr = obj.optString("holidayProfileEndDate");

            if (endDateStr.isEmpty()) {
                prof.put(n, new Profile(obj));
            }
        }

        return prof;
    }

    /**
     * Makes each element a key mapped to null in array order, so equal elements collapse into one
     * entry. An element that cannot be read has its stack trace printed and is left out.
     */
    static <T, U> Map<T, U> asMap(JSONArray array) {
        Map<T, U> map = new LinkedHashMap<>(array.length());

        for (int n = 0; n < array.length(); n++) {
            try {
                @SuppressWarnings("unchecked") T key = (T) array.get(n);
                map.put(key, null);
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * "profiles" is always an empty array, and "activeProfile", the address lines and the postcode
     * are always empty strings. The location is written twice: as lat/lon in config and as
     * geoLocation in the address. The users are the keys of account.linked.
     */
    public static JSONObject toJSONObject(LightwaveRFAccount account)
            throws JSONException {
        Home home = account.home;
        Gateway gateway = account.gateway;

        JSONObject config = new JSONObject();
        config.put("profiles", new JSONArray());
        config.put("heatingProfiles", heatingProfilesToJsonObject(home.heatingProfiles.values()));
        config.put("zones", zonesToJsonObject(home.zonesById.values()));
        config.put("events", eventsToJsonObject(home.eventsByName.values()));
        config.put("timers", timersToJsonObject(home.timersByName.values()));

        JSONObject unitPricing = new JSONObject();
        unitPricing.put("elec", home.electricityRate);
        unitPricing.put("gas", home.gasRate);
        unitPricing.put("impkwh", home.impulsesPerKwh);
        config.put("unitPricing", unitPricing);

        config.put("hubSerial", gateway.getMacAddressString());
        config.put("activeProfile", "");
        config.put("name", account.username);
        config.put("version", 1);
        config.put("ssid", home.SSIDName);
        config.put("city", home.location.city);
        config.put("country", home.location.country);
        config.put("lat", home.location.latitude);
        config.put("lon", home.location.longitude);
        config.put("timezone", home.location.timezone.getID());

        Location location = account.home.location;
        JSONObject address = new JSONObject();
        address.put("line1", "");
        address.put("line2", "");
        address.put("city", location.city);
        address.put("postcode", "");
        address.put("country", location.country);

        JSONObject geoLocation = new JSONObject();
        geoLocation.put("lon", location.longitude);
        geoLocation.put("lat", location.latitude);
        address.put("geoLocation", geoLocation);

        JSONArray users = addUsersToMasterJSON(account.linked.keySet());

        JSONObject jObj = new JSONObject();
        jObj.put("key", account.key);
        jObj.put("config", config);
        jObj.put("address", address);
        jObj.put("users", users);

        return jObj;
    }

    private static JSONArray heatingProfilesToJsonObject(Collection<Profile>
                                                                         profiles)
            throws JSONException {
        JSONArray array = new JSONArray();
        for (Profile p : profiles) {
            JSONObject obj = new JSONObject();
            obj.put("start", p.start);
            obj.put("end", p.end);
            obj.put("temp", p.temp);
            obj.put("type", p.type);
            obj.put("zoneId", p.zoneId);
            array.put(obj);
        }

        return array;
    }

    private static JSONArray zonesToJsonObject(Collection<Zone> collection)
            throws JSONException {
        JSONArray array = new JSONArray();
        for (Zone z : collection) {
            array.put(z.toJSON());
        }

        return array;
    }

    private static JSONArray eventsToJsonObject(Collection<Event> collection)
            throws JSONException {
        JSONArray array = new JSONArray();
        for (Event e : collection) {
            array.put(e.toJSON());
        }

        return array;
    }

    /**
     * Writes the keys that readTimerArray reads for a timer without "when", leaves out any null
     * field and always writes "active".
     */
    private static JSONArray timersToJsonObject(Collection<LTimer> collection)
            throws JSONException {
        JSONArray array = new JSONArray();
        for (LTimer t : collection) {
            JSONObject obj = new JSONObject();
            if (t.name != null)
                obj.put("name", t.name);
            if (t.event_name != null)
                obj.put("event_name", t.event_name);
            if (t.time != null)
                obj.put("time", t.time);
            if (t.start_date != null)
                obj.put("start_date", t.start_date);
            if (t.end_date != null)
                obj.put("end_date", t.end_date);
            if (t.cmd != null)
                obj.put("cmd", t.cmd);
            if (t.days != null)
                obj.put("days", t.days);
            if (t.months != null)
                obj.put("months", t.months);
            obj.put("active", t.active);
            array.put(obj);
        }

        return array;
    }

    private static JSONArray addUsersToMasterJSON(Collection<String> userNames)
            throws JSONException {
        JSONArray ja = new JSONArray();

        for (String username : userNames) {
            ja.put(username);
        }

        return ja;
    }
}
