package com.veltanix.smarthome.ics2000.features.devices;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calex.smarthome.R;
import com.google.gson.JsonParser;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.models.Entity;

import hosts.GatewayStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Editing a room's devices from the room's edit screen, stored by the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RoomEditActivityTest extends Screens {

    private static View row(RoomEditActivity edit, int position) {
        // Screens.row measures and lays the list out at 1080 by 8000, so every row exists as a
        // child before it is taken by position.
        return Screens.row((ListView) edit.findViewById(R.id.list), position);
    }

    /** Presses the positive button of the dialog shown last. */
    private static void confirm() throws Exception {
        // Waits until the latest dialog is an AlertDialog and is showing, so the click never
        // reaches a dialog that is still opening or already closed.
        Hosts.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aRoomEditIsStored() throws Exception {
        // Ids of the living room's six seeded devices, in their row order.
        long lamp = hosts.fixture.lamp, dimmer = hosts.fixture.dimmer, blind = hosts.fixture.blind,
                bulb1 = hosts.fixture.bulb1, bulb2 = hosts.fixture.bulb2, lights = hosts.fixture.lights;
        RoomActivity room = Screens.openRoom(hosts.login(), hosts.fixture.livingRoom, "Living room");
        room.findViewById(R.id.edit_button).performClick();
        // startedForResult pauses and stops the room and starts the edit screen from the intent
        // the room sent; returnResult below brings the room back.
        RoomEditActivity edit = Screens.startedForResult(room, RoomEditActivity.class);

        // Rows: lamp, dimmer, blind, bulb 1, bulb 2, lights.
        ((EditText) row(edit, 0).findViewById(R.id.item_view)).setText("Floor lamp");
        // Up on bulb 2 at row 4 puts it before bulb 1, which gives the lamp, bulb 2, bulb 1,
        // lights order asserted below.
        row(edit, 4).findViewById(R.id.up_button).performClick();
        row(edit, 2).findViewById(R.id.invert).performClick();
        confirm();
        Hosts.waitFor(() -> gateway.entities.get(blind).data.getAsJsonArray("info").get(4).getAsInt() == 1);
        row(edit, 2).findViewById(R.id.move).performClick();
        // The bedroom starts with the chime and the sensor, so three modules means the blind
        // arrived.
        confirm(); // to the bedroom, the only other room
        Hosts.waitFor(() -> gateway.entities.get(hosts.fixture.bedroom).data.getAsJsonArray("modules").size() == 3);
        // Row 1 is still the dimmer, whether or not the blind's row has left the list.
        row(edit, 1).findViewById(R.id.delete_button).performClick();
        Hosts.waitFor(() -> !gateway.entities.containsKey(dimmer));
        edit.findViewById(R.id.done_button).performClick();

        // returnResult asserts that the edit screen is finishing, so this wait must come before
        // it.
        Hosts.waitFor(edit::isFinishing);
        assertEquals(JsonParser.parseString("[" + lamp + "," + bulb2 + "," + bulb1 + "," + lights + "]"),
                gateway.entities.get(hosts.fixture.livingRoom).data.getAsJsonArray("modules"));
        assertEquals(JsonParser.parseString("[" + hosts.fixture.chime + "," + hosts.fixture.sensor + "," + blind + "]"),
                gateway.entities.get(hosts.fixture.bedroom).data.getAsJsonArray("modules"));
        assertEquals("Floor lamp", gateway.entities.get(lamp).data.get("name").getAsString());
        assertEquals(1, gateway.entities.get(lamp).data.get("device").getAsInt());

        // Back in the room, which shows the edit.
        Screens.returnResult(edit, room);
        Hosts.waitFor(() -> Screens.list(room).getAdapter().getCount() == 5 // four devices and the footer
                && ((Entity) Screens.list(room).getAdapter().getItem(1)).id == bulb2);
        assertEquals("Floor lamp", ((Entity) Screens.list(room).getAdapter().getItem(0)).getName());
    }
}
