/*
 * Deletes the security system from the settings list and checks what remains on the gateway. After
 * a contact sensor is installed, the delete row is clicked and its dialog confirmed. The test then
 * expects the row gone, no entity data containing the security tag list or group 240, every state
 * of the security module at zero and exactly two rooms left.
 */
package com.veltanix.smarthome.ics2000.features.settings;

import static com.veltanix.smarthome.ics2000.features.security.SecurityScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.models.devices.security.ContactSensor;

import hosts.GatewayStandIn;
import hosts.SecurityHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The security rows of the settings tab (update and delete the security system). */
@RunWith(RobolectricTestRunner.class)
public class SecuritySystemSettingsTest {

    public final Hosts hosts = Hosts.seeded();

    @Rule
    public final TestRule settings = SettingsActivityTest.withSettings(hosts);

    @Test
    public void deletingTheSecuritySystemRemovesItsDevicesRulesSceneAndRoom() throws Exception {
        ContactSensor contact = contact("Front door");
        installed(hosts, false, contact);
        SettingsActivity activity = SettingsActivityTest.open();
        // The delete row may appear later than the rest of the list, so the test waits for it
        // before clicking.
        Hosts.waitFor(() -> SettingsActivityTest.row(activity, R.string.delete_security_system) != null);

        SettingsActivityTest.row(activity, R.string.delete_security_system).performClick();
        press(DialogInterface.BUTTON_POSITIVE); // "Delete"

        // The row vanishing from the list marks the end of the deletion on the app side.
        Hosts.waitFor(() -> SettingsActivityTest.row(activity, R.string.delete_security_system) == null);
        GatewayStandIn gateway = hosts.fixture.gateway;
        // Matches against each entity's JSON text, so any device, rule or scene still holding
        // either marker fails the check.
        assertTrue(gateway.entities.values().stream().noneMatch(e -> e.data.toString().contains("[security,android]")
                || e.data.toString().contains("\"group\":240")));
        // Every state value of the security module must be reset to 0.
        assertTrue(gateway.entities.get(SecurityHost.MODULE).states.stream().allMatch(v -> v == 0));
        // Exactly two room entities may remain after the deletion.
        assertEquals(2, gateway.entities.values().stream().filter(e -> e.kind.equals("room")).count());
    }
}
