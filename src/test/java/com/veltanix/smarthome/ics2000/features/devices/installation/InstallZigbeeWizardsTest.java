package com.veltanix.smarthome.ics2000.features.devices.installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.calex.smarthome.R;
import com.google.gson.JsonParser;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.ics2000.features.devices.RoomActivity;
import com.veltanix.smarthome.ics2000.features.devices.Screens;
import com.veltanix.smarthome.ics2000.features.devices.catalog.CatalogActivity;
import com.veltanix.smarthome.views.ics2000.controls.ConnectDeviceView;
import com.veltanix.smarthome.views.ics2000.controls.ZigbeeLightControlView;
import com.veltanix.smarthome.views.ics2000.controls.ZigbeeSensorView;

import hosts.GatewayStandIn;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Zigbee install wizards (light, sensor, remote, smoke, water) run to their end against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InstallZigbeeWizardsTest extends Screens {

    /** An unpaired module of the type in the bedroom, as the gateway holds it before pairing. */
    private long unpaired(String name, int type) {
        // Adding the id to the bedroom's modules is what puts the module's row, with its connect
        // button, on the bedroom screen.
        long id = gateway.create("module", JsonParser.parseString("{\"name\":\"" + name + "\",\"device\":" + type + "}").getAsJsonObject()).id;
        Screens.unpair(gateway, id);
        gateway.entities.get(hosts.fixture.bedroom).data.getAsJsonArray("modules").add(id);
        return id;
    }

    private static boolean paired(GatewayStandIn gateway, long id) {
        // A non-zero third entry of the module's info array is what these tests count as paired.
        return gateway.entities.get(id).data.getAsJsonArray("info").get(2).getAsInt() != 0;
    }

    /** Waits for the wizard page of the type and presses its next button. */
    static void next(AppCompatActivity wizard, Class<? extends Fragment> page) throws Exception {
        // Both the page's type and its resumed state are awaited, so the click lands on the named
        // page and not on one still being shown or replaced.
        Hosts.waitFor(() -> page.isInstance(wizard.getSupportFragmentManager().findFragmentById(R.id.content))
                && wizard.getSupportFragmentManager().findFragmentById(R.id.content).isResumed());
        wizard.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.button_next).performClick();
    }

    @Test
    public void anUnpairedLightIsPairedThroughTheWizard() throws Exception {
        // Unpairing bulb 2 first gives its living-room row the connect button.
        Screens.unpair(gateway, hosts.fixture.bulb2);

        RoomActivity room = Screens.openRoom(hosts.login(), hosts.fixture.livingRoom, "Living room");
        Screens.row(room, hosts.fixture.bulb2).findViewById(R.id.connect).performClick();
        InstallZigbeeLightActivity wizard = Screens.startedForResult(room, InstallZigbeeLightActivity.class);
        next(wizard, InstallZigbeeLightActivity.Screen1.class); // placed near the gateway
        // A dimmable light in pairing mode: short id 0x1a09, Home Automation profile, dimmable light, functions 1-4.
        devices.inLearnMode(0x09, 0x1a, 0x04, 0x01, 0x01, 0x01, 0, 0, 0, 0, 0, 0, 0x0f, 0);
        next(wizard, InstallZigbeeLightActivity.Screen2.class); // switched on in connect mode

        // No press is made between Screen2 and Screen4A; the wizard moves there by itself.
        next(wizard, InstallZigbeeLightActivity.Screen4A.class); // connected
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        // The first info entry must hold the low byte of the short id: 0x1a09 & 0xff is 0x09, that
        // is 9.
        assertEquals(0x1a09 & 0xff, gateway.entities.get(hosts.fixture.bulb2).data.getAsJsonArray("info").get(0).getAsInt());
        Screens.returnResult(wizard, room);
        Hosts.waitFor(() -> Screens.row(room, hosts.fixture.bulb2) instanceof ZigbeeLightControlView);
    }

    @Test
    public void aSensorFromTheCatalogIsPairedNamedAndGetsANotificationRule() throws Exception {
        RoomActivity room = Screens.openRoom(hosts.login(), hosts.fixture.bedroom, "Bedroom");
        CatalogActivity catalog = Screens.zigbeeCatalog(room);
        Screens.clickRow(catalog, catalog.getString(R.string.zigbee_motion_sensor));
        // The catalog's result is returned before the wizard is fetched, because the room starts
        // the sensor wizard only after it gets that result.
        Screens.returnResult(catalog, room);

        InstallZigbeeSensorActivity wizard = Screens.startedForResult(room, InstallZigbeeSensorActivity.class);
        next(wizard, InstallZigbeeSensorActivity.Screen1.class); // placed
        // A motion sensor in pairing mode: short id 0x1a0a, Home Automation profile, IAS zone, motion.
        devices.inLearnMode(0x0a, 0x1a, 0x04, 0x01, 0x02, 0x04, 0, 0, 0, 0, 0, 0, 0x7d, 0x04, 0x0d, 0);
        next(wizard, InstallZigbeeSensorActivity.Screen2.class); // switched on

        // After pairing, the wizard reaches the naming page Screen4B without a press, so the test
        // waits for it before typing the name.
        Hosts.waitFor(() -> wizard.getSupportFragmentManager().findFragmentById(R.id.content) instanceof InstallZigbeeSensorActivity.Screen4B);
        ((EditText) wizard.findViewById(R.id.device_name)).setText("Hall");
        next(wizard, InstallZigbeeSensorActivity.Screen4B.class); // renamed
        next(wizard, InstallZigbeeSensorActivity.Screen5.class); // wants a notification
        next(wizard, InstallZigbeeSensorActivity.Screen6.class); // title and message as offered
        next(wizard, InstallZigbeeSensorActivity.Screen7.class); // rule made
        Screens.returnResult(wizard, room);

        // Scans every entity for the one named Hall and for a scenario; should there be several
        // scenarios, the last in the map's order is kept.
        GatewayStandIn.Entity sensor = null, rule = null;
        for (GatewayStandIn.Entity e : gateway.entities.values()) {
            if ("Hall".equals(e.data.has("name") ? e.data.get("name").getAsString() : null)) sensor = e;
            if ("scenario".equals(e.kind)) rule = e;
        }
        // 0x0a is the low byte of the short id 0x1a0a the sensor was given.
        assertEquals(0x0a, sensor.data.getAsJsonArray("info").get(0).getAsInt());
        assertTrue(gateway.entities.get(hosts.fixture.bedroom).data.getAsJsonArray("modules").toString().contains(String.valueOf(sensor.id)));
        assertTrue(rule.data.toString(), rule.data.toString().contains(String.valueOf(sensor.id)));
        // sensor is reassigned in the loop, so its id is copied to a local the lambda can capture.
        long id = sensor.id;
        Hosts.waitFor(() -> Screens.row(room, id) instanceof ZigbeeSensorView);
    }

    @Test
    public void aRemoteAndASmokeDetectorArePairedFromTheirRows() throws Exception {
        // Both modules are added to the bedroom unpaired, so each row offers connect.
        long remote = unpaired("Remote", 39), smoke = unpaired("Smoke", 43);
        RoomActivity room = Screens.openRoom(hosts.login(), hosts.fixture.bedroom, "Bedroom");

        Screens.row(room, remote).findViewById(R.id.connect).performClick();
        InstallZigbeeRemoteActivity remoteWizard = Screens.startedForResult(room, InstallZigbeeRemoteActivity.class);
        next(remoteWizard, InstallZigbeeRemoteActivity.Screen1.class);
        next(remoteWizard, InstallZigbeeRemoteActivity.Screen2.class);
        // A Light Link remote (non-colour controller) in pairing mode.
        devices.inLearnMode(0x0c, 0x1a, 0x5e, 0xc0, 0x20, 0x08);
        // Unlike the light and the sensor, the remote and smoke wizards are pressed through
        // Screen3 before landing on Screen5A.
        next(remoteWizard, InstallZigbeeRemoteActivity.Screen3.class);
        next(remoteWizard, InstallZigbeeRemoteActivity.Screen5A.class);
        Screens.returnResult(remoteWizard, room);
        assertTrue(paired(gateway, remote));

        Screens.row(room, smoke).findViewById(R.id.connect).performClick();
        InstallZigbeeSmokeSensorActivity smokeWizard = Screens.startedForResult(room, InstallZigbeeSmokeSensorActivity.class);
        next(smokeWizard, InstallZigbeeSmokeSensorActivity.Screen1.class);
        next(smokeWizard, InstallZigbeeSmokeSensorActivity.Screen2.class);
        // A smoke detector (IAS zone, fire) in pairing mode.
        devices.inLearnMode(0x0d, 0x1a, 0x04, 0x01, 0x02, 0x04, 0, 0, 0, 0, 0, 0, 0x7d, 0, 0x28, 0);
        next(smokeWizard, InstallZigbeeSmokeSensorActivity.Screen3.class);
        next(smokeWizard, InstallZigbeeSmokeSensorActivity.Screen5A.class);
        Screens.returnResult(smokeWizard, room);
        assertTrue(paired(gateway, smoke));
        // Once the result is back, the smoke row must stop being a ConnectDeviceView.
        Hosts.waitFor(() -> !(Screens.row(room, smoke) instanceof ConnectDeviceView));
    }

    @Test
    public void aSmokeDetectorThatConnectsWhileTheAppIsAwayShowsConnectedOnReturn() throws Exception {
        long smoke = unpaired("Smoke", 43);
        RoomActivity room = Screens.openRoom(hosts.login(), hosts.fixture.bedroom, "Bedroom");
        Screens.row(room, smoke).findViewById(R.id.connect).performClick();
        // The start is awaited with peek, which leaves it in place for the get that follows.
        Hosts.waitFor(() -> shadowOf(room).peekNextStartedActivityForResult() != null);
        Intent start = shadowOf(room).getNextStartedActivityForResult().intent;
        // The wizard is built with Robolectric directly so the test owns its controller and can
        // drive the lifecycle step by step.
        ActivityController<InstallZigbeeSmokeSensorActivity> controller = Robolectric.buildActivity(InstallZigbeeSmokeSensorActivity.class, start).setup();
        InstallZigbeeSmokeSensorActivity wizard = controller.get();
        try {
            next(wizard, InstallZigbeeSmokeSensorActivity.Screen1.class);
            next(wizard, InstallZigbeeSmokeSensorActivity.Screen2.class);
            // A smoke detector (IAS zone, fire) in pairing mode.
            devices.inLearnMode(0x0d, 0x1a, 0x04, 0x01, 0x02, 0x04, 0, 0, 0, 0, 0, 0, 0x7d, 0, 0x28, 0);
            next(wizard, InstallZigbeeSmokeSensorActivity.Screen3.class);
            // After Screen3 the wizard sits on Screen4, the page the user leaves from below.
            assertTrue(wizard.getSupportFragmentManager().findFragmentById(R.id.content) instanceof InstallZigbeeSmokeSensorActivity.Screen4);

            // The user leaves the app on the connecting screen; the detector connects meanwhile.
            controller.pause().stop().saveInstanceState(new Bundle());
            Hosts.waitFor(() -> paired(gateway, smoke));
            // get throws a TimeoutException if the empty task has not run within 30 seconds.
            wizard.executor.submit(() -> { }).get(30, TimeUnit.SECONDS); // the connect task has ended
            shadowOf(Looper.getMainLooper()).idle(); // and its result reached the wizard

            controller.restart().resume().postResume(); // back in the app
            next(wizard, InstallZigbeeSmokeSensorActivity.Screen5A.class); // connected
            assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        } finally {
            // The wizard is torn down even when an assertion fails, unless it has already been
            // destroyed.
            if (!wizard.isDestroyed()) controller.pause().stop().destroy();
        }
    }

    @Test
    public void aWaterDetectorFromTheCatalogIsPairedNamedAndGetsANotificationRule() throws Exception {
        RoomActivity room = Screens.openRoom(hosts.login(), hosts.fixture.bedroom, "Bedroom");
        CatalogActivity catalog = Screens.zigbeeCatalog(room);
        Screens.clickRow(catalog, catalog.getString(R.string.zigbee_water_leakage_detector));
        Screens.returnResult(catalog, room);

        InstallZigbeeWaterSensorActivity wizard = Screens.startedForResult(room, InstallZigbeeWaterSensorActivity.class);
        next(wizard, InstallZigbeeWaterSensorActivity.Screen1.class);
        next(wizard, InstallZigbeeWaterSensorActivity.Screen2.class);
        // A water leakage detector (IAS zone, water) in pairing mode.
        devices.inLearnMode(0x0e, 0x1a, 0x04, 0x01, 0x02, 0x04, 0, 0, 0, 0, 0, 0, 0x7d, 0, 0x2a, 0);
        next(wizard, InstallZigbeeWaterSensorActivity.Screen3.class);
        // As with the motion sensor, the naming page Screen5B comes up without a press.
        Hosts.waitFor(() -> wizard.getSupportFragmentManager().findFragmentById(R.id.content) instanceof InstallZigbeeWaterSensorActivity.Screen5B);
        ((EditText) wizard.findViewById(R.id.device_name)).setText("Cellar");
        next(wizard, InstallZigbeeWaterSensorActivity.Screen5B.class);
        next(wizard, InstallZigbeeWaterSensorActivity.Screen6.class);
        next(wizard, InstallZigbeeWaterSensorActivity.Screen7.class);
        next(wizard, InstallZigbeeWaterSensorActivity.Screen8.class);
        Screens.returnResult(wizard, room);

        // The new detector is read from the bedroom's modules at index 2, after the chime and
        // sensor the bedroom starts with.
        GatewayStandIn.Entity sensor = gateway.entities.get(gateway.entities.get(hosts.fixture.bedroom).data.getAsJsonArray("modules").get(2).getAsLong());
        assertTrue(sensor.data.toString(), sensor.data.get("name").getAsString().equals("Cellar") && paired(gateway, sensor.id));
        boolean rule = false;
        // rule becomes true if any scenario's JSON mentions the detector's id.
        for (GatewayStandIn.Entity e : gateway.entities.values()) rule |= "scenario".equals(e.kind) && e.data.toString().contains(String.valueOf(sensor.id));
        assertTrue(rule);
    }
}
