/*
 * Adds, renames, reorders and deletes rooms from the rooms screen and checks the home model. It
 * then starts the Home scene on a gateway whose scenes were cleared, checking the scene is stored
 * there again and run.
 */
package com.veltanix.smarthome.ics1000.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.ics1000.Hosts1000;
import com.veltanix.smarthome.ics1000.models.Zone;

import hosts.Gateway1000StandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZonesActivityTest {

    @Rule
    public Hosts1000 hosts = Hosts1000.seeded();

    /**
     * Builds a fresh row view for a list position from the adapter, so edits and clicks go to the
     * view the adapter creates.
     */
    static View rowView(ZonesActivity rooms, int position) {
        ListView list = (ListView) rooms.findViewById(R.id.zones_list);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Collects room names in the home model's zone order, which the move and delete steps change.
     */
    static List<String> names(LightwaveRFController controller) {
        List<String> names = new ArrayList<>();
        for (Zone zone : controller.home.getZones()) names.add(zone.getName());
        return names;
    }

    @Test
    public void roomsAreAddedRenamedMovedAndDeleted() throws Exception {
        LightwaveRFController controller = hosts.login();
        ZonesActivity rooms = Robolectric.buildActivity(ZonesActivity.class).setup().get();

        rooms.findViewById(R.id.action_button).performClick();
        Hosts1000.enterName("Kitchen");
        // Two seeded rooms plus Kitchen make three rows.
        assertEquals(3, ((ListView) rooms.findViewById(R.id.zones_list)).getAdapter().getCount());

        // Row 1 is the second seeded room, zone id 2; it is renamed in edit mode and saved with
        // done.
        rooms.findViewById(R.id.edit_button).performClick();
        ((EditText) rowView(rooms, 1).findViewById(R.id.item_view)).setText("Guest room");
        rooms.findViewById(R.id.done_button).performClick();
        assertEquals("Guest room", controller.home.getZone(2).getName());

        rooms.findViewById(R.id.edit_button).performClick();
        // Rows start as first room, Guest room, Kitchen. Moving position 2 up gives first room,
        // Kitchen, Guest room, and deleting position 0 leaves Kitchen, Guest room.
        rowView(rooms, 2).findViewById(R.id.up_button).performClick();
        rowView(rooms, 0).findViewById(R.id.delete_button).performClick();
        assertEquals(Arrays.asList("Kitchen", "Guest room"), names(controller));
    }

    @Test
    public void theHomeSceneStartsOnTheGatewayWhichIsGivenItFirstWhenItDoesNotKnowIt() throws Exception {
        hosts.login();
        ZonesActivity rooms = Robolectric.buildActivity(ZonesActivity.class).setup().get();
        Gateway1000StandIn gateway = hosts.fixture.gateway;
        gateway.scenes.clear(); // the hub was reset

        rooms.findViewById(R.id.zoneHomeProfileButton).performClick();
        // The toast is checked straight after the click, before waiting for the gateway.
        assertEquals(rooms.getString(R.string.scene_triggered), ShadowToast.getTextOfLatestToast());
        Hosts.waitFor(() -> gateway.started.contains("Home"));
        // The scene the gateway lacked must be stored again in full, and running it must leave the
        // dimmer at dim 16.
        assertEquals("!R1D1F1,00:00:00,!R1D2FdP16,00:00:03", gateway.scenes.get("Home"));
        assertEquals("dim 16", gateway.devices.get("R1D2"));
        // The start command the gateway received also carries the scene's name.
        assertTrue(gateway.received.contains("!FqP\"Home\"|Start Event|Home"));
    }
}
