/*
 * Checks that a home edited in memory survives a round trip through the cloud. The test adds a
 * zone with a device and a timer, and changes the energy and location settings. It then has the
 * controller's cloud part sync, logs in afresh with e-mail and PIN, and reads the returned
 * account. The assertions cover both the added items and items that were already seeded, so a sync
 * that dropped untouched data would also fail.
 */
package com.veltanix.smarthome.ics1000.controllers;

import static org.junit.Assert.assertEquals;

import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.ics1000.Hosts1000;
import com.veltanix.smarthome.ics1000.models.Device;
import com.veltanix.smarthome.ics1000.models.Home;
import com.veltanix.smarthome.ics1000.models.LTimer;
import com.veltanix.smarthome.ics1000.models.LightwaveRFAccount;
import com.veltanix.smarthome.ics1000.models.Zone;

import hosts.Fixture1000;

import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ICS1000CloudControllerTest {

    @Rule
    public Hosts1000 hosts = Hosts1000.seeded();

    @Test
    public void theHomeUploadedAsPlistIsReadBackTheSame() throws Exception {
        LightwaveRFController controller = hosts.login();
        Home home = controller.home.home;
        Zone kitchen = new Zone("Kitchen", 3);
        kitchen.addDevice(new Device("Hood", 1, "open-close", true, kitchen));
        // The zone goes into the map under the same id it was built with, 3, which the lookups
        // after the read-back rely on.
        home.zonesById.put(3, kitchen);
        // The timer is added through the controller rather than the home's map, and is found again
        // under the name inside its text, Dusk.
        controller.home.addTimer(new LTimer("!FiP\"Dusk\"=!R3D1F1,T94:03,S01/03/25,E31/10/25,Dxxxxxss,Mxxmamjjasoxx", true));
        home.electricityRate = 0.31;
        home.impulsesPerKwh = 800;
        home.location.latitude = 48.85;
        home.location.longitude = 2.35;
        // GMT+2 has a raw offset of 2 x 3,600,000 = 7,200,000 ms, the value asserted after the
        // read-back.
        home.location.timezone = TimeZone.getTimeZone("GMT+2");

        controller.cloud.sync();
        // The account comes from a new login made after the sync, so each assertion passes only if
        // the sync carried that value to the cloud.
        LightwaveRFAccount back = ICS1000CloudController.login(Fixture1000.EMAIL, Fixture1000.PIN);

        assertEquals(Fixture1000.MAC, back.gateway.getMacAddressString());
        assertEquals("Kitchen", back.home.zonesById.get(3).getName());
        assertEquals("open-close", back.home.zonesById.get(3).getDeviceById(1).type);
        // Zone 1, its device 2, mood 1 and the Home event are not made here; they check that the
        // sync kept the seeded data.
        assertEquals("light-dimmer", back.home.zonesById.get(1).getDeviceById(2).type);
        assertEquals("Evening", back.home.zonesById.get(1).getMoodById(1).name);
        assertEquals("R1D2FdP16", back.home.eventsByName.get("Home").actions.get(1).getCommand());
        // Delays are compared as the hh:mm:ss text they are stored as.
        assertEquals("00:00:03", back.home.eventsByName.get("Home").actions.get(1).delay);
        // A timer text that has all its fields is expected back character for character.
        assertEquals("!FiP\"Dusk\"=!R3D1F1,T94:03,S01/03/25,E31/10/25,Dxxxxxss,Mxxmamjjasoxx", back.home.timersByName.get("Dusk").getCommand());
        assertEquals(0.31, back.home.electricityRate, 0.001);
        assertEquals(800, back.home.impulsesPerKwh);
        assertEquals(48.85, back.home.location.latitude, 0.001);
        assertEquals(7200000, back.home.location.timezone.getRawOffset());
    }
}
