package com.veltanix.smarthome.ics1000.models;

import org.json.JSONObject;

/**
 * A heating profile: a temperature for a room between a start and an end time.
 */
public final class Profile {

    public int id;
    public int type;
    public int zoneId;
    public int temp;
    public String start;
    public String end;

    public Profile() {
    }

    /**
     * Reads the keys ICS1000JSONParser writes for a heating profile.
     */
    public Profile(JSONObject object) {
        this.start = object.optString("start");
        this.end = object.optString("end");
        this.temp = object.optInt("temp");
        this.type = object.optInt("type");
        this.zoneId = object.optInt("zoneId");
    }
}
