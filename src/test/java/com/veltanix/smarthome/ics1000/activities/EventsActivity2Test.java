/*
 * Drives the scene list and its follow-on screens end to end against the gateway fixture:
 * composing a scene from device choices and a delay, renaming, stop all, deleting, and leaving the
 * action editor with back. Each test logs in first. It then builds screens in the order the app
 * opens them, feeding each started intent into the next buildActivity so the extras carry across.
 */
package com.veltanix.smarthome.ics1000.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.ics1000.Hosts1000;
import com.veltanix.smarthome.ics1000.views.EventDeviceView;

import hosts.Gateway1000StandIn;

import kankan.wheel.widget.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsActivity2Test {

    @Rule
    public Hosts1000 hosts = Hosts1000.seeded();

    /**
     * Finds the EventDeviceView among the product rows whose device has the given name, so a test
     * can reach that row's own buttons and slider.
     */
    static EventDeviceView deviceRow(EventDevicesActivity screen, String name) {
        return Hosts1000.find(screen.findViewById(R.id.products_lyt), EventDeviceView.class, row -> row.getDevice().name.equals(name));
    }

    @Test
    public void aNewSceneIsComposedWithADelayAndStoredOnTheGateway() throws Exception {
        hosts.login();
        EventsActivity2 scenes = Robolectric.buildActivity(EventsActivity2.class).setup().get();
        scenes.findViewById(R.id.action_button).performClick();
        // The add button asks for a name, which enterName supplies. The devices screen intent is
        // awaited only after that.
        Hosts1000.enterName("Movie");

        Intent toDevices = Hosts1000.waitForStart(EventDevicesActivity.class);
        EventDevicesActivity devices = Robolectric.buildActivity(EventDevicesActivity.class, toDevices).setup().get();
        deviceRow(devices, "Lamp").findViewById(R.id.open).performClick();
        ((SeekBar) deviceRow(devices, "Dimmer").findViewById(R.id.dimmer_slider)).setProgress(15);
        devices.findViewById(R.id.done_button).performClick();

        // The devices screen opens the actions screen for a result, so its intent is read from the
        // pending results rather than through waitForStart.
        Intent toActions = shadowOf(devices).getNextStartedActivityForResult().intent;
        EventActionsActivity actions = Robolectric.buildActivity(EventActionsActivity.class, toActions).setup().get();
        // The delay panel is opened, seconds wheel item 5 is chosen and the panel is confirmed,
        // before the outer done stores the scene.
        actions.findViewById(R.id.delay_btn).performClick();
        ((WheelView) actions.findViewById(R.id.secs)).setCurrentItem(5);
        actions.findViewById(R.id.delay_time_view).findViewById(R.id.done_btn).performClick();
        actions.findViewById(R.id.done_button).performClick();

        Gateway1000StandIn gateway = hosts.fixture.gateway;
        Hosts.waitFor(() -> gateway.scenes.containsKey("Movie"));
        // The stored value lists both chosen device actions in row order. The 00:00:05 after the
        // second is the delay chosen on the wheel.
        assertEquals("!R1D1F1,00:00:00,!R1D2FdP16,00:00:05", gateway.scenes.get("Movie"));
    }

    @Test
    public void aSceneIsRenamedOnTheGatewayAndStopAllCancelsEverything() throws Exception {
        hosts.login();
        EventsActivity2 scenes = Robolectric.buildActivity(EventsActivity2.class).setup().get();
        scenes.findViewById(R.id.edit_button).performClick();
        // Position 2 of the list holds the seeded scene "Night". Its edit field comes from a view
        // built fresh through getView and is renamed to "Late".
        ListView list = (ListView) scenes.findViewById(R.id.event_list);
        ((EditText) list.getAdapter().getView(2, null, list).findViewById(R.id.item_view)).setText("Late");
        scenes.findViewById(R.id.done_button).performClick();
        Gateway1000StandIn gateway = hosts.fixture.gateway;
        Hosts.waitFor(() -> gateway.scenes.containsKey("Late"));
        // A rename must replace the old name on the gateway, not add a second entry beside it.
        assertFalse(gateway.scenes.containsKey("Night"));

        scenes.findViewById(R.id.stop).performClick();
        // Stop all is expected to reach the gateway as a single cancel.
        Hosts.waitFor(() -> gateway.cancelled == 1);
    }

    @Test
    public void aScenesActionsLeftWithBackKeepTheScene() throws Exception {
        LightwaveRFController controller = hosts.login();
        Intent toScene = new Intent().putExtra("name", "Night").putExtra("mode", 2);
        // The actions of the existing scene "Night" are opened from its scene screen. Back must
        // then close the editor and still leave the scene in both the home model and the gateway.
        Robolectric.buildActivity(EventActivity.class, toScene).setup().get().findViewById(R.id.actions_btn).performClick();
        EventActionsActivity actions = Robolectric.buildActivity(EventActionsActivity.class,
                Hosts1000.waitForStart(EventActionsActivity.class)).setup().get();
        actions.findViewById(R.id.back_button).performClick();

        assertTrue(actions.isFinishing());
        assertNotNull(controller.home.getEvent("Night"));
        assertTrue(hosts.fixture.gateway.scenes.containsKey("Night"));
    }

    @Test
    public void aSceneDeletedInEditModeIsRemovedFromTheGateway() throws Exception {
        LightwaveRFController controller = hosts.login();
        EventsActivity2 scenes = Robolectric.buildActivity(EventsActivity2.class).setup().get();
        scenes.findViewById(R.id.edit_button).performClick();
        ListView list = (ListView) scenes.findViewById(R.id.event_list);
        // Deleting row 2 in edit mode removes "Night" from the gateway and from the home model.
        list.getAdapter().getView(2, null, list).findViewById(R.id.delete_button).performClick();

        Gateway1000StandIn gateway = hosts.fixture.gateway;
        Hosts.waitFor(() -> !gateway.scenes.containsKey("Night"));
        assertFalse(controller.home.containsEventName("Night"));
        // The adapter is read again after the delete, and its count of 2 shows the row left the
        // list without the screen being rebuilt.
        assertEquals(2, list.getAdapter().getCount());
    }
}
