package com.veltanix.smarthome.ics2000.features.devices.installation;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.calex.smarthome.R;
import com.google.gson.JsonParser;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.ics2000.features.devices.RoomActivity;
import com.veltanix.smarthome.ics2000.features.devices.Screens;
import com.veltanix.smarthome.ics2000.features.devices.catalog.CatalogActivity;
import com.veltanix.smarthome.views.ics2000.controls.ConnectDeviceView;

import hosts.DevicesHost;
import hosts.GatewayStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Zigbee remote, smoke and water wizards run to their end against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InstallZigbeeWizardsTest {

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

    /** An unpaired module of the type in the bedroom, as the gateway holds it before pairing. */
    private long unpaired(String name, int type) {
        long id = gateway.create("module", JsonParser.parseString("{\"name\":\"" + name + "\",\"device\":" + type
                + ",\"info\":[0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0]}").getAsJsonObject()).id;
        gateway.entities.get(hosts.fixture.bedroom).data.getAsJsonArray("modules").add(id);
        return id;
    }

    private static boolean paired(GatewayStandIn gateway, long id) {
        return gateway.entities.get(id).data.getAsJsonArray("info").get(2).getAsInt() != 0;
    }

    @Test
    public void aRemoteAndASmokeDetectorArePairedFromTheirRows() throws Exception {
        long remote = unpaired("Remote", 39), smoke = unpaired("Smoke", 43);
        RoomActivity room = Screens.openRoom(hosts.login(), hosts.fixture.bedroom, "Bedroom");

        Screens.row(room, remote).findViewById(R.id.connect).performClick();
        InstallZigbeeRemoteActivity remoteWizard = Screens.startedForResult(room, InstallZigbeeRemoteActivity.class);
        InstallZigbeeLightActivityTest.next(remoteWizard, InstallZigbeeRemoteActivity.Screen1.class);
        InstallZigbeeLightActivityTest.next(remoteWizard, InstallZigbeeRemoteActivity.Screen2.class);
        // A Light Link remote (non-colour controller) in pairing mode.
        devices.inLearnMode(0x0c, 0x1a, 0x5e, 0xc0, 0x20, 0x08);
        InstallZigbeeLightActivityTest.next(remoteWizard, InstallZigbeeRemoteActivity.Screen3.class);
        InstallZigbeeLightActivityTest.next(remoteWizard, InstallZigbeeRemoteActivity.Screen5A.class);
        Screens.returnResult(remoteWizard, room);
        assertTrue(paired(gateway, remote));

        Screens.row(room, smoke).findViewById(R.id.connect).performClick();
        InstallZigbeeSmokeSensorActivity smokeWizard = Screens.startedForResult(room, InstallZigbeeSmokeSensorActivity.class);
        InstallZigbeeLightActivityTest.next(smokeWizard, InstallZigbeeSmokeSensorActivity.Screen1.class);
        InstallZigbeeLightActivityTest.next(smokeWizard, InstallZigbeeSmokeSensorActivity.Screen2.class);
        // A smoke detector (IAS zone, fire) in pairing mode.
        devices.inLearnMode(0x0d, 0x1a, 0x04, 0x01, 0x02, 0x04, 0, 0, 0, 0, 0, 0, 0x7d, 0, 0x28, 0);
        InstallZigbeeLightActivityTest.next(smokeWizard, InstallZigbeeSmokeSensorActivity.Screen3.class);
        InstallZigbeeLightActivityTest.next(smokeWizard, InstallZigbeeSmokeSensorActivity.Screen5A.class);
        Screens.returnResult(smokeWizard, room);
        assertTrue(paired(gateway, smoke));
        Hosts.waitFor(() -> !(Screens.row(room, smoke) instanceof ConnectDeviceView));
    }

    @Test
    public void aWaterDetectorFromTheCatalogIsPairedNamedAndGetsANotificationRule() throws Exception {
        RoomActivity room = Screens.openRoom(hosts.login(), hosts.fixture.bedroom, "Bedroom");
        room.findViewById(R.id.action_button).performClick();
        CatalogActivity catalog = Screens.startedForResult(room, CatalogActivity.class);
        Screens.clickRow(catalog, "Trust Smart Home");
        Screens.clickRow(catalog, catalog.getString(R.string.zigbee_line));
        Hosts.waitFor(() -> catalog.findViewById(R.id.button_continue) != null);
        catalog.findViewById(R.id.button_continue).performClick();
        Screens.clickRow(catalog, catalog.getString(R.string.zigbee_water_leakage_detector));
        Screens.returnResult(catalog, room);

        InstallZigbeeWaterSensorActivity wizard = Screens.startedForResult(room, InstallZigbeeWaterSensorActivity.class);
        InstallZigbeeLightActivityTest.next(wizard, InstallZigbeeWaterSensorActivity.Screen1.class);
        InstallZigbeeLightActivityTest.next(wizard, InstallZigbeeWaterSensorActivity.Screen2.class);
        // A water leakage detector (IAS zone, water) in pairing mode.
        devices.inLearnMode(0x0e, 0x1a, 0x04, 0x01, 0x02, 0x04, 0, 0, 0, 0, 0, 0, 0x7d, 0, 0x2a, 0);
        InstallZigbeeLightActivityTest.next(wizard, InstallZigbeeWaterSensorActivity.Screen3.class);
        Hosts.waitFor(() -> wizard.getSupportFragmentManager().findFragmentById(R.id.content) instanceof InstallZigbeeWaterSensorActivity.Screen5B);
        ((EditText) wizard.findViewById(R.id.device_name)).setText("Cellar");
        InstallZigbeeLightActivityTest.next(wizard, InstallZigbeeWaterSensorActivity.Screen5B.class);
        InstallZigbeeLightActivityTest.next(wizard, InstallZigbeeWaterSensorActivity.Screen6.class);
        InstallZigbeeLightActivityTest.next(wizard, InstallZigbeeWaterSensorActivity.Screen7.class);
        InstallZigbeeLightActivityTest.next(wizard, InstallZigbeeWaterSensorActivity.Screen8.class);
        Screens.returnResult(wizard, room);

        GatewayStandIn.Entity sensor = gateway.entities.get(gateway.entities.get(hosts.fixture.bedroom).data.getAsJsonArray("modules").get(2).getAsLong());
        assertTrue(sensor.data.toString(), sensor.data.get("name").getAsString().equals("Cellar") && paired(gateway, sensor.id));
        boolean rule = false;
        for (GatewayStandIn.Entity e : gateway.entities.values()) rule |= "scenario".equals(e.kind) && e.data.toString().contains(String.valueOf(sensor.id));
        assertTrue(rule);
    }
}
