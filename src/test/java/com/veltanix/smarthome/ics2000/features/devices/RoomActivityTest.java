/*
 * Opens room screens through the Screens helpers against the fixture gateway, and works each kind
 * of device row. It covers switch, blind, dimmer, Zigbee light, light group, chime, temperature
 * sensor, siren, and the connect row of an unpaired device. Each action is checked on the
 * gateway's state list for that entity, by function index, and where it shows, also on the row the
 * screen redraws. Changes made on the gateway side, through setStates or the devices helper, must
 * reach the rows with no user action. The gateway, devices and hosts fields come from the Screens
 * base class.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.views.ics2000.controls.ActuatorControlView;
import com.veltanix.smarthome.views.ics2000.controls.ConnectDeviceView;
import com.veltanix.smarthome.views.ics2000.controls.DimmerControlView;
import com.veltanix.smarthome.views.ics2000.controls.SirenControlView;
import com.veltanix.smarthome.views.ics2000.controls.SwitchControlView;
import com.veltanix.smarthome.views.ics2000.controls.ZigbeeLightControlView;

import hosts.GatewayStandIn;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A room's devices from the room screen, controlled through their rows, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RoomActivityTest extends Screens {

    /**
     * Index i of the returned list holds the value of the entity's function i.
     */
    private List<Long> states(long id) {
        return gateway.entities.get(id).states;
    }

    private void waitForState(long id, int function, long value) throws Exception {
        // The size check stops get from failing while the list is still short; a wait on function
        // 4, for example, needs at least five entries. The Long at that index is unboxed for the
        // comparison.
        Hosts.waitFor(() -> states(id).size() > function && states(id).get(function) == value);
    }

    @Test
    public void aRoomOpensWithItsDevicesAndTheirStatesAndFollowsTheGateway() throws Exception {
        RoomActivity activity = Screens.openRoom(hosts.login(), hosts.fixture.livingRoom, "Living room");
        assertEquals(7, Screens.list(activity).getAdapter().getCount()); // six devices and the Zigbee footer
        assertTrue(Screens.row(activity, hosts.fixture.lamp) instanceof SwitchControlView);
        assertTrue(Screens.row(activity, hosts.fixture.blind) instanceof ActuatorControlView);
        View dimmer = Screens.row(activity, hosts.fixture.dimmer);
        assertTrue(dimmer instanceof DimmerControlView);
        assertEquals(69, ((SeekBar) dimmer.findViewById(R.id.dimmer_slider)).getProgress()); // level 10 of 15
        View bulb = Screens.row(activity, hosts.fixture.bulb1);
        assertTrue(bulb instanceof ZigbeeLightControlView);
        assertFalse(bulb.findViewById(R.id.on).isSelected());

        // The light is switched on at the wall switch: the gateway tells the app.
        gateway.setStates(hosts.fixture.bulb1, Arrays.asList(1L, 0L, 0L, 1L, 127L));
        // Of the five states set, index 3 holds the on flag and index 4 the level 127, which the
        // slider then shows as 50.
        Hosts.waitFor(() -> Screens.row(activity, hosts.fixture.bulb1).findViewById(R.id.on).isSelected());
        assertEquals(50, ((SeekBar) Screens.row(activity, hosts.fixture.bulb1).findViewById(R.id.dimmer_slider)).getProgress());
    }

    @Test
    public void aSwitchIsTurnedOff() throws Exception {
        RoomActivity activity = Screens.openRoom(hosts.login(), hosts.fixture.livingRoom, "Living room");
        View lamp = Screens.row(activity, hosts.fixture.lamp);
        // The off click must first set the gateway's function 0 to 0, and then the row's own
        // Entity.
        lamp.findViewById(R.id.off).performClick();
        waitForState(hosts.fixture.lamp, 0, 0);
        // The row carries its Entity as its tag, whose state 0 must follow the gateway.
        Hosts.waitFor(() -> ((Entity) lamp.getTag()).getState(0) == 0L);
    }

    @Test
    public void aDimmerAndAZigbeeLightAreDimmed() throws Exception {
        RoomActivity activity = Screens.openRoom(hosts.login(), hosts.fixture.livingRoom, "Living room");
        // drag moves the dimmer's slider to 50.
        Screens.drag(Screens.row(activity, hosts.fixture.dimmer).findViewById(R.id.dimmer_slider), 50);
        waitForState(hosts.fixture.dimmer, 1, 7); // 50 % of 16 levels, sent as 0-15
        // The first dim's task ends on the screen before the next drag, as between a user's two drags.
        Hosts.settle();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.drag(Screens.row(activity, hosts.fixture.bulb2).findViewById(R.id.dimmer_slider), 50);
        // On the Zigbee light the level is function 4, and 50 on the slider arrives there as 127,
        // the reverse of the mapping checked in the first test.
        waitForState(hosts.fixture.bulb2, 4, 127);
        assertEquals(50, ((SeekBar) Screens.row(activity, hosts.fixture.bulb2).findViewById(R.id.dimmer_slider)).getProgress());
    }

    @Test
    public void aLightGroupSwitchesItsLights() throws Exception {
        RoomActivity activity = Screens.openRoom(hosts.login(), hosts.fixture.livingRoom, "Living room");
        // Switching the group on sets function 3 to 1 on the group and on both of its bulbs, which
        // the three waits check in turn.
        Screens.row(activity, hosts.fixture.lights).findViewById(R.id.on).performClick();
        waitForState(hosts.fixture.lights, 3, 1);
        waitForState(hosts.fixture.bulb1, 3, 1);
        waitForState(hosts.fixture.bulb2, 3, 1);
        Hosts.waitFor(() -> Screens.row(activity, hosts.fixture.bulb1).findViewById(R.id.on).isSelected()
                && Screens.row(activity, hosts.fixture.bulb2).findViewById(R.id.on).isSelected());
    }

    @Test
    public void aBlindOpensStopsAndCloses() throws Exception {
        RoomActivity activity = Screens.openRoom(hosts.login(), hosts.fixture.livingRoom, "Living room");
        // Open sets function 0 to 1, stop sets function 1 to 1, and close sets function 0 back to
        // 0.
        Screens.row(activity, hosts.fixture.blind).findViewById(R.id.open).performClick();
        waitForState(hosts.fixture.blind, 0, 1);
        Screens.row(activity, hosts.fixture.blind).findViewById(R.id.stop).performClick();
        waitForState(hosts.fixture.blind, 1, 1);
        Screens.row(activity, hosts.fixture.blind).findViewById(R.id.close).performClick();
        waitForState(hosts.fixture.blind, 0, 0);
    }

    @Test
    public void aChimeRingsAndASensorIsAskedForItsTemperature() throws Exception {
        // The sensor's readings show to developers only.
        RoomActivity activity = Screens.openRoom(Screens.loginAsDeveloper(hosts), hosts.fixture.bedroom, "Bedroom");
        Screens.row(activity, hosts.fixture.chime).findViewById(R.id.on).performClick();
        // The chime's ring shows as function 0 set to 1.
        waitForState(hosts.fixture.chime, 0, 1);

        View sensor = Screens.row(activity, hosts.fixture.sensor);
        // The row shows the reading with two decimals, and the next step puts 2275 into function
        // 4, which must read as 22.75.
        assertEquals("21.50", ((TextView) sensor.findViewById(R.id.temperature_value)).getText().toString());
        devices.measure(hosts.fixture.sensor, 4, 2275);
        // Only the refresh click must bring the new reading onto the row.
        sensor.findViewById(R.id.temperature_refresh_button).performClick();
        waitForState(hosts.fixture.sensor, 4, 2275);
        Hosts.waitFor(() -> "22.75".equals(((TextView) Screens.row(activity, hosts.fixture.sensor)
                .findViewById(R.id.temperature_value)).getText().toString()));
    }

    /** Opens the connect options of the unpaired device's row and presses the option's button. */
    private android.app.Dialog connect(RoomActivity activity, long id, int button) throws Exception {
        // Each fragment is awaited by its tag, because the fragment manager adds it after the
        // click instead of during it.
        Screens.row(activity, id).findViewById(R.id.connect).performClick();
        Hosts.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("CONNECT_OPTION_FRAGMENT") != null);
        DialogFragment options = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CONNECT_OPTION_FRAGMENT");
        options.getDialog().findViewById(button).performClick();
        Hosts.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ConnectDialogFragment") != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ConnectDialogFragment")).getDialog();
    }

    @Test
    public void pairingWithNoDeviceInLearnModeTimesOutWithItsMessage() throws Exception {
        // Unpairing the lamp first makes its row a ConnectDeviceView.
        Screens.unpair(gateway, hosts.fixture.lamp);
        RoomActivity activity = Screens.openRoom(hosts.login(), hosts.fixture.livingRoom, "Living room");
        assertTrue(Screens.row(activity, hosts.fixture.lamp) instanceof ConnectDeviceView);
        connect(activity, hosts.fixture.lamp, R.id.button_1);
        Screens.dialogWith(activity.getString(R.string.connect_could_not_connect), 20);
        // After the failure the row is still a ConnectDeviceView, so a failed pairing leaves the
        // device unpaired.
        assertTrue(Screens.row(activity, hosts.fixture.lamp) instanceof ConnectDeviceView);
    }

    @Test
    public void aPairingIsAbortedAtTheGateway() throws Exception {
        Screens.unpair(gateway, hosts.fixture.chime);
        RoomActivity activity = Screens.openRoom(hosts.login(), hosts.fixture.bedroom, "Bedroom");
        android.app.Dialog progress = connect(activity, hosts.fixture.chime, R.id.button_2); // clone a transmitter
        // Cancel is pressed only once the devices helper reports linking, so it aborts a pairing
        // that is already running.
        Hosts.waitFor(() -> devices.isLinking(hosts.fixture.chime));
        ((AlertDialog) progress).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Both must happen: the linking ends and the progress dialog closes.
        Hosts.waitFor(() -> !devices.isLinking(hosts.fixture.chime) && !progress.isShowing());
        assertTrue(Screens.row(activity, hosts.fixture.chime) instanceof ConnectDeviceView);
    }

    @Test
    public void aPullForcesTheZigbeeLightsToReportAndAnUnpoweredOneShowsOffline() throws Exception {
        RoomActivity activity = Screens.openRoom(hosts.login(), hosts.fixture.livingRoom, "Living room");
        // The state view stays hidden while the bulb is powered, and must show once it is
        // unplugged.
        assertEquals(View.GONE, Screens.row(activity, hosts.fixture.bulb1).findViewById(R.id.state).getVisibility());
        devices.unplug(hosts.fixture.bulb1);
        // What the list's pull-to-refresh calls; a pull while the opening refresh runs is dropped, so pull again.
        Hosts.waitFor(() -> {
            activity.onRefresh();
            // The pulls repeat until the gateway holds 0 in bulb1's function 0.
            return states(hosts.fixture.bulb1).get(0) == 0;
        });
        Hosts.waitFor(() -> Screens.row(activity, hosts.fixture.bulb1).findViewById(R.id.state).getVisibility() == View.VISIBLE);
        // bulb2 stays plugged in, so only the unplugged light is marked.
        assertEquals(View.GONE, Screens.row(activity, hosts.fixture.bulb2).findViewById(R.id.state).getVisibility());
    }

    @Test
    public void aSirenIsArmedAndDisarmedAndRaisesAPanic() throws Exception {
        // A paired 868 MHz siren in the bedroom: disarmed, connected.
        com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString(
                "{\"name\":\"Siren\",\"device\":20,\"info\":[7,3,5,1,0,0,0,0,0,0,0,0,0,0,0,0]}").getAsJsonObject();
        // create returns the new entity, whose id is then used for its states, its room and the
        // row lookup.
        long siren = gateway.create("module", data).id;
        // Function 0 starts at 39, the disarmed value that the off click later returns to.
        gateway.setStates(siren, Arrays.asList(39L, 0L, 0L, 0L, 0L, 1L, 1L));
        // Adding the id to the bedroom's modules array puts the siren in that room, so the room
        // screen lists it.
        gateway.entities.get(hosts.fixture.bedroom).data.getAsJsonArray("modules").add(siren);
        // Security devices in rooms are controlled by developers.
        RoomActivity activity = Screens.openRoom(Screens.loginAsDeveloper(hosts), hosts.fixture.bedroom, "Bedroom");
        View row = Screens.row(activity, siren);
        assertTrue(row instanceof SirenControlView);
        row.findViewById(R.id.on).performClick();
        waitForState(siren, 0, 38); // armed
        Screens.row(activity, siren).findViewById(R.id.off).performClick();
        waitForState(siren, 0, 39); // disarmed
        // button3 raises the panic, which is written to function 1 as 21.
        Screens.row(activity, siren).findViewById(R.id.button3).performClick();
        waitForState(siren, 1, 21); // panic
    }
}
