/*
 * Looks up and edits the Home model held in the public home field: zones by id, devices by a text
 * code, events and timers by name, and meter settings. Every method but getSSIDName reads home
 * directly, so home must be set before they are called, while getSSIDName returns an empty string
 * as long as home is null.
 */
package com.veltanix.smarthome.ics1000.controllers;

import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.ics1000.models.Device;
import com.veltanix.smarthome.ics1000.models.Event;
import com.veltanix.smarthome.ics1000.models.Home;
import com.veltanix.smarthome.ics1000.models.LTimer;
import com.veltanix.smarthome.ics1000.models.Mood;
import com.veltanix.smarthome.ics1000.models.Zone;

import java.util.Collection;

public final class HomeController {

    public Home home;

    public LightwaveRFController controller;

    public HomeController(LightwaveRFController controller) {
        this.controller = controller;
    }

    public final boolean containsZoneName(String possibleZoneName) {
        // Compares names exactly, with case, and stops at the first match.
        for (Zone zone : home.zonesById.values()) if (zone.getName().equals(possibleZoneName)) return true;
        return false;
    }

    public final Zone getZone(int zoneid) {
        return home.zonesById.get(zoneid);
    }

    public final Collection<Zone> getZones() {
        return home.zonesById.values();
    }

    /**
     * Parses codes such as R2D3F1: a leading '!' is dropped, the first character is skipped, and
     * the text up to the first 'F' is the id part. For !R2D3F1 the id part is 2D3, giving zone 2
     * and device 3, and the first device in zone 2 with id 3 that is neither a mood nor heating is
     * returned. An empty string throws on charAt, and non-numeric ids throw NumberFormatException.
     */
    public final Device getDevice(String roomDeviceId) {
        if (roomDeviceId.charAt(0) == '!') roomDeviceId = roomDeviceId.substring(1);

        int i = roomDeviceId.indexOf("F");
        String idPart = i != -1 ? roomDeviceId.substring(1, i) : roomDeviceId.substring(1);

        // A code such as R or RF leaves no id digits and yields null.
        if (idPart.length() <= 0) return null;

        // Uppercasing touches only the id part, so a lowercase d still splits zone and device,
        // while the m and a checks below read the original, case-sensitive code.
        idPart = idPart.toUpperCase();

        int dIndex = idPart.indexOf("D");
        if (dIndex == -1) {

            int moodCode = -1;
            boolean allOff = false;
            // The mood number starts two characters after 'm': R4FmP2 gives id part 4 and mood 2.
            // With no 'm', any 'a' selects the zone's all-off mood instead, and a code with
            // neither yields null.
            int moodIndex = roomDeviceId.indexOf("m");
            if (moodIndex != -1)
                moodCode = Integer.parseInt(roomDeviceId.substring(moodIndex + 2));
            else if (roomDeviceId.indexOf("a") != -1)
                allOff = true;

            if (moodCode == -1 && !allOff) return null;

            int id = Integer.parseInt(idPart);
            for (Zone zone : home.zonesById.values()) {
                if (zone.id == id) {
                    for (Device device : zone.devices) {
                        if (device.isMood()) {
                            Mood mood = device.mood;
                            if ((allOff && mood.allOff) || mood.id == moodCode) return device;
                        }
                    }
                }
            }
        } else {
            int zoneId = Integer.parseInt(idPart.substring(0, dIndex));
            int deviceId = Integer.parseInt(idPart.substring(dIndex + 1));
            for (Zone zone : home.zonesById.values()) {
                if (zone.id == zoneId) {
                    for (Device device : zone.devices) {
                        if (!device.isMood() && !device.isHeating() && device.id == deviceId) return device;
                    }
                }
            }
        }
        return null;
    }

    public final Event getEvent(String name) {
        return home.eventsByName.get(name);
    }

    public final Collection<Event> getEvents() {
        return home.eventsByName.values();
    }

    /**
     * Keyed by the event's name, so an event with the same name is replaced and returned;
     * removeEvent also looks up by the current name, so an event must be removed before it is
     * renamed.
     */
    public final Event addEvent(Event event) {
        return home.eventsByName.put(event.name, event);
    }

    public final Event removeEvent(Event event) {
        return home.eventsByName.remove(event.name);
    }

    public final boolean containsEventName(String eventName) {
        return home.eventsByName.containsKey(eventName);
    }

    /**
     * Timers point at events by name, so each event timer still naming the old event is moved to
     * the new event and its name; null entries and non-event timers are skipped.
     */
    public final void updateTimersForEvent(Event oldEvent, Event newEvent) {
        for (LTimer timer : home.timersByName.values()) {
            if (timer != null && timer.isEvent()) {
                Log.d("Timer name = " + timer.name);
                if (timer.event_name.equals(oldEvent.name)) {
                    timer.event = newEvent;
                    timer.event_name = newEvent.name;
                }
            }
        }
    }

    public final LTimer getTimer(String name) {
        return home.timersByName.get(name);
    }

    public final Collection<LTimer> getTimers() {
        return home.timersByName.values();
    }

    /**
     * Same name-keyed replacement as addEvent: a timer with an equal name is overwritten and
     * returned.
     */
    public final LTimer addTimer(LTimer timer) {
        return home.timersByName.put(timer.name, timer);
    }

    public final LTimer removeTimer(LTimer timer) {
        return home.timersByName.remove(timer.name);
    }

    public final void setImpulsesPerKwh(int impulsesPerKwh) {
        home.impulsesPerKwh = impulsesPerKwh;
    }

    public final void setElectricityRate(double electricityRate) {
        home.electricityRate = electricityRate;
    }

    public final String getSSIDName() {
        return home == null ? "" : home.SSIDName;
    }
}
