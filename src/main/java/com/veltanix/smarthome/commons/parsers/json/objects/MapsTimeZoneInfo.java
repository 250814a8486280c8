package com.veltanix.smarthome.commons.parsers.json.objects;

import com.google.gson.annotations.SerializedName;

/**
 * JSON structure (only the read field):
 * <pre>
 * {
 *     "timeZoneId": "Europe/London" // [String], time zone id
 * }
 * </pre>
 */
public class MapsTimeZoneInfo {

    /**
     * When parsing, all keys other than timeZoneId are ignored.
     */
    @SerializedName("timeZoneId")
    public String id;

}
