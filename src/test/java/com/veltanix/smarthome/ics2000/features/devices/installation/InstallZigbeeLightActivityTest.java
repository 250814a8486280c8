package com.veltanix.smarthome.ics2000.features.devices.installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.calex.smarthome.R;
import com.google.gson.JsonArray;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.ics2000.features.devices.RoomActivity;
import com.veltanix.smarthome.ics2000.features.devices.Screens;
import com.veltanix.smarthome.views.ics2000.controls.ZigbeeLightControlView;

import hosts.DevicesHost;
import hosts.GatewayStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Zigbee light wizard from an unpaired light's row to its end, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InstallZigbeeLightActivityTest {

    @Rule
    public Hosts hosts = Hosts.seeded();

    @After
    public void close() {
        Screens.closeAll();
    }

    /** Waits for the wizard page of the type and presses its next button. */
    static void next(AppCompatActivity wizard, Class<? extends Fragment> page) throws Exception {
        Hosts.waitFor(() -> page.isInstance(wizard.getSupportFragmentManager().findFragmentById(R.id.content))
                && wizard.getSupportFragmentManager().findFragmentById(R.id.content).isResumed());
        wizard.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.button_next).performClick();
    }

    @Test
    public void anUnpairedLightIsPairedThroughTheWizard() throws Exception {
        DevicesHost devices = DevicesHost.install(hosts.fixture);
        GatewayStandIn gateway = hosts.fixture.gateway;
        JsonArray zeros = new JsonArray();
        for (int i = 0; i < 16; i++) zeros.add(0);
        gateway.entities.get(hosts.fixture.bulb2).data.add("info", zeros);

        RoomActivity room = Screens.openRoom(hosts.login(), hosts.fixture.livingRoom, "Living room");
        Screens.row(room, hosts.fixture.bulb2).findViewById(R.id.connect).performClick();
        InstallZigbeeLightActivity wizard = Screens.startedForResult(room, InstallZigbeeLightActivity.class);
        next(wizard, InstallZigbeeLightActivity.Screen1.class); // placed near the gateway
        // A dimmable light in pairing mode: short id 0x1a09, Home Automation profile, dimmable light, functions 1-4.
        devices.inLearnMode(0x09, 0x1a, 0x04, 0x01, 0x01, 0x01, 0, 0, 0, 0, 0, 0, 0x0f, 0);
        next(wizard, InstallZigbeeLightActivity.Screen2.class); // switched on in connect mode

        next(wizard, InstallZigbeeLightActivity.Screen4A.class); // connected
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(wizard).getResultCode());
        assertEquals(0x1a09 & 0xff, gateway.entities.get(hosts.fixture.bulb2).data.getAsJsonArray("info").get(0).getAsInt());
        Screens.returnResult(wizard, room);
        Hosts.waitFor(() -> Screens.row(room, hosts.fixture.bulb2) instanceof ZigbeeLightControlView);
    }
}
