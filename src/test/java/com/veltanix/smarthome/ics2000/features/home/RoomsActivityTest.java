/*
 * Tests the rooms list of a signed-in home against the fixture's gateway. The cases are listing
 * and opening a room, adding a room through the name dialog, a refused zone update and an empty
 * name. Each test signs in through the inherited hosts field and builds RoomsActivity with the
 * home id. It then waits on the adapter or on the latest dialog, because the screen fills in from
 * gateway replies. Adding a room touches two gateway entities, the new room and the zone's rooms
 * array, so the checks read both.
 */
package com.veltanix.smarthome.ics2000.features.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.ics2000.features.devices.Screens;
import com.veltanix.smarthome.ics2000.features.devices.RoomActivity;

import hosts.GatewayStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoomsActivityTest extends Screens {

    /**
     * Only the home id extra is passed, and setup takes the activity through resume before it is
     * returned.
     */
    private RoomsActivity open(SmartHomeContext context) {
        Intent intent = new Intent().putExtra(Extras.EXTRA_HOME_ID, context.home.id);
        return Robolectric.buildActivity(RoomsActivity.class, intent).setup().get();
    }

    @Test
    public void theRoomsOfTheHomeShowAndOneOpens() throws Exception {
        SmartHomeContext context = hosts.login();
        RoomsActivity activity = open(context);
        ListView list = activity.findViewById(android.R.id.list);
        // The adapter is set only after the rooms arrive, so the wait checks for null before
        // counting the two rooms.
        Hosts.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Living room", ((TextView) Screens.row(list, 0).findViewById(R.id.name)).getText().toString());
        assertEquals("Bedroom", ((TextView) Screens.row(list, 1).findViewById(R.id.name)).getText().toString());

        Screens.row(list, 1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), started.getComponent().getClassName());
        // The area id must equal the fixture's bedroom id. The 0 is only the value read back when
        // the extra is absent.
        assertEquals(hosts.fixture.bedroom, started.getLongExtra(Extras.EXTRA_AREA_ID, 0));
        assertEquals("Bedroom", started.getStringExtra(Extras.EXTRA_NAME));
    }

    @Test
    public void aNewRoomIsStoredByTheGatewayAndShows() throws Exception {
        SmartHomeContext context = hosts.login();
        RoomsActivity activity = open(context);
        activity.findViewById(R.id.action_button).performClick();
        // The name dialog can appear after a round trip, so the test waits until the latest dialog
        // is an AlertDialog instead of taking it at once.
        Hosts.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = Screens.find(dialog.getWindow().getDecorView(), EditText.class);
        name.setText("Kitchen");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The zone's rooms array grows from two to three when the gateway stores the room. The
        // list is then waited on separately, because it updates after the store.
        Hosts.waitFor(() -> gateway.entities.get(hosts.fixture.zone).data.getAsJsonArray("rooms").size() == 3);
        ListView list = activity.findViewById(android.R.id.list);
        Hosts.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Kitchen", ((com.veltanix.smarthome.commons.models.Area) list.getAdapter().getItem(2)).getName());
        // Index 2 of the zone's rooms array is the new room's id. Reading that entity's name
        // proves both the zone link and the room record itself.
        long id = gateway.entities.get(hosts.fixture.zone).data.getAsJsonArray("rooms").get(2).getAsLong();
        assertEquals("Kitchen", gateway.entities.get(id).data.get("name").getAsString());
    }

    @Test
    public void aRoomWhoseZoneUpdateIsRefusedIsDeletedOnTheGatewayToo() throws Exception {
        // With this command refused, the room entity can be created but not added to the zone. The
        // test then expects the app to delete that room again.
        gateway.refuse(0x83); // UPDATE_ENTITY
        RoomsActivity activity = open(hosts.login());
        activity.findViewById(R.id.action_button).performClick();
        Hosts.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.find(dialog.getWindow().getDecorView(), EditText.class).setText("Kitchen");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A dialog other than the name dialog shows that the app has reacted to the refusal.
        // Settle then lets the remaining gateway work finish before the entities are read.
        Hosts.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        Hosts.settle();
        // The entity map is walked while holding the gateway's lock, so the loop does not overlap
        // other code that locks the gateway.
        synchronized (gateway) {
            for (GatewayStandIn.Entity entity : gateway.entities.values()) {
                // An entity without a name maps to null, which never equals Kitchen, so zones and
                // devices pass. Any entity still named Kitchen fails.
                assertNotEquals("Kitchen", entity.data.has("name") ? entity.data.get("name").getAsString() : null);
            }
        }
        assertEquals(2, gateway.entities.get(hosts.fixture.zone).data.getAsJsonArray("rooms").size());
    }

    @Test
    public void anEmptyRoomNameIsRefusedWithItsMessage() throws Exception {
        RoomsActivity activity = open(hosts.login());
        activity.findViewById(R.id.action_button).performClick();
        Hosts.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hosts.waitFor(() -> activity.getString(R.string.enter_a_valid_room_name).equals(ShadowToast.getTextOfLatestToast()));
        // The zone still lists two rooms, so nothing was stored for the empty name.
        assertEquals(2, hosts.fixture.gateway.entities.get(hosts.fixture.zone).data.getAsJsonArray("rooms").size());
    }
}
