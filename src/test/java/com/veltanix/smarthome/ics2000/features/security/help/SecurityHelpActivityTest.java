/*
 * Drives the security screen into its help screen and checks the list of problems it shows as the
 * gateway's state changes. A contact sensor is installed and reported open, and the resolve action
 * opens SecurityHelpActivity, whose row titles problems reads after forcing a layout. The cloud's
 * online flag for the gateway is then cleared and set again, each time followed by a refresh. The
 * offline entry must appear and then disappear, while the open-door entry stays throughout.
 */
package com.veltanix.smarthome.ics2000.features.security.help;

import static com.veltanix.smarthome.ics2000.features.security.SecurityScreens.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.models.devices.security.ContactSensor;
import com.veltanix.smarthome.ics2000.features.security.SecurityActivity;

import hosts.Fixture;
import hosts.GatewayStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityHelpActivityTest {

    @Rule
    public Hosts hosts = Hosts.seeded();

    /**
     * Reads the title of each row the help fragment's list holds after layout, in list order; rows
     * that do not fit into the laid-out height are not counted.
     */
    private static List<String> problems(SecurityHelpActivity activity) {
        ListView list = activity.fragment.getListView();
        // Measuring the list and laying it out in a 1080 by 4000 area makes it build its row
        // views; without this the list may have no children to read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theChecksFindAnOpenDoorAndAnOfflineControlStationUntilItIsBack() throws Exception {
        ContactSensor contact = contact("Front door");
        installed(hosts, false, contact);
        SecurityActivity security = open("SECURITY_FRAGMENT");
        GatewayStandIn gateway = hosts.fixture.gateway;
        // Pushes new states for the sensor from the gateway side; the wait after it holds until
        // the app's model of the system sees the sensor as open, so the help screen starts from
        // that state.
        gateway.setStates(contact.id, List.of(39L, 22L, 1L, 1L)); // opened
        Hosts.waitFor(() -> system(security).getDevice(ContactSensor.class).isOpen());

        security.onResolvePressed();
        SecurityHelpActivity help = next(security, SecurityHelpActivity.class);
        // Equality with a one-element list means the open door is the only problem at this point.
        Hosts.waitFor(() -> problems(help).equals(List.of(help.getString(R.string.door_window_is_opened))));

        // The online map is keyed by the MAC without separators, so a value like AA:BB:CC becomes
        // AABBCC; false marks the gateway offline for the next check.
        hosts.fixture.cloud.online.put(Fixture.GATEWAY_MAC.replace(":", ""), false);
        // Refreshing makes the help screen run its checks again against the changed online flag.
        help.onRefresh();
        Hosts.waitFor(() -> problems(help).contains(help.getString(R.string.control_station_offline)));

        hosts.fixture.cloud.online.put(Fixture.GATEWAY_MAC.replace(":", ""), true);
        help.onRefresh();
        // Equality again, not contains, proves the offline entry is gone once the gateway is back
        // online.
        Hosts.waitFor(() -> problems(help).equals(List.of(help.getString(R.string.door_window_is_opened))));
    }
}
