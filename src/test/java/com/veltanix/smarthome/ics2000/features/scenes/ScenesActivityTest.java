/*
 * Runs the scenes tab and the screens it starts, a scene's own screen and the scenes edit screen,
 * against scenes seeded on the gateway with ScenesHost. Each test checks what the gateway's
 * entities hold afterwards. Child screens are opened by the Screens rule from the intent the tab
 * sent. Their results are handed back by hand, with the tab paused and resumed around them. The
 * action picker never runs; its result is built in the test. The helpers at the end idle the main
 * looper after each click so posted work runs before the next check.
 */
package com.veltanix.smarthome.ics2000.features.scenes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.Screens;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.ics2000.features.actions.modify.ActionPickerActivity;
import com.veltanix.smarthome.views.ics2000.SceneEditView;
import com.veltanix.smarthome.views.ics2000.controls.SceneView;

import hosts.GatewayStandIn;
import hosts.ScenesHost;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The scenes tab against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScenesActivityTest {

    @Rule
    public Hosts hosts = Hosts.seeded();
    @Rule
    public Screens screens = new Screens();

    /** The scenes tab as the main screen opens it. */
    private ActivityController<ScenesActivity> open(SmartHomeContext context) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScenesActivity.class)
                .putExtra(Extras.EXTRA_HOME_ID, context.home.id);
        return screens.open(ScenesActivity.class, intent);
    }

    /**
     * Waits until the list fragment exists and has more than position children. It then populates
     * the item views from the adapter so the child at position can be read as a SceneView.
     */
    private static SceneView row(ScenesActivity activity, int position) throws Exception {
        Hosts.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("SCENE_LIST_FRAGMENT") != null
                && ((SceneListFragment) activity.getSupportFragmentManager().findFragmentByTag("SCENE_LIST_FRAGMENT")).getListView().getChildCount() > position);
        ListView list = ((SceneListFragment) activity.getSupportFragmentManager().findFragmentByTag("SCENE_LIST_FRAGMENT")).getListView();
        shadowOf(list).populateItems();
        return (SceneView) list.getChildAt(position);
    }

    @Test
    public void aListedSceneIsPlayedOnTheGatewayAndStopped() throws Exception {
        ScenesHost.install(hosts.fixture);
        // The Evening scene holds two actions: the lamp with function 0 and value 0, and the
        // dimmer with function 1 and value 5.
        long scene = ScenesHost.scene(hosts.fixture, "Evening",
                ScenesHost.action(hosts.fixture.lamp, 0, 0), ScenesHost.action(hosts.fixture.dimmer, 1, 5));
        ScenesActivity activity = open(hosts.login()).get();

        SceneView row = row(activity, 0);
        assertEquals("Evening", row.nameView.getText().toString());
        row.playPauseButton.performClick();
        GatewayStandIn gateway = hosts.fixture.gateway;
        // Playing reaches the gateway in the background. Once the scene has a state, the test
        // expects [1] for the scene, [0] for the lamp and [1, 5] for the dimmer.
        Hosts.waitFor(() -> !gateway.entities.get(scene).states.isEmpty());
        assertEquals(Arrays.asList(1L), gateway.entities.get(scene).states);
        assertEquals(Arrays.asList(0L), gateway.entities.get(hosts.fixture.lamp).states);
        assertEquals(Arrays.asList(1L, 5L), gateway.entities.get(hosts.fixture.dimmer).states);

        row.stopButton.performClick();
        // Stop is expected to make 2 the scene's first state.
        Hosts.waitFor(() -> gateway.entities.get(scene).states.get(0) == 2L);
    }

    @Test
    public void aNewSceneWithAnActionIsStoredByTheGatewayAndListed() throws Exception {
        SmartHomeContext context = hosts.login();
        ActivityController<ScenesActivity> controller = open(context);
        ScenesActivity activity = controller.get();
        // No scenes are seeded here, so the test waits until the fragment tagged TEXT_FRAGMENT is
        // attached before using the add button.
        Hosts.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("TEXT_FRAGMENT") != null);

        activity.findViewById(R.id.action_button).performClick();
        AlertDialog dialog = nameDialog(activity);
        // OK on an empty name only shows the toast; the dialog is looked up again for the second
        // try.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.action_button).performClick();
        dialog = nameDialog(activity);
        EditText name = editText(dialog.getWindow().getDecorView());
        // A name is cut to 111 UTF-8 bytes as it is typed.
        name.setText(new String(new char[120]).replace('\0', 'n'));
        // Each of the 120 typed letters is one byte, so 111 are kept, 9 are dropped, and a toast
        // says the limit was reached.
        assertEquals(111, name.getText().length());
        assertEquals(activity.getString(R.string.text_limit_reached), ShadowToast.getTextOfLatestToast());
        name.setText("Night");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // A valid name starts SceneActivity for a result, carrying a Scene with that name in the
        // intent.
        Intent sceneIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("Night", ((Scene) sceneIntent.getSerializableExtra(Extras.EXTRA_SCENE)).getName());

        SceneActivity scene = screens.open(SceneActivity.class, sceneIntent).get();
        scene.findViewById(R.id.add_action_button).performClick();
        Intent picker = shadowOf(scene).getNextStartedActivityForResult().intent;
        assertEquals(ActionPickerActivity.class.getName(), picker.getComponent().getClassName());
        // What the action picker returns for the lamp switched off.
        Intent picked = new Intent().putExtra(Extras.EXTRA_OBJECTS, new ArrayList<IAction>(Arrays.asList(
                new Action(context.home.getEntity(hosts.fixture.lamp), 0, 0))));
        // The built result goes straight to the scene screen, as if the picker had returned the
        // lamp switched off.
        shadowOf(scene).receiveResult(picker, Activity.RESULT_OK, picked);
        scene.findViewById(R.id.done_button).performClick();

        // The tab is paused while the scene screen's result is delivered and resumed after, since
        // Android delivers a result to a paused activity before onResume.
        controller.pause();
        shadowOf(activity).receiveResult(sceneIntent, shadowOf(scene).getResultCode(), shadowOf(scene).getResultIntent());
        controller.resume();
        Hosts.waitFor(() -> ((SceneListFragment) activity.getSupportFragmentManager().findFragmentByTag("SCENE_LIST_FRAGMENT")) != null);

        // The new scene is read from the gateway's entity map as the first entry whose key is at
        // or above 1L << 25.
        GatewayStandIn.Entity stored = hosts.fixture.gateway.entities.ceilingEntry(1L << 25).getValue();
        assertEquals("scene", stored.kind);
        assertEquals("Night", stored.data.get("name").getAsString());
        // Its entities must be exactly the one lamp action, serialized as id, function and value,
        // and the list's first row must show the new name.
        assertEquals("[{\"id\":" + hosts.fixture.lamp + ",\"function\":0,\"value\":0}]", stored.data.get("entities").toString());
        assertEquals("Night", row(activity, 0).nameView.getText().toString());
    }

    @Test
    public void aScenesActionsAreAddedReorderedAndDeletedOnTheGateway() throws Exception {
        ScenesHost.install(hosts.fixture);
        long evening = ScenesHost.scene(hosts.fixture, "Evening",
                ScenesHost.action(hosts.fixture.lamp, 0, 0), ScenesHost.action(hosts.fixture.dimmer, 1, 5));
        SmartHomeContext context = hosts.login();
        ActivityController<ScenesActivity> controller = open(context);
        ScenesActivity activity = controller.get();
        // Clicking the Evening row starts the scene's own screen for a result.
        row(activity, 0).performClick();
        Intent sceneIntent = shadowOf(activity).getNextStartedActivityForResult().intent;

        SceneActivity scene = screens.open(SceneActivity.class, sceneIntent).get();
        scene.findViewById(R.id.add_action_button).performClick();
        Intent picker = shadowOf(scene).getNextStartedActivityForResult().intent;
        // The picker result adds a blind action with function 0 and value 1, making it the third
        // action after the two seeded ones.
        shadowOf(scene).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(Extras.EXTRA_OBJECTS,
                new ArrayList<IAction>(Arrays.asList(new Action(context.home.getEntity(hosts.fixture.blind), 0, 1)))));
        click(scene.findViewById(R.id.edit_button));
        ListView actions = scene.findViewById(R.id.action_list);
        shadowOf(actions).populateItems();
        // The rows start as lamp, dimmer, blind, and up on row 2 gives lamp, blind, dimmer. The
        // rows are populated again, then delete on row 0 leaves blind, dimmer, the order the
        // gateway must end with.
        click(actions.getChildAt(2).findViewById(R.id.up_button));
        shadowOf(actions).populateItems();
        click(actions.getChildAt(0).findViewById(R.id.delete_button));
        click(scene.findViewById(R.id.done_button));
        click(scene.findViewById(R.id.done_button));

        controller.pause();
        shadowOf(activity).receiveResult(sceneIntent, shadowOf(scene).getResultCode(), shadowOf(scene).getResultIntent());
        controller.resume();
        // The gateway is polled until the blind appears, then its whole action list is compared,
        // so the lamp must be gone.
        Hosts.waitFor(() -> hosts.fixture.gateway.entities.get(evening).data.get("entities").toString().contains("\"id\":" + hosts.fixture.blind));
        assertEquals("[{\"id\":" + hosts.fixture.blind + ",\"function\":0,\"value\":1},"
                        + "{\"id\":" + hosts.fixture.dimmer + ",\"function\":1,\"value\":5}]",
                hosts.fixture.gateway.entities.get(evening).data.get("entities").toString());
    }

    @Test
    public void scenesAreRenamedAndDeletedOnTheGateway() throws Exception {
        // Two scenes are seeded without ScenesHost.install. Each holds one lamp action, so the
        // later check on the entity count shows Evening kept its action.
        long evening = ScenesHost.scene(hosts.fixture, "Evening", ScenesHost.action(hosts.fixture.lamp, 0, 0));
        long morning = ScenesHost.scene(hosts.fixture, "Morning", ScenesHost.action(hosts.fixture.lamp, 0, 1));
        SmartHomeContext context = hosts.login();
        ActivityController<ScenesActivity> controller = open(context);
        ScenesActivity activity = controller.get();
        // Waiting for row 1 makes sure both scenes are listed before the edit screen is started.
        row(activity, 1);
        click(activity.findViewById(R.id.edit_button));
        Intent editIntent = shadowOf(activity).getNextStartedActivityForResult().intent;

        ScenesEditActivity edit = screens.open(ScenesEditActivity.class, editIntent).get();
        ListView list = edit.findViewById(R.id.list);
        shadowOf(list).populateItems();
        ((SceneEditView) list.getChildAt(0)).nameView.setText("");
        // Clearing a name shows the invalid-name toast as soon as the text changes, before done is
        // pressed.
        assertEquals(edit.getString(R.string.enter_a_valid_event_name), ShadowToast.getTextOfLatestToast());
        ((SceneEditView) list.getChildAt(0)).nameView.setText("Dinner");
        // Deleting Morning reaches the gateway on its own, without done, so the wait comes before
        // done is pressed.
        click(((SceneEditView) list.getChildAt(1)).deleteButton);
        Hosts.waitFor(() -> !hosts.fixture.gateway.entities.containsKey(morning));
        click(edit.findViewById(R.id.done_button));
        // The rename is checked only after the edit screen has finished. Evening must then be
        // stored as Dinner with its single action.
        Hosts.waitFor(() -> edit.isFinishing());
        GatewayStandIn.Entity stored = hosts.fixture.gateway.entities.get(evening);
        assertEquals("Dinner", stored.data.get("name").getAsString());
        assertEquals(1, stored.data.getAsJsonArray("entities").size());

        // With the edit screen's result handed back, the tab must list only the renamed scene.
        controller.pause();
        shadowOf(activity).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        controller.resume();
        SceneListFragment fragment = (SceneListFragment) activity.getSupportFragmentManager().findFragmentByTag("SCENE_LIST_FRAGMENT");
        assertEquals(1, fragment.getListAdapter().getCount());
        assertEquals("Dinner", row(activity, 0).nameView.getText().toString());
    }

    /**
     * Idles the main looper first, so the dialog fragment tagged NAME_DIALOG is attached and
     * showing before it is looked up.
     */
    static AlertDialog nameDialog(ScenesActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NAME_DIALOG")).getDialog();
    }

    /**
     * Clicks, then runs whatever the click posted to the main looper.
     */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first for the first EditText under the view, visible or not. Returns null
     * when there is none.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
