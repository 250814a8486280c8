/*
 * Drives a scene being built through to a light's colour action: SceneActivity's add button opens
 * ActionPickerActivity, the first Zigbee light row's colour button opens ColorPickerActivity, and
 * each result is handed back to the screen that asked for it. Robolectric records started
 * activities rather than launching them, so the test opens every screen itself with the intent
 * taken from getNextStartedActivityForResult, and results travel back through receiveResult in
 * reverse order. The scene's own result intent is then read to check the stored actions.
 */
package com.veltanix.smarthome.ics2000.features.devices.color_control;

import static com.veltanix.smarthome.ics2000.features.devices.color_control.ColorControlActivityTest.find;
import static com.veltanix.smarthome.ics2000.features.devices.color_control.ColorControlActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.Screens;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.ics2000.features.actions.ColorActionView;
import com.veltanix.smarthome.ics2000.features.actions.modify.ActionPickerActivity;
import com.veltanix.smarthome.ics2000.features.actions.modify.lighting.ZigbeeLightActionPickerView;
import com.veltanix.smarthome.ics2000.features.scenes.SceneActivity;

import hosts.ScenesHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A colour picked for a light in the action picker comes back to the scene being built. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerActivityTest {

    @Rule
    public Hosts hosts = Hosts.seeded();
    @Rule
    public Screens screens = new Screens();

    @Test
    public void aColourPickedAsAnActionReturnsToTheScene() throws Exception {
        ScenesHost.install(hosts.fixture);
        hosts.login();
        Scene newScene = new Scene();
        newScene.setName("Red");
        ActivityController<SceneActivity> controller = screens.open(SceneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SceneActivity.class).putExtra(Extras.EXTRA_SCENE, newScene));
        SceneActivity scene = controller.get();
        scene.findViewById(R.id.add_action_button).performClick();
        // The intent is kept because receiveResult later needs this same intent to match the
        // request code the picker was started with.
        Intent pickerIntent = shadowOf(scene).getNextStartedActivityForResult().intent;
        ActionPickerActivity picker = screens.open(ActionPickerActivity.class, pickerIntent).get();

        List<ZigbeeLightActionPickerView> rows = new ArrayList<>();
        // The picker's rows sit in ListViews whose item views don't exist until populateItems
        // makes the adapters build them; rows is cleared first so a repeated check does not
        // collect the same views twice.
        Hosts.waitFor(() -> {
            List<ListView> lists = new ArrayList<>();
            find(picker.getWindow().getDecorView(), ListView.class, lists);
            for (ListView list : lists) shadowOf(list).populateItems();
            rows.clear();
            find(picker.getWindow().getDecorView(), ZigbeeLightActionPickerView.class, rows);
            return !rows.isEmpty();
        });
        ZigbeeLightActionPickerView bulb = rows.get(0);
        assertEquals("Bulb 1", ((TextView) bulb.findViewById(R.id.name)).getText().toString());
        bulb.findViewById(R.id.color).performClick();
        Intent colorIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        ColorPickerActivity colour = screens.open(ColorPickerActivity.class, colorIntent).get();
        touch(colour, colour.findViewById(R.id.rgb_color_picker), 0.95f, 0.5f);
        // Back, not a done button, ends the colour screen, and the test relies on it leaving
        // RESULT_OK with the colour in its result intent.
        colour.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(colour).getResultCode());

        shadowOf(picker).receiveResult(colorIntent, Activity.RESULT_OK, shadowOf(colour).getResultIntent());
        // Runs whatever the picker posted while handling the colour result before its done button
        // is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.done_button).performClick();
        // Pausing before and resuming after the result follows the real order, in which
        // onActivityResult arrives while the caller is paused, just before onResume.
        controller.pause();
        shadowOf(scene).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        controller.resume();
        shadowOf((ListView) scene.findViewById(R.id.action_list)).populateItems();

        List<ColorActionView> shown = new ArrayList<>();
        find(scene.getWindow().getDecorView(), ColorActionView.class, shown);
        assertEquals(1, shown.size());
        scene.findViewById(R.id.done_button).performClick();
        List<IAction> actions = ((Scene) shadowOf(scene).getResultIntent().getSerializableExtra(Extras.EXTRA_SCENE)).getActions();
        // One shown row stands for two stored actions: the colour action on bulb 1 with index 5,
        // then a second whose index and value are checked together as the text "10 -> 5".
        assertEquals(2, actions.size());
        Action colourAction = (Action) actions.get(0), pointer = (Action) actions.get(1);
        assertEquals(hosts.fixture.bulb1, colourAction.entity.id);
        assertEquals(5, colourAction.index);
        // Only a non-zero value is required, so any colour the touch point yields passes.
        assertTrue(colourAction.value != 0);
        assertEquals("10 -> 5", pointer.index + " -> " + pointer.value);
    }
}
