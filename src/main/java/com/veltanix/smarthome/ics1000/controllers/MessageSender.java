/*
 * Operations for controlling devices, moods, events and timers and for setting location, timezone
 * and impulses per kWh. LightwaveRFMessageSender implements each one by building a command string
 * and queuing it. queue(Event) starts an existing event, while createEvent defines one.
 */
package com.veltanix.smarthome.ics1000.controllers;

import com.veltanix.smarthome.ics1000.models.Device;
import com.veltanix.smarthome.ics1000.models.Event;
import com.veltanix.smarthome.ics1000.models.LTimer;
import com.veltanix.smarthome.ics1000.models.Mood;
import com.veltanix.smarthome.ics1000.models.Zone;

public interface MessageSender {
    void getMeterData();

    void turnOn(Device device);

    void open(Device device);

    void close(Device device);

    void stop(Device device);

    void turnOff(Device device);

    void setDimLevel(Device device, int level);

    void createEvent(Event event);

    void createTimer(LTimer timer);

    void setMood(Mood mood);

    void setLocation(double latitude, double longitude);

    void queue(Event event);

    void deleteEvent(Event event);

    void deleteTimer(LTimer timer);

    void deleteAllEventsAndTimers();

    void setTimezone(int timezone);

    void turnAllOff(Zone zone);

    void cancelAllEventsAndTimers();

    void setImpulsesPerKwh(int impulsesPerKwh);
}
