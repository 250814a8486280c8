package com.veltanix.smarthome.ics2000.features.devices.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.calex.smarthome.R;
import com.google.gson.JsonParser;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.ics2000.features.devices.RenameActivity;
import com.veltanix.smarthome.ics2000.features.devices.RoomActivity;
import com.veltanix.smarthome.ics2000.features.devices.RoomEditActivity;
import com.veltanix.smarthome.ics2000.features.devices.Screens;
import com.veltanix.smarthome.ics2000.features.devices.catalog.CatalogActivity;
import com.veltanix.smarthome.views.ics2000.controls.ZigbeeLightControlView;

import hosts.GatewayStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Zigbee light groups made and changed on the group screen, stored by the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ZigbeeGroupActivityTest extends Screens {

    /**
     * The light's groups array as JSON text, so callers can test it for a group id or compare it
     * with "[]".
     */
    private String groupsOf(long light) {
        return gateway.entities.get(light).data.getAsJsonArray("groups").toString();
    }

    private static RoomEditActivity editRoom(RoomActivity room) throws Exception {
        room.findViewById(R.id.edit_button).performClick();
        return Screens.startedForResult(room, RoomEditActivity.class);
    }

    /** Opens the living room's light group from its row on the room's edit screen. */
    private static ZigbeeGroupActivity editLights(RoomEditActivity edit) throws Exception {
        // Position 5 is where the light group sits in the living room's edit list for this
        // fixture; a change to that list's order needs this index changed.
        Screens.row((ListView) edit.findViewById(R.id.list), 5).findViewById(R.id.edit).performClick();
        return Screens.startedForResult(edit, ZigbeeGroupActivity.class);
    }

    @Test
    public void aLightGroupIsCreatedFromTheCatalogAndRenamed() throws Exception {
        RoomActivity room = Screens.openRoom(hosts.login(), hosts.fixture.bedroom, "Bedroom");
        CatalogActivity catalog = Screens.zigbeeCatalog(room);
        Screens.clickRow(catalog, catalog.getString(R.string.zigbee_group));

        ZigbeeGroupActivity groupScreen = Screens.startedForResult(catalog, ZigbeeGroupActivity.class);
        Screens.clickRow(groupScreen, "Bulb 1");
        Screens.clickRow(groupScreen, "Bulb 2");
        groupScreen.findViewById(R.id.done_button).performClick();

        // Done on the group screen forwards to the rename screen instead of returning, so the
        // rename result has to travel back through the catalog and then the room.
        RenameActivity rename = Screens.startedForwarding(groupScreen, RenameActivity.class);
        Hosts.waitFor(() -> rename.findViewById(R.id.name) != null);
        ((EditText) rename.findViewById(R.id.name)).setText("Night lights");
        rename.findViewById(R.id.button_next).performClick();
        Hosts.waitFor(rename::isFinishing);
        Screens.returnResult(rename, catalog);
        Screens.returnResult(catalog, room);

        // The new group is taken as the entity with the highest key in entities.
        GatewayStandIn.Entity group = gateway.entities.lastEntry().getValue();
        assertEquals("Night lights", group.data.get("name").getAsString());
        // Gson's JsonArray equality follows element order, so the modules must be bulb 1 then bulb
        // 2.
        assertEquals(JsonParser.parseString("[" + hosts.fixture.bulb1 + "," + hosts.fixture.bulb2 + "]"), group.data.getAsJsonArray("modules"));
        assertTrue(groupsOf(hosts.fixture.bulb2).contains(String.valueOf(group.id)));
        assertTrue(gateway.entities.get(hosts.fixture.bedroom).data.getAsJsonArray("modules").toString().contains(String.valueOf(group.id)));
        Hosts.waitFor(() -> Screens.list(room).getAdapter().getCount() == 4 // chime, sensor, group, footer
                && Screens.row(room, group.id) instanceof ZigbeeLightControlView
                && "Night lights".equals(((Entity) Screens.row(room, group.id).getTag()).getName()));
    }

    @Test
    public void aLightGroupShowsItsMembersAndALightLeavesIt() throws Exception {
        RoomActivity room = Screens.openRoom(hosts.login(), hosts.fixture.livingRoom, "Living room");
        RoomEditActivity edit = editRoom(room);
        ZigbeeGroupActivity groupScreen = editLights(edit);

        Hosts.waitFor(() -> groupScreen.findViewById(android.R.id.list) != null);
        ListView list = groupScreen.findViewById(android.R.id.list);
        // A checked count of 2 shows the list has loaded the group's current members; the click on
        // Bulb 2 then unchecks it.
        Hosts.waitFor(() -> list.getCheckedItemCount() == 2); // both lights are members
        Screens.clickRow(groupScreen, "Bulb 2");
        groupScreen.findViewById(R.id.done_button).performClick();
        Hosts.waitFor(groupScreen::isFinishing);

        // Both sides of the membership change: the group keeps only bulb 1 and bulb 2's groups
        // array becomes empty.
        assertEquals(JsonParser.parseString("[" + hosts.fixture.bulb1 + "]"), gateway.entities.get(hosts.fixture.lights).data.getAsJsonArray("modules"));
        assertEquals("[]", groupsOf(hosts.fixture.bulb2));
        Screens.returnResult(groupScreen, edit);
    }

    @Test
    public void aLightWithoutPowerCannotLeaveAndTheScreenSaysSo() throws Exception {
        RoomActivity room = Screens.openRoom(hosts.login(), hosts.fixture.livingRoom, "Living room");
        RoomEditActivity edit = editRoom(room);
        ZigbeeGroupActivity groupScreen = editLights(edit);
        Hosts.waitFor(() -> groupScreen.findViewById(android.R.id.list) != null
                && ((ListView) groupScreen.findViewById(android.R.id.list)).getCheckedItemCount() == 2);

        // The bulb is unplugged before its row is unchecked, so the change can't reach it; the
        // screen shows the not-updated dialog and both the group's modules and the bulb's groups
        // stay as they were.
        devices.unplug(hosts.fixture.bulb2);
        Screens.clickRow(groupScreen, "Bulb 2");
        groupScreen.findViewById(R.id.done_button).performClick();
        Screens.dialogWith(groupScreen.getString(R.string.zigbee_group_light_not_updated));
        assertEquals(JsonParser.parseString("[" + hosts.fixture.bulb1 + "," + hosts.fixture.bulb2 + "]"),
                gateway.entities.get(hosts.fixture.lights).data.getAsJsonArray("modules"));
        assertTrue(groupsOf(hosts.fixture.bulb2).contains(String.valueOf(hosts.fixture.lights)));
    }
}
