package com.veltanix.smarthome.ics2000.features.devices.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.calex.smarthome.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeSensor;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.ics2000.features.MainTabbedActivity;
import com.veltanix.smarthome.ics2000.features.devices.RoomActivity;
import com.veltanix.smarthome.ics2000.features.devices.Screens;
import com.veltanix.smarthome.ics2000.features.devices.installation.InstallZigbeeSensorActivity;
import com.veltanix.smarthome.views.ics2000.controls.ConnectDeviceView;
import com.veltanix.smarthome.views.ics2000.controls.SwitchControlView;
import com.veltanix.smarthome.views.ics2000.controls.ZigbeeLightControlView;

import hosts.Fixture;
import hosts.GatewayStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Adding a device to a room from the catalog, pairing it and naming it, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest extends Screens {

    @Test
    public void aSwitchFromTheCatalogIsPairedNamedAndShowsInTheRoom() throws Exception {
        RoomActivity room = Screens.openRoom(hosts.login(), hosts.fixture.bedroom, "Bedroom");
        CatalogActivity catalog = Screens.catalog(room);
        Screens.clickRow(catalog, "Calex");
        String title = catalog.getString(R.string.on_off_switch);
        Screens.clickRow(catalog, title);
        Screens.returnResult(catalog, room);

        // The gateway holds the new module in the room; the user chooses how to connect it.
        Hosts.waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("CONNECT_OPTION_FRAGMENT") != null);
        // Starts from the entity with the highest key. Any entity named like the switch title then
        // replaces it, and if several match, the last one in iteration order is kept.
        GatewayStandIn.Entity module = gateway.entities.lastEntry().getValue();
        for (GatewayStandIn.Entity e : gateway.entities.values()) if (title.equals(e.data.get("name").getAsString())) module = e;
        // A plain substring check on the bedroom's module list as text.
        assertTrue(gateway.entities.get(hosts.fixture.bedroom).data.getAsJsonArray("modules").toString().contains(String.valueOf(module.id)));
        // Before it is paired, the new module's row is a connect row, not a control.
        assertTrue(Screens.row(room, module.id) instanceof ConnectDeviceView);

        devices.inLearnMode(); // the switch is plugged in and learns the first code it hears
        DialogFragment options = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("CONNECT_OPTION_FRAGMENT");
        options.getDialog().findViewById(R.id.button_1).performClick();

        // Linked: the name dialog follows; the name goes to the gateway and the row controls the switch.
        Hosts.waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("NAME_DIALOG") != null
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        // Screens.find walks the dialog's view tree depth first and returns the first EditText.
        Screens.find(name.getWindow().getDecorView(), EditText.class).setText("Desk lamp");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // `module` is reassigned in the loop above, so it is not effectively final. The lambdas
        // below need this copy of its id.
        long id = module.id;
        Hosts.waitFor(() -> "Desk lamp".equals(gateway.entities.get(id).data.get("name").getAsString()));
        JsonObject data = gateway.entities.get(id).data;
        assertEquals(1, data.get("device").getAsInt());
        Hosts.waitFor(() -> Screens.row(room, id) instanceof SwitchControlView);
    }

    @Test
    public void aDeveloperScansForZigbeeDevicesAndAddsTheTickedOnesToTheRoom() throws Exception {
        RoomActivity room = Screens.openRoom(Screens.loginAsDeveloper(hosts), hosts.fixture.bedroom, "Bedroom");
        CatalogActivity catalog = Screens.catalog(room);
        Screens.clickRow(catalog, catalog.getString(R.string.other_brands));
        // Three dimmable lights in pairing mode: short ids 0x1a0b-0x1a0d, Home Automation profile, dimmable light, endpoint 1.
        for (int shortId = 0x0b; shortId <= 0x0d; shortId++) devices.inLearnMode(shortId, 0x1a, 0x04, 0x01, 0x01, 0x01, 0x01, 0);
        // Scanning starts ZigbeeActivity for a result from the catalog, a second level below the
        // room.
        Screens.clickRow(catalog, catalog.getString(R.string.scan_for_devices));

        ZigbeeActivity scan = Screens.startedForResult(catalog, ZigbeeActivity.class);
        // Only 1A0C and 1A0D are ticked, so 1A0B is found but never added.
        Screens.clickRow(scan, "Zigbee 1A0C");
        Screens.clickRow(scan, "Zigbee 1A0D");
        scan.findViewById(R.id.done_button).performClick();
        Hosts.waitFor(scan::isFinishing);
        // Results go back innermost first: from the scan to the catalog, then from the catalog to
        // the room.
        Screens.returnResult(scan, catalog);
        Screens.returnResult(catalog, room);
        Hosts.waitFor(() -> !devices.isOpen());

        JsonArray modules = gateway.entities.get(hosts.fixture.bedroom).data.getAsJsonArray("modules");
        assertEquals(4, modules.size()); // chime, sensor and the two ticked lights
        // Index 2 is the first added light, after the chime and the sensor that were already
        // there.
        GatewayStandIn.Entity light = gateway.entities.get(modules.get(2).getAsLong());
        assertEquals("Zigbee 1A0C", light.data.get("name").getAsString());
        // Traced from the learn mode arguments for shortId 0x0c: 12, 26, 4, 1, 1, 1, 1, 0, and the
        // stored array holds zero in the rest of its 16 entries.
        assertEquals("[12,26,4,1,1,1,1,0,0,0,0,0,0,0,0,0]", light.data.getAsJsonArray("info").toString());
        assertEquals("Zigbee 1A0D", gateway.entities.get(modules.get(3).getAsLong()).data.get("name").getAsString());
        Hosts.waitFor(() -> Screens.list(room).getAdapter().getCount() == 5 // chime, sensor, two lights, footer
                && Screens.row(room, light.id) instanceof ZigbeeLightControlView);
    }

    @Test
    public void aDeveloperJumpsFromTheCatalogToTheSecurityTab() throws Exception {
        RoomActivity room = Screens.openRoom(Screens.loginAsDeveloper(hosts), hosts.fixture.bedroom, "Bedroom");
        CatalogActivity catalog = Screens.catalog(room);
        Screens.clickRow(catalog, "Calex");
        Screens.clickRow(catalog, catalog.getString(R.string.security_system));

        // This is a plain start, not a start for a result, so the test reads it straight from the
        // catalog's shadow and does not open the tabbed screen.
        Intent main = shadowOf(catalog).getNextStartedActivity();
        assertEquals(MainTabbedActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("security", main.getStringExtra(Extras.EXTRA_TAB_TO_OPEN));
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The catalog finishes itself; the room and the catalog are closed by Screens.closeAll
        // after the test.
        assertTrue(catalog.isFinishing());
    }

    @Test
    public void theZigbeeMotionSensorFromTheSensorsCategoryIsInstalledAsAZigbeeSensor() throws Exception {
        // One of the code's two super developers, who see the catalog's Categories tab.
        String superDeveloper = "developer18@mail.example";
        hosts.fixture.cloud.addAccount(superDeveloper, "Developer", Fixture.hash(Fixture.PASSWORD), hosts.fixture.gateway);
        assertEquals(200, Hosts.runLogin(superDeveloper, Account.hash(Fixture.PASSWORD)));
        // The context comes from the application after this login, not from hosts.login().
        RoomActivity room = Screens.openRoom(ApplicationContext.getInstance().smarthome, hosts.fixture.bedroom, "Bedroom");
        CatalogActivity catalog = Screens.catalog(room);
        // The tab count is awaited before tab 1 is selected, because getTabAt(1) gives null while
        // only one tab exists.
        Hosts.waitFor(() -> ((TabLayout) catalog.findViewById(R.id.tabs)).getTabCount() == 2);
        ((TabLayout) catalog.findViewById(R.id.tabs)).getTabAt(1).select(); // Categories
        Screens.clickRow(catalog, "Sensors");
        Screens.clickRow(catalog, "Motion sensors");
        Screens.clickRow(catalog, "Zigbee motion sensor");
        Screens.returnResult(catalog, room);

        // The new module is a Zigbee (multi purpose) sensor and its Zigbee install wizard opens.
        GatewayStandIn.Entity[] module = {null};
        Hosts.waitFor(() -> {
            // Entities without a name are skipped, so get("name") is never called on one that
            // lacks it.
            for (GatewayStandIn.Entity e : gateway.entities.values()) if (e.data.has("name") && "Zigbee motion sensor".equals(e.data.get("name").getAsString())) module[0] = e;
            return module[0] != null;
        });
        // Lets the room finish handling the new module before its device value is read and its
        // next started activity is checked.
        Hosts.settle(); // the room has handled the new module
        assertEquals(37, module[0].data.get("device").getAsInt());
        // Waits until the room has started the wizard for a result, then opens it in the room's
        // place.
        InstallZigbeeSensorActivity wizard = Screens.startedForResult(room, InstallZigbeeSensorActivity.class);
        assertTrue(wizard.getIntent().getSerializableExtra(Extras.EXTRA_DEVICE) instanceof ZigbeeSensor);
        Hosts.waitFor(() -> wizard.getSupportFragmentManager().findFragmentById(R.id.content) instanceof InstallZigbeeSensorActivity.Screen1);
    }
}
