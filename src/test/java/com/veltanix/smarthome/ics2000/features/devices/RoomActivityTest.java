package com.veltanix.smarthome.ics2000.features.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.views.ics2000.controls.ActuatorControlView;
import com.veltanix.smarthome.views.ics2000.controls.DimmerControlView;
import com.veltanix.smarthome.views.ics2000.controls.SwitchControlView;
import com.veltanix.smarthome.views.ics2000.controls.ZigbeeLightControlView;

import hosts.DevicesHost;
import hosts.GatewayStandIn;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A room's devices from the room screen, controlled through their rows, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RoomActivityTest {

    @Rule
    public Hosts hosts = Hosts.seeded();
    private DevicesHost devices;
    private GatewayStandIn gateway;

    @Before
    public void install() {
        devices = DevicesHost.install(hosts.fixture);
        gateway = hosts.fixture.gateway;
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    /** Opens the room as the rooms screen does and waits for its devices. */
    static RoomActivity open(SmartHomeContext context, long room, String name) throws Exception {
        Intent intent = new Intent().putExtra(Extras.EXTRA_HOME_ID, context.home.id)
                .putExtra(Extras.EXTRA_AREA_ID, room).putExtra(Extras.EXTRA_NAME, name);
        RoomActivity activity = Screens.start(RoomActivity.class, intent);
        // The gateway answers on the LAN, so its events reach the room.
        Hosts.waitFor(() -> context.gateway.isAccessibleByLAN() && list(activity) != null && list(activity).getAdapter() != null
                && list(activity).getAdapter().getCount() > 0);
        return activity;
    }

    static ListView list(RoomActivity activity) {
        return activity.findViewById(android.R.id.list);
    }

    /** The row that shows the entity. */
    static View row(RoomActivity activity, long id) {
        ListView list = list(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Entity && ((Entity) item).id == id) return Screens.row(list, i);
        }
        throw new AssertionError("no row for " + id);
    }

    /** Drags the slider to progress as a finger does. */
    static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    private List<Long> states(long id) {
        return gateway.entities.get(id).states;
    }

    private void waitForState(long id, int function, long value) throws Exception {
        Hosts.waitFor(() -> states(id).size() > function && states(id).get(function) == value);
    }

    @Test
    public void aRoomOpensWithItsDevicesAndTheirStatesAndFollowsTheGateway() throws Exception {
        RoomActivity activity = open(hosts.login(), hosts.fixture.livingRoom, "Living room");
        assertEquals(7, list(activity).getAdapter().getCount()); // six devices and the Zigbee footer
        assertTrue(row(activity, hosts.fixture.lamp) instanceof SwitchControlView);
        assertTrue(row(activity, hosts.fixture.blind) instanceof ActuatorControlView);
        View dimmer = row(activity, hosts.fixture.dimmer);
        assertTrue(dimmer instanceof DimmerControlView);
        assertEquals(69, ((SeekBar) dimmer.findViewById(R.id.dimmer_slider)).getProgress()); // level 10 of 15
        View bulb = row(activity, hosts.fixture.bulb1);
        assertTrue(bulb instanceof ZigbeeLightControlView);
        assertFalse(bulb.findViewById(R.id.on).isSelected());

        // The light is switched on at the wall switch: the gateway tells the app.
        gateway.setStates(hosts.fixture.bulb1, Arrays.asList(1L, 0L, 0L, 1L, 127L));
        Hosts.waitFor(() -> row(activity, hosts.fixture.bulb1).findViewById(R.id.on).isSelected());
        assertEquals(50, ((SeekBar) row(activity, hosts.fixture.bulb1).findViewById(R.id.dimmer_slider)).getProgress());
    }

    @Test
    public void aSwitchIsTurnedOff() throws Exception {
        RoomActivity activity = open(hosts.login(), hosts.fixture.livingRoom, "Living room");
        View lamp = row(activity, hosts.fixture.lamp);
        lamp.findViewById(R.id.off).performClick();
        waitForState(hosts.fixture.lamp, 0, 0);
        Hosts.waitFor(() -> ((Entity) lamp.getTag()).getState(0) == 0L);
    }

    @Test
    public void aDimmerAndAZigbeeLightAreDimmed() throws Exception {
        RoomActivity activity = open(hosts.login(), hosts.fixture.livingRoom, "Living room");
        drag(row(activity, hosts.fixture.dimmer).findViewById(R.id.dimmer_slider), 50);
        waitForState(hosts.fixture.dimmer, 1, 7); // 50 % of 16 levels, sent as 0-15
        drag(row(activity, hosts.fixture.bulb2).findViewById(R.id.dimmer_slider), 50);
        waitForState(hosts.fixture.bulb2, 4, 127);
        assertEquals(50, ((SeekBar) row(activity, hosts.fixture.bulb2).findViewById(R.id.dimmer_slider)).getProgress());
    }

    @Test
    public void aLightGroupSwitchesItsLights() throws Exception {
        RoomActivity activity = open(hosts.login(), hosts.fixture.livingRoom, "Living room");
        row(activity, hosts.fixture.lights).findViewById(R.id.on).performClick();
        waitForState(hosts.fixture.lights, 3, 1);
        waitForState(hosts.fixture.bulb1, 3, 1);
        waitForState(hosts.fixture.bulb2, 3, 1);
        Hosts.waitFor(() -> row(activity, hosts.fixture.bulb1).findViewById(R.id.on).isSelected()
                && row(activity, hosts.fixture.bulb2).findViewById(R.id.on).isSelected());
    }

    @Test
    public void aBlindOpensStopsAndCloses() throws Exception {
        RoomActivity activity = open(hosts.login(), hosts.fixture.livingRoom, "Living room");
        row(activity, hosts.fixture.blind).findViewById(R.id.open).performClick();
        waitForState(hosts.fixture.blind, 0, 1);
        row(activity, hosts.fixture.blind).findViewById(R.id.stop).performClick();
        waitForState(hosts.fixture.blind, 1, 1);
        row(activity, hosts.fixture.blind).findViewById(R.id.close).performClick();
        waitForState(hosts.fixture.blind, 0, 0);
    }

    @Test
    public void aChimeRingsAndASensorIsAskedForItsTemperature() throws Exception {
        // The sensor's readings show to developers only.
        RoomActivity activity = open(Screens.loginAsDeveloper(hosts), hosts.fixture.bedroom, "Bedroom");
        row(activity, hosts.fixture.chime).findViewById(R.id.on).performClick();
        waitForState(hosts.fixture.chime, 0, 1);

        View sensor = row(activity, hosts.fixture.sensor);
        assertEquals("21.50", ((TextView) sensor.findViewById(R.id.temperature_value)).getText().toString());
        devices.measure(hosts.fixture.sensor, 4, 2275);
        sensor.findViewById(R.id.temperature_refresh_button).performClick();
        waitForState(hosts.fixture.sensor, 4, 2275);
        Hosts.waitFor(() -> "22.75".equals(((TextView) row(activity, hosts.fixture.sensor)
                .findViewById(R.id.temperature_value)).getText().toString()));
    }
}
