/*
 * Checks that the ICS1000 home kept on the phone is brought back after the application stops. The
 * test renames zone 1 and sets a timezone, then stops the application context and asks it for the
 * controller again. The new controller must be a different object, so each value it shows has come
 * back from storage and not from memory.
 */
package com.veltanix.smarthome.ics1000.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.ics1000.Hosts1000;
import com.veltanix.smarthome.ics1000.models.Zone;

import hosts.Fixture1000;

import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ICS1000DataControllerTest {

    @Rule
    public Hosts1000 hosts = Hosts1000.seeded();

    @Test
    public void theHomeKeptOnThePhoneComesBackAfterTheAppStops() throws Exception {
        LightwaveRFController before = hosts.login();
        before.home.getZone(1).setName("Lounge");
        before.home.home.location.timezone = TimeZone.getTimeZone("GMT+03:00");

        ApplicationContext application = ApplicationContext.getInstance();
        // After the stop, getLightwave must build a new controller, as assertNotSame checks, while
        // the context's state stays ICS1000.
        application.onApplicationStop();
        LightwaveRFController after = application.getLightwave();

        assertNotSame(before, after);
        assertEquals(ApplicationContext.State.ICS1000, application.state);
        assertEquals(Fixture1000.MAC, after.gateway.gateway.getMacAddressString());
        Zone lounge = after.home.getZone(1);
        assertEquals("Lounge", lounge.getName());
        assertEquals("Dimmer", lounge.getDeviceById(2).name);
        assertEquals("Evening", lounge.getMoodById(1).name);
        assertEquals("R1D2FdP16", after.home.getEvent("Home").actions.get(1).getCommand());
        assertEquals("Home", after.home.getTimer("Wake").event_name);
        // GMT+03:00 is a raw offset of 3 x 3,600,000 = 10,800,000 ms.
        assertEquals(3 * 3600000, after.home.home.location.timezone.getRawOffset());
    }
}
