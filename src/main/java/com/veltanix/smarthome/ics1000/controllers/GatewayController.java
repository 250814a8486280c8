/*
 * Declares the firmware accessor for gateway controllers and supplies EMPTY_CONTROLLER, a
 * MessageSender whose methods all do nothing, so code can hold a sender that ignores every command
 * instead of holding null.
 */
package com.veltanix.smarthome.ics1000.controllers;

import com.veltanix.smarthome.ics1000.models.Device;
import com.veltanix.smarthome.ics1000.models.Event;
import com.veltanix.smarthome.ics1000.models.LTimer;
import com.veltanix.smarthome.ics1000.models.Mood;
import com.veltanix.smarthome.ics1000.models.Zone;

public interface GatewayController {

    /**
     * AbstractGatewayController answers this with the firmwareVersion of its gateway model.
     */
    String getFirmwareVersion();

    /**
     * One instance serves every caller; the adapter has no fields, so sharing it carries no state
     * from one caller to the next.
     */
    public final static MessageSender EMPTY_CONTROLLER = new MessageSenderAdapter();

    /**
     * Every override is final with an empty body, so switching a device, setting a dim level,
     * creating a timer or queuing an event through this sender returns at once with no effect and
     * no error.
     */
    static final class MessageSenderAdapter implements MessageSender {

        @Override
        public final void turnOn(Device device) {}

        @Override
        public final void turnOff(Device device) {}

        @Override
        public final void turnAllOff(Zone zone) {}

        @Override
        public final void setDimLevel(Device device, int percent) {}

        @Override
        public final void open(Device device) {}

        @Override
        public final void stop(Device device) {}

        @Override
        public final void close(Device device) {}

        @Override
        public final void setLocation(double latitude, double longitude) {}

        @Override
        public final void createTimer(LTimer timer) {}

        @Override
        public final void deleteTimer(LTimer timer) {}

        @Override
        public final void createEvent(Event event) {}

        @Override
        public final void queue(Event event) {}

        @Override
        public final void deleteEvent(Event event) {}

        @Override
        public final void setMood(Mood mood) {}

        @Override
        public final void getMeterData() {}

        @Override
        public final void cancelAllEventsAndTimers() {}

        @Override
        public final void deleteAllEventsAndTimers() {}

        @Override
        public final void setImpulsesPerKwh(int impulsesPerKwh) {}

        @Override
        public final void setTimezone(int timezone) {}
    }
}
