/*
 * Tests the room edit screen that is reached from the rooms screen: renaming and moving a room,
 * and deleting rooms. openEdit builds RoomsActivity, clicks its edit button and builds
 * RoomsEditActivity from the intent that click started. The edit screen therefore gets exactly the
 * extras the rooms screen sends. Results are read from the gateway entities: the zone's rooms
 * array gives the order, and each room entity gives its name.
 */
package com.veltanix.smarthome.ics2000.features.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calex.smarthome.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.ics2000.features.devices.Screens;

import hosts.GatewayStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoomsEditActivityTest extends Screens {

    /** Opens the edit screen as the rooms screen's edit button does. */
    private RoomsEditActivity openEdit(SmartHomeContext context) {
        Intent intent = new Intent().putExtra(Extras.EXTRA_HOME_ID, context.home.id);
        RoomsActivity rooms = Robolectric.buildActivity(RoomsActivity.class, intent).setup().get();
        rooms.findViewById(R.id.edit_button).performClick();
        Intent edit = shadowOf(rooms).getNextStartedActivity();
        return Robolectric.buildActivity(RoomsEditActivity.class, edit).setup().get();
    }

    /**
     * Gets a row by its adapter position from the activity's standard list view, through the
     * shared Screens helper.
     */
    private static View row(RoomsEditActivity activity, int position) {
        return Screens.row(activity.findViewById(android.R.id.list), position);
    }

    @Test
    public void aRenamedAndReorderedRoomIsStoredByTheGateway() throws Exception {
        SmartHomeContext context = hosts.login();
        RoomsEditActivity activity = openEdit(context);
        ((EditText) row(activity, 0).findViewById(R.id.item_view)).setText("Lounge");
        // Moving row 1 up swaps it with row 0. With the living room first and the bedroom second,
        // the stored order becomes bedroom, then living room.
        row(activity, 1).findViewById(R.id.up_button).performClick();
        activity.findViewById(R.id.done_button).performClick();

        // The test waits for the screen to finish before it reads the gateway.
        Hosts.waitFor(activity::isFinishing);
        // The order is compared as parsed JSON, so the stored ids must be numbers in exactly this
        // order.
        assertEquals(JsonParser.parseString("[" + hosts.fixture.bedroom + "," + hosts.fixture.livingRoom + "]"),
                gateway.entities.get(hosts.fixture.zone).data.getAsJsonArray("rooms"));
        assertEquals("Lounge", gateway.entities.get(hosts.fixture.livingRoom).data.get("name").getAsString());
    }

    @Test
    public void anEmptyRoomIsDeletedAndARoomWithDevicesIsRefused() throws Exception {
        // A room named Attic with an empty modules list is created and added to the end of the
        // zone's rooms array before sign-in. The screen therefore lists three rooms, with Attic
        // last.
        long empty = gateway.create("room", JsonParser.parseString("{\"name\":\"Attic\",\"modules\":[]}").getAsJsonObject()).id;
        JsonArray rooms = gateway.entities.get(hosts.fixture.zone).data.getAsJsonArray("rooms");
        rooms.add(empty);
        SmartHomeContext context = hosts.login();
        RoomsEditActivity activity = openEdit(context);

        row(activity, 0).findViewById(R.id.delete_button).performClick();
        // Deleting row 0 is refused with a dialog asking for the room's devices to be deleted
        // first, and the helper checks that this dialog is shown.
        Screens.dialogWith(activity.getString(R.string.please_delete_all_devices_within_the_room_first));

        row(activity, 2).findViewById(R.id.delete_button).performClick();
        // Row 2 is the Attic. Its entity must vanish from the gateway and the zone must list two
        // rooms again, while the screen stays open.
        Hosts.waitFor(() -> !gateway.entities.containsKey(empty));
        assertEquals(2, gateway.entities.get(hosts.fixture.zone).data.getAsJsonArray("rooms").size());
        assertFalse(activity.isFinishing());
    }
}
