package com.veltanix.smarthome.ics2000.features.devices.installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.ics2000.features.devices.RoomActivity;
import com.veltanix.smarthome.ics2000.features.devices.Screens;
import com.veltanix.smarthome.ics2000.features.devices.catalog.CatalogActivity;
import com.veltanix.smarthome.views.ics2000.controls.ZigbeeSensorView;

import hosts.DevicesHost;
import hosts.GatewayStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Zigbee sensor from the catalog through its wizard: paired, named, and a notification rule made. */
@RunWith(RobolectricTestRunner.class)
public class InstallZigbeeSensorActivityTest {

    @Rule
    public Hosts hosts = Hosts.seeded();

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void aSensorFromTheCatalogIsPairedNamedAndGetsANotificationRule() throws Exception {
        DevicesHost devices = DevicesHost.install(hosts.fixture);
        GatewayStandIn gateway = hosts.fixture.gateway;
        RoomActivity room = Screens.openRoom(hosts.login(), hosts.fixture.bedroom, "Bedroom");
        room.findViewById(R.id.action_button).performClick();
        CatalogActivity catalog = Screens.startedForResult(room, CatalogActivity.class);
        Screens.clickRow(catalog, "Trust Smart Home");
        Screens.clickRow(catalog, catalog.getString(R.string.zigbee_line));
        Hosts.waitFor(() -> catalog.findViewById(R.id.button_continue) != null);
        catalog.findViewById(R.id.button_continue).performClick();
        Screens.clickRow(catalog, catalog.getString(R.string.zigbee_motion_sensor));
        Screens.returnResult(catalog, room);

        InstallZigbeeSensorActivity wizard = Screens.startedForResult(room, InstallZigbeeSensorActivity.class);
        InstallZigbeeLightActivityTest.next(wizard, InstallZigbeeSensorActivity.Screen1.class); // placed
        // A motion sensor in pairing mode: short id 0x1a0a, Home Automation profile, IAS zone, motion.
        devices.inLearnMode(0x0a, 0x1a, 0x04, 0x01, 0x02, 0x04, 0, 0, 0, 0, 0, 0, 0x7d, 0x04, 0x0d, 0);
        InstallZigbeeLightActivityTest.next(wizard, InstallZigbeeSensorActivity.Screen2.class); // switched on

        Hosts.waitFor(() -> wizard.getSupportFragmentManager().findFragmentById(R.id.content) instanceof InstallZigbeeSensorActivity.Screen4B);
        ((EditText) wizard.findViewById(R.id.device_name)).setText("Hall");
        InstallZigbeeLightActivityTest.next(wizard, InstallZigbeeSensorActivity.Screen4B.class); // renamed
        InstallZigbeeLightActivityTest.next(wizard, InstallZigbeeSensorActivity.Screen5.class); // wants a notification
        InstallZigbeeLightActivityTest.next(wizard, InstallZigbeeSensorActivity.Screen6.class); // title and message as offered
        InstallZigbeeLightActivityTest.next(wizard, InstallZigbeeSensorActivity.Screen7.class); // rule made
        Screens.returnResult(wizard, room);

        GatewayStandIn.Entity sensor = null, rule = null;
        for (GatewayStandIn.Entity e : gateway.entities.values()) {
            if ("Hall".equals(e.data.has("name") ? e.data.get("name").getAsString() : null)) sensor = e;
            if ("scenario".equals(e.kind)) rule = e;
        }
        assertEquals(0x0a, sensor.data.getAsJsonArray("info").get(0).getAsInt());
        assertTrue(gateway.entities.get(hosts.fixture.bedroom).data.getAsJsonArray("modules").toString().contains(String.valueOf(sensor.id)));
        assertTrue(rule.data.toString(), rule.data.toString().contains(String.valueOf(sensor.id)));
        long id = sensor.id;
        Hosts.waitFor(() -> Screens.row(room, id) instanceof ZigbeeSensorView);
    }
}
