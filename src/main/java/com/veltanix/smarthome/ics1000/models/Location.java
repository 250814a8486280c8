package com.veltanix.smarthome.ics1000.models;

import java.util.TimeZone;

/**
 * By default the names are empty, the coordinates are 0, 0, and the timezone is whichever is the
 * default when the object is created.
 */
public final class Location {

    /** The city holding the home. */
    public String city = "";

    /** The country holding the home. */
    public String country = "";

    /** The geographical latitude of the the home. */
    public double latitude = 0;

    /** The geographical longitude of the the home. */
    public double longitude = 0;

    /** The local timezone. */
    public TimeZone timezone = TimeZone.getDefault();

}
