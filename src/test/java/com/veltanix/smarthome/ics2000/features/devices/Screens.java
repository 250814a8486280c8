package com.veltanix.smarthome.ics2000.features.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.google.gson.JsonArray;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.controllers.Injection;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.ics2000.features.devices.catalog.CatalogActivity;

import hosts.DevicesHost;
import hosts.Fixture;
import hosts.GatewayStandIn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Map;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the room and device tests: the stand-ins (seeded, with the gateway's device behaviour)
 * for each test, and what the tests do with the app's screens: start and close them, find, lay
 * out and click their views, read dialogs.
 */
public abstract class Screens {

    public static final String DEVELOPER = "developer01@mail.example";

    @Rule
    public Hosts hosts = Hosts.seeded();
    protected DevicesHost devices;
    protected GatewayStandIn gateway;

    @Before
    public void installDevicesHost() {
        devices = DevicesHost.install(hosts.fixture);
        gateway = hosts.fixture.gateway;
    }

    @After
    public void closeScreens() throws Exception {
        closeAll();
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts the activity as the app does (created, started, resumed), to be closed by closeAll. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Goes on to the screen the caller started for a result, as Android does: the caller is paused
     * and stopped while it runs. Ends with returnResult.
     */
    public static <T extends Activity> T startedForResult(Activity caller, Class<T> type) throws Exception {
        Hosts.waitFor(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).getNextStartedActivity(); // the same start, in the list of all starts
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        stopped.add(controllerOf(caller).pause().stop());
        T started = start(type, next.intent);
        requests.put(started, next.requestCode);
        return started;
    }

    /**
     * Goes on to the screen that `from` started with FLAG_ACTIVITY_FORWARD_RESULT as it finished:
     * the new screen's result goes to from's caller.
     */
    public static <T extends Activity> T startedForwarding(Activity from, Class<T> type) throws Exception {
        Hosts.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(from.isFinishing());
        stopped.add(controllerOf(from).pause().stop().destroy());
        T started = start(type, next);
        requests.put(started, requests.remove(from));
        return started;
    }

    /** The finished screen's result goes back to its caller, which comes to the front again. */
    public static void returnResult(Activity started, Activity caller) {
        assertTrue(started.isFinishing());
        stopped.add(controllerOf(started).pause().stop().destroy());
        ActivityController<?> controller = controllerOf(caller).restart();
        stopped.remove(controller);
        shadowOf(caller).callOnActivityResult(requests.remove(started), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
        controller.resume().postResume();
    }

    private static final Map<Activity, Integer> requests = new HashMap<>();
    private static final Set<ActivityController<?>> stopped = new HashSet<>();

    private static ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) return controller;
        }
        throw new AssertionError(activity + " was not started through Screens");
    }

    /**
     * Closes the started activities, so the message service they hold is released: it is kept
     * per home in a static map, which outlives a test. Then lets the work they started end and its
     * posts to the main thread run: the app's event buses are static too, and one whose delivery
     * was dropped with the test's main looper would deliver nothing in the next test.
     */
    public static void closeAll() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> controller : started) {
            if (stopped.remove(controller)) {
                if (!controller.get().isDestroyed()) controller.destroy();
            }
            else if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        started.clear();
        Injection.EXECUTOR.submit(() -> { }).get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the room as the rooms screen does and waits for its devices. */
    public static RoomActivity openRoom(SmartHomeContext context, long room, String name) throws Exception {
        Intent intent = new Intent().putExtra(Extras.EXTRA_HOME_ID, context.home.id)
                .putExtra(Extras.EXTRA_AREA_ID, room).putExtra(Extras.EXTRA_NAME, name);
        RoomActivity activity = Screens.start(RoomActivity.class, intent);
        // The gateway answers on the LAN, so its events reach the room.
        Hosts.waitFor(() -> context.gateway.isAccessibleByLAN() && list(activity) != null && list(activity).getAdapter() != null
                && list(activity).getAdapter().getCount() > 0);
        return activity;
    }

    public static ListView list(RoomActivity activity) {
        return activity.findViewById(android.R.id.list);
    }

    /** The row that shows the entity. */
    public static View row(RoomActivity activity, long id) {
        ListView list = list(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Entity && ((Entity) item).id == id) return row(list, i);
        }
        throw new AssertionError("no row for " + id);
    }

    /** Drags the slider to progress as a finger does. */
    public static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    /** Opens the room's catalog with its add button. */
    public static CatalogActivity catalog(RoomActivity room) throws Exception {
        room.findViewById(R.id.action_button).performClick();
        return startedForResult(room, CatalogActivity.class);
    }

    /** Opens the room's catalog at the products of the Zigbee line. */
    public static CatalogActivity zigbeeCatalog(RoomActivity room) throws Exception {
        CatalogActivity catalog = catalog(room);
        clickRow(catalog, "Trust Smart Home");
        clickRow(catalog, catalog.getString(R.string.zigbee_line));
        Hosts.waitFor(() -> catalog.findViewById(R.id.button_continue) != null);
        catalog.findViewById(R.id.button_continue).performClick();
        return catalog;
    }

    /** Makes the module as the gateway holds it before it is paired: info all zero. */
    public static void unpair(GatewayStandIn gateway, long module) {
        JsonArray zeros = new JsonArray();
        for (int i = 0; i < 16; i++) zeros.add(0);
        gateway.entities.get(module).data.add("info", zeros);
    }

    /** Links the seeded gateway to an account on the code's developer list and logs in with it. */
    public static SmartHomeContext loginAsDeveloper(Hosts hosts) throws Exception {
        hosts.fixture.cloud.addAccount(DEVELOPER, "Developer", Fixture.hash(Fixture.PASSWORD), hosts.fixture.gateway);
        assertEquals(200, Hosts.runLogin(DEVELOPER, Account.hash(Fixture.PASSWORD)));
        return ApplicationContext.getInstance().smarthome;
    }

    /** The first view of the type in the tree (depth first), or null. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lays the list out so its rows exist, and gives the row at position. */
    public static View row(AbsListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Waits for the screen's list to show a row whose name (R.id.name) is the text, and clicks it. */
    public static void clickRow(final Activity activity, final String name) throws Exception {
        final int[] found = {-1};
        Hosts.waitFor(() -> {
            AbsListView list = activity.findViewById(android.R.id.list);
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                TextView text = row(list, i).findViewById(R.id.name);
                if (text != null && name.equals(text.getText().toString())) found[0] = i;
            }
            return found[0] >= 0;
        });
        AbsListView list = activity.findViewById(android.R.id.list);
        View row = row(list, found[0]);
        // A row with its own listener takes the click; else the list handles it as an item click.
        if (row.hasOnClickListeners()) row.performClick();
        else list.performItemClick(row, found[0], list.getAdapter().getItemId(found[0]));
    }

    /** Waits for a shown dialog whose message is the text, and gives it. */
    public static Dialog dialogWith(final CharSequence message) throws Exception {
        return dialogWith(message, 15);
    }

    /** Waits up to the seconds for a shown dialog whose message is the text, and gives it. */
    public static Dialog dialogWith(final CharSequence message, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!message.toString().equals(messageOf(ShadowDialog.getLatestDialog()))) {
            if (System.currentTimeMillis() > end) fail("no dialog \"" + message + "\"; last: " + messageOf(ShadowDialog.getLatestDialog()));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ShadowDialog.getLatestDialog();
    }

    public static String messageOf(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
