/*
 * Operates a room's devices, moods and all-off from the room screen, first on the LAN and then
 * with the gateway stopped. It checks the state the gateway fixture records for each. A second
 * test adds, pairs, renames, moves and deletes devices and follows the effect on a stored scene
 * and timer. waitForState polls the gateway's device map, so each step waits for its own state
 * before the next click.
 */
package com.veltanix.smarthome.ics1000.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.ics1000.Hosts1000;
import com.veltanix.smarthome.ics1000.models.Device;
import com.veltanix.smarthome.ics1000.models.LTimer;
import com.veltanix.smarthome.ics1000.models.Zone;

import hosts.Gateway1000StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoneActivityTest {

    @Rule
    public Hosts1000 hosts = Hosts1000.seeded();

    /**
     * Builds the room screen for a zone id. Zone 1 holds Lamp, Dimmer, Blind and the mood Evening;
     * zone 2 holds Bedside.
     */
    static ZoneActivity room(int id) {
        return Robolectric.buildActivity(ZoneActivity.class, new Intent().putExtra("zoneID", id)).setup().get();
    }

    /**
     * Polls until the gateway holds exactly the given state text for the device key, such as "on"
     * or "dim 16".
     */
    void waitForState(String device, String state) throws Exception {
        Gateway1000StandIn gateway = hosts.fixture.gateway;
        Hosts.waitFor(() -> state.equals(gateway.devices.get(device)));
    }

    @Test
    public void devicesMoodsAndAllOffReachTheGatewayOnTheLanAndThroughTheCloud() throws Exception {
        hosts.login();
        ZoneActivity room = room(1);
        Gateway1000StandIn gateway = hosts.fixture.gateway;

        Hosts1000.row(room, "Lamp").findViewById(R.id.open).performClick();
        waitForState("R1D1", "on");
        // The command text the gateway received also carries the room and device names.
        assertTrue(gateway.received.contains("!R1D1F1|Living room|Lamp ON"));

        SeekBar slider = (SeekBar) Hosts1000.row(room, "Dimmer").findViewById(R.id.dimmer_slider);
        slider.setProgress(50);
        // setProgress alone ends no drag, so the listener's onStopTrackingTouch is called by hand;
        // the level reaches the gateway after this call.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        waitForState("R1D2", "dim 16");

        Hosts1000.row(room, "Blind").findViewById(R.id.close_btn).performClick();
        waitForState("R1D3", "off");

        Hosts1000.row(room, "Evening").findViewById(R.id.setmood_btn).performClick();
        // The mood is recorded per room, and Evening must show as mood 1 for R1.
        Hosts.waitFor(() -> Integer.valueOf(1).equals(gateway.moods.get("R1")));

        // The all-off row is found by its localised label rather than a fixed name, and it
        // switches off both Lamp and Dimmer.
        Hosts1000.row(room, room.getString(R.string.all_off)).findViewById(R.id.setmood_btn).performClick();
        waitForState("R1D1", "off");
        waitForState("R1D2", "off");

        // Away from home: "at home" is ticked and unticked on the rooms screen, and the hub is off the LAN.
        ZonesActivity rooms = Robolectric.buildActivity(ZonesActivity.class).setup().get();
        rooms.findViewById(R.id.athome_chk).performClick();
        rooms.findViewById(R.id.athome_chk).performClick();
        // With the gateway stopped, the bedside switch must still reach state on.
        gateway.stop();
        ZoneActivity bedroom = room(2);
        Hosts1000.row(bedroom, "Bedside").findViewById(R.id.open).performClick();
        waitForState("R2D1", "on");
    }

    @Test
    public void devicesAreAddedPairedRenamedMovedAndDeleted() throws Exception {
        LightwaveRFController controller = hosts.login();
        Zone livingRoom = controller.home.getZone(1);
        ZoneActivity room = room(1);

        room.findViewById(R.id.action_button).performClick();
        Hosts1000.enterName("Fan");
        ListView picker = (ListView) room.findViewById(R.id.deviceTypePicker);
        // Picker row 1 gives a socket, as the assertion below shows. The new device takes id 4,
        // after the room's three seeded devices.
        picker.performItemClick(picker.getChildAt(1), 1, 1);
        Device fan = livingRoom.getDeviceById(4);
        assertEquals("socket", fan.type);
        assertFalse(fan.paired);

        Hosts1000.row(room, "Fan").findViewById(R.id.connect).performClick();
        waitForState("R1D4", "on");
        // Connect both pairs the new device and switches it on.
        assertTrue(fan.paired);

        room.findViewById(R.id.edit_button).performClick();
        // In edit mode Dimmer moves up, Fan is renamed and Lamp is deleted; nothing is applied to
        // the model until done.
        Hosts1000.row(room, "Dimmer").findViewById(R.id.up_btn).performClick();
        ((EditText) Hosts1000.row(room, "Fan").findViewById(R.id.name)).setText("Ceiling fan");
        Hosts1000.row(room, "Lamp").findViewById(R.id.delete).performClick();
        room.findViewById(R.id.done_button).performClick();

        assertEquals("Ceiling fan", fan.name);
        // Lamp was first and is deleted, and Dimmer moved up, so Dimmer now heads the room's list.
        assertEquals("Dimmer", livingRoom.devices.get(0).name);
        // Lamp had id 1, so no device is found under that id any more.
        assertEquals(null, livingRoom.getDeviceById(1));
        // The scene that switched the lamp is sent again without it.
        Hosts.waitFor(() -> "!R1D2FdP16,00:00:03".equals(hosts.fixture.gateway.scenes.get("Home")));
        // So is the timer that switched it off, from the app and from the gateway.
        Hosts.waitFor(() -> !hosts.fixture.gateway.timers.containsKey("Old"));
        // The app's timer list must no longer hold "Old" either.
        for (LTimer timer : controller.home.getTimers()) assertFalse("Old".equals(timer.name));
    }
}
