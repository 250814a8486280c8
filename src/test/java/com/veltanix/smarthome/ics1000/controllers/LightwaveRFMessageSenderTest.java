/*
 * Calls each command method of LightwaveRFMessageSender once, on a zone of three devices, a mood
 * and an event. queue(int, String) is overridden, so every command is added to a list as its
 * number and text instead of being sent. One list comparison at the end fixes both the exact texts
 * and their order. In this run the numbers rise by one from 100 in call order, and getMeterData's
 * command comes under 999.
 */
package com.veltanix.smarthome.ics1000.controllers;

import static org.junit.Assert.assertEquals;

import com.veltanix.smarthome.ics1000.models.Action;
import com.veltanix.smarthome.ics1000.models.Device;
import com.veltanix.smarthome.ics1000.models.Event;
import com.veltanix.smarthome.ics1000.models.Home;
import com.veltanix.smarthome.ics1000.models.LTimer;
import com.veltanix.smarthome.ics1000.models.Mood;
import com.veltanix.smarthome.ics1000.models.Zone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The command texts the older gateway is sent, with their transaction numbers. */
@RunWith(RobolectricTestRunner.class)
public class LightwaveRFMessageSenderTest {

    @Test
    public void eachActionIsSentAsTheGatewaysCommandText() {
        // Gives the models the Robolectric application as their main activity before any Zone or
        // Device is made.
        Home.setMainActivity(RuntimeEnvironment.getApplication());
        final List<String> sent = new ArrayList<>();
        LightwaveRFMessageSender sender = new LightwaveRFMessageSender() {
            @Override
            public void queue(int id, String command) {
                sent.add(id + " " + command);
            }
        };
        Zone room = new Zone("Living room", 2);
        Device lamp = new Device("Lamp", 1, "socket", true, room);
        Device dimmer = new Device("Dimmer", 2, "light-dimmer", true, room);
        Device blind = new Device("Blind", 3, "open-close", true, room);
        Mood evening = new Mood(2, "Evening", room);
        Event movie = new Event("Movie");
        // The lamp's delay of 00:00:01 is not written as given: the event text carries 00:00:03
        // for it.
        movie.actions.add(new Action(lamp, 1, "00:00:01"));
        // Level 16 on the dimmer appears as FdP16 in the event text, and its delay r00:01:00 is
        // copied unchanged.
        movie.actions.add(new Action(dimmer, 16, "r00:01:00"));
        // With no delay given, the action is written with 00:00:00, and value 2 on the open-close
        // device becomes F^, the same flag that stop() sends.
        movie.actions.add(new Action(blind, 2));

        sender.turnOn(lamp);
        sender.turnOff(lamp);
        // 50 % goes out as FdP16, while the label after the bar keeps 50%.
        sender.setDimLevel(dimmer, 50);
        sender.open(blind);
        sender.close(blind);
        sender.stop(blind);
        sender.setMood(evening);
        sender.turnAllOff(room);
        sender.createEvent(movie);
        sender.queue(movie);
        sender.deleteEvent(movie);
        // This timer has no M field, so Mjfmamjjasond is appended when it is sent; its D field is
        // kept as written.
        sender.createTimer(new LTimer("!FiP\"Wake\"=!FqP\"Movie\",T97:02,S01/03/25,Dmtwtfxx", true));
        sender.deleteTimer(new LTimer("!FiP\"Wake\"=!FqP\"Movie\"", true));
        // Delete-all and cancel-all both send the name *, and only cancel-all adds a label after
        // the bar.
        sender.deleteAllEventsAndTimers();
        sender.cancelAllEventsAndTimers();
        // Coordinates are written with two decimals, so 51.5 and -0.12 become 51.50,-0.12.
        sender.setLocation(51.5, -0.12);
        sender.setTimezone(-5);
        sender.setImpulsesPerKwh(800);
        // getMeterData sends @?W under 999 instead of the next number, 118.
        sender.getMeterData();

        assertEquals(Arrays.asList(
                "100 !R2D1F1|Living room|Lamp ON",
                "101 !R2D1F0|Living room|Lamp OFF",
                "102 !R2D2FdP16|Living room|Dimmer 50%",
                "103 !R2D3F1|Open|Blind",
                "104 !R2D3F0|Close|Blind",
                "105 !R2D3F^|Stop|Blind",
                "106 !R2FmP2",
                "107 !R2Fa|Living room|All off",
                "108 !FeP\"Movie\"=!R2D1F1,00:00:03,!R2D2FdP16,r00:01:00,!R2D3F^,00:00:00",
                "109 !FqP\"Movie\"|Start Event|Movie",
                "110 !FxP\"Movie\"|Deleting scene",
                "111 !FiP\"Wake\"=!FqP\"Movie\",T97:02,S01/03/25,Dmtwtfxx,Mjfmamjjasond",
                "112 !FxP\"Wake\"|Deleting Timer",
                "113 !FxP\"*\"",
                "114 !FcP\"*\" |Cancel All|Events",
                "115 !FpP\"51.50,-0.12\"",
                "116 !FzP-5",
                "117 !ReD1F*kP800",
                "999 @?W"), sent);
    }
}
