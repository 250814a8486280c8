/*
 * Follows the link between the app and the ICS1000 hub. A ping run by hand brings the hub's
 * firmware version into the controller, and the rooms screen shows the local Wi-Fi icon. The
 * fixture hub is then made to forget the phone, so the next ping marks the controller as not
 * registered and the icon changes. A click on a device row after that must still switch the lamp
 * at the hub.
 */
package com.veltanix.smarthome.ics1000.controllers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.ics1000.Hosts1000;
import com.veltanix.smarthome.ics1000.activities.ZoneActivity;
import com.veltanix.smarthome.ics1000.activities.ZonesActivity;

import hosts.Gateway1000StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ICS1000GatewayControllerTest {

    @Rule
    public Hosts1000 hosts = Hosts1000.seeded();

    /**
     * Reads which drawable resource the remote image on the rooms screen was created from, as
     * Robolectric's shadow records it, so the waits can compare it with icon ids.
     */
    static int icon(ZonesActivity rooms) {
        return shadowOf(((ImageView) rooms.findViewById(R.id.remote)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theGatewayIsLocalUntilItRefusesThePhoneThenCommandsGoThroughTheCloud() throws Exception {
        LightwaveRFController controller = hosts.login();
        Gateway1000StandIn gateway = hosts.fixture.gateway;
        // The ping the app sends every 10 s brings the firmware version.
        controller.gateway.queuePingMessage.run();
        Hosts.waitFor(() -> gateway.firmware.equals(controller.gateway.getFirmwareVersion()));
        ZonesActivity rooms = Robolectric.buildActivity(ZonesActivity.class).setup().get();
        // The icon is awaited rather than asserted at once, because the screen updates after the
        // ping's answer arrives.
        Hosts.waitFor(() -> icon(rooms) == R.drawable.icon_wifi);

        // The hub forgot the phone: its next ping answer is an error.
        gateway.linked = false;
        controller.gateway.queuePingMessage.run();
        Hosts.waitFor(() -> controller.gateway.notRegistered);
        // icon_wifi0002 is the icon expected once the controller is not registered.
        Hosts.waitFor(() -> icon(rooms) == R.drawable.icon_wifi0002);

        // The zone screen opens on the zone passed in the zoneID extra, here 1, where the Lamp row
        // is found by its name.
        ZoneActivity room = Robolectric.buildActivity(ZoneActivity.class, new Intent().putExtra("zoneID", 1)).setup().get();
        Hosts1000.row(room, "Lamp").findViewById(R.id.open).performClick();
        // The key R1D1 pairs zone 1 with device 1, in the same form the sender writes as R2D1 for
        // zone 2, device 1.
        Hosts.waitFor(() -> "on".equals(gateway.devices.get("R1D1")));
    }
}
