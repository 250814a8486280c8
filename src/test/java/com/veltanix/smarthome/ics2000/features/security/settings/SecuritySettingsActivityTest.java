/*
 * Checks that the silent-alarm switch in the security settings screen rewrites the notification of
 * the alarm rule stored on the gateway. The test installs the security system and reads the notify
 * field of the scenario whose name ends in "Rule 03". It then opens the settings screen through
 * the edit button and toggles the switch twice: the first click empties the field and the second
 * restores the original value.
 */
package com.veltanix.smarthome.ics2000.features.security.settings;

import static com.veltanix.smarthome.ics2000.features.security.SecurityScreens.*;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.ics2000.features.security.SecurityActivity;

import hosts.GatewayStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecuritySettingsActivityTest {

    @Rule
    public Hosts hosts = Hosts.seeded();

    /**
     * Scans the gateway's entities for the first scenario whose name ends in "Rule 03" and returns
     * its notify text, or null when there is none; with several matches, the map's iteration order
     * decides.
     */
    private String alarmNotification() {
        for (GatewayStandIn.Entity entity : hosts.fixture.gateway.entities.values()) {
            if (entity.kind.equals("scenario") && entity.data.get("name").getAsString().endsWith("Rule 03")) {
                return entity.data.get("notify").getAsString();
            }
        }
        return null;
    }

    @Test
    public void aDeveloperSwitchesTheSilentAlarmOnAndOff() throws Exception {
        installed(hosts, true);
        SecurityActivity security = open("SECURITY_FRAGMENT");
        assertEquals("security_alert|notification_alarm_activated", alarmNotification());

        security.findViewById(R.id.edit_button).performClick();
        SecuritySettingsActivity settings = next(security, SecuritySettingsActivity.class);
        // Polls until the switch exists; while it does not, layout runs as a side effect to make
        // the list build its rows, and since layout always returns false, only the lookup can end
        // the wait.
        Hosts.waitFor(() -> settings.findViewById(R.id.switch_button) != null || layout(settings));
        SwitchCompat silent = settings.findViewById(R.id.switch_button);
        // Clicks are made only after the screen has enabled the switch.
        Hosts.waitFor(silent::isEnabled);

        silent.performClick();
        Hosts.waitFor(() -> "".equals(alarmNotification()));
        silent.performClick();
        Hosts.waitFor(() -> "security_alert|notification_alarm_activated".equals(alarmNotification()));
    }

    /**
     * Forces a measure and layout of the settings list when it is present; the constant false lets
     * it sit inside an or-condition without ending a wait.
     */
    private static boolean layout(SecuritySettingsActivity settings) {
        ListView list = settings.findViewById(android.R.id.list);
        if (list != null) {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
        }
        return false;
    }
}
