package com.veltanix.smarthome.ics1000.models;

import com.calex.smarthome.R;

/**
 * Class storing information on moods of a device
 */
public final class Mood {

    public Zone zone;
    public int id = 0;
    public String name;
    public boolean allOff = false;

    //We assume Moods are paired by default
    public boolean paired = true;

    public int listingPosition;

    /**
     * Instantiates a new mood
     * @param id the id
     * @param name the name as received from server
     */
    public Mood(int id, String name,int listingPosition) {
        this.id = id;
        this.name = name;
        this.listingPosition = listingPosition;
    }

    /**
     * Instantiates a new mood complete with group
     * @param id the id
     * @param name the name as received from server
     * @param zone the zone the mood belongs to
     */
    public Mood(int id, String name, Zone zone) {
        // listingPosition stays 0 with this constructor and with the zone-off one.
        this.id = id;
        this.zone = zone;
        this.name = name;
    }

    /**
     * Instantiates a new mood as zoneOff mood
     * @param zone the zone the mood belongs to
     */
    public Mood(Zone zone) {
        this.name = Home.getString(R.string.all_off);
        this.allOff = true;
        this.zone = zone;
        this.paired = true;

        //Specific conversion for lightwave
        this.id = 4;
    }

    /**
     * A mood without a zone gives -1, so two zoneless moods match on zone in equals.
     */
    public int getZoneId() {
        return zone == null ? -1 : zone.id;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof Mood) {
            Mood mood = (Mood) o;
            // Equality needs id, name and zone id to match; allOff, paired and listingPosition are
            // ignored. This mood's name must not be null.
            return this.id == mood.id && this.name.equals( mood.name )
                   && this.getZoneId() == mood.getZoneId();
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return this.name + " id:" + this.id + " zoneId:" + this.getZoneId()
            + " allOff:" + this.allOff + " paired:" + this.paired + " listingPosition:" + this.listingPosition;
    }
}
