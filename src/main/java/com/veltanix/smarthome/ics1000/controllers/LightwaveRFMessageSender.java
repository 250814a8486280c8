/*
 * Builds text commands for devices, moods, events, timers and hub settings, and passes each one
 * with a message id to the abstract queue(int, String). Most commands take the id from a rolling
 * counter, but turnOn always uses 100 and getMeterData always uses 999.
 */
package com.veltanix.smarthome.ics1000.controllers;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ics1000.models.Action;
import com.veltanix.smarthome.ics1000.models.Device;
import com.veltanix.smarthome.ics1000.models.Event;
import com.veltanix.smarthome.ics1000.models.Home;
import com.veltanix.smarthome.ics1000.models.LTimer;
import com.veltanix.smarthome.ics1000.models.Mood;
import com.veltanix.smarthome.ics1000.models.Zone;

import java.util.Locale;

public abstract class LightwaveRFMessageSender implements MessageSender {
    /**
     * Advanced after each queue(String) call, so the message sent with 997 causes the wrap.
     */
    private int messageCount = 101;

    private void queue(String message) {
        queue(messageCount++, message);

        if (messageCount >= 998) // counter runs from 101 to 997, 999 is used for meter data
            messageCount = 101; // keep 100 free
    }

    public void getMeterData() {
        queue(999, "@?W");
    }

    public final void turnOn(Device device) {
        // Unlike the other device commands, this passes the fixed id 100 instead of the next
        // counter value.
        queue(100, "!" + device.getHwKey() + "F1|" +
                device.zone.getName() + "|" + device.name + " " + Home.getString(R.string.on).toUpperCase());
    }

    public final void open(Device device) {
        queue("!" + device.getHwKey() + "F1|Open|" + device.name);
    }

    public final void close(Device device) {
        queue("!" + device.getHwKey() + "F0|Close|" + device.name);
    }

    public final void stop(Device device) {
        queue("!" + device.getHwKey() + "F^|Stop|" + device.name);
    }

    public final void turnOff(Device device) {
        queue("!" + device.getHwKey() + "F0|" + device.zone.getName() + "|" +
                device.name + " " + Home.getString(R.string.off).toUpperCase());
    }

    public final void setDimLevel(Device device, int level) {
        // Maps a level from 0 to 100 to a step of (int)(level * 0.31) + 1, so 100 gives 32, 50
        // gives 16 and 0 gives 1. The label keeps the percentage.
        queue("!" + device.getHwKey() + "FdP" + ((int)(level * 0.31F) + 1) +
                "|" + device.zone.getName() + "|" + device.name + " " + level + "%");
    }

    public final void createEvent(Event event) {
        String evt;

        // A 16-character name is kept whole, but a 17-character one is cut to 15. storedName
        // applies the same rule so that starting and deleting use this name.
        if (event.name.length() > 16)
            evt = "!FeP\"" + event.name.substring(0, 15) + "\"=";
        else
            evt = "!FeP\"" + event.name + "\"=";

        if (event.actions.size() == 0)
            return;

        for (int i = 0; i < event.actions.size(); i++) {
            Action action = event.actions.get(i);

            if (i > 0)
                evt += ",";

            // Each action adds its command and its delay, with an empty delay written as 00:00:00.
            evt += "!" + action.getCommand();

            String time;
            if (!(time = action.getDelay()).equals(""))
                evt += "," + time;
            else
                evt += ",00:00:00";
        }

        queue(evt);
    }

    public final void createTimer(LTimer timer) {
        queue(timer.getCommand());
    }

    public final void setMood(Mood mood) {
        queue("!R" + mood.getZoneId() + "FmP" + mood.id);
    }

    public final void setLocation(double latitude, double longitude) {
        // Locale.US keeps a dot as the decimal separator, so 51.5 and -0.12 are written as
        // "51.50,-0.12".
        queue(String.format(Locale.US, "!FpP\"%3.2f,%3.2f\"", latitude, longitude));
    }

    public final void queue(Event event) {
        queue("!FqP\"" + storedName(event) + "\"|Start Event|" + event.name);
    }

    public final void deleteEvent(Event event) {
        queue(String.format("!FxP\"%s\"|%s", storedName(event), Home.getString(R.string.deleting_scene)));
    }

    // The name under which createEvent stores the event.
    private static String storedName(Event event) {
        return event.name.length() > 16 ? event.name.substring(0, 15) : event.name;
    }

    public final void deleteTimer(LTimer timer) {
        queue(String.format("!FxP\"%s\"|Deleting Timer", timer.name));
    }

    public final void deleteAllEventsAndTimers() {
        queue("!FxP\"*\"");
    }

    public final void setTimezone(int timezone) {
        queue("!FzP" + timezone);
    }

    public final void turnAllOff(Zone zone) {
        queue("!R" + zone.id + "Fa|" + zone.getName() + "|" + Home.getString(R.string.all_off));
    }

    public final void cancelAllEventsAndTimers() {
        queue("!FcP\"*\" |Cancel All|Events");
    }

    public final void setImpulsesPerKwh(int impulsesPerKwh) {
        queue("!ReD1F*kP" + impulsesPerKwh);
    }

    public abstract void queue(int id, String command);
}
