package com.veltanix.smarthome.ics2000.features.devices.color_control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.Screens;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.actions.ColorEffectValue;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.ics2000.features.devices.RoomActivity;
import com.veltanix.smarthome.ics2000.features.effects.ColorLoopView;
import com.veltanix.smarthome.ics2000.features.effects.DiscoView;
import com.veltanix.smarthome.views.ics2000.controls.ZigbeeLightControlView;

import hosts.GatewayStandIn;
import hosts.ScenesHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Colour, temperature and effects of a Zigbee light, from its room row, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ColorControlActivityTest {

    @Rule
    public Hosts hosts = Hosts.seeded();
    @Rule
    public Screens screens = new Screens();

    /**
     * Unlike the device tests' openRoom, this does not wait for rows; row() below does the
     * waiting.
     */
    static RoomActivity openLivingRoom(Screens screens, SmartHomeContext context, long livingRoom) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class)
                .putExtra(Extras.EXTRA_HOME_ID, context.home.id)
                .putExtra(Extras.EXTRA_AREA_ID, livingRoom)
                .putExtra(Extras.EXTRA_NAME, "Living room");
        return screens.open(RoomActivity.class, intent).get();
    }

    /** The room's row for the light or group of that name. */
    static ZigbeeLightControlView row(RoomActivity room, String name) throws Exception {
        // Filled inside the polling lambda. Being final, the list is mutated rather than
        // reassigned, and it still holds the last poll's rows after the wait.
        List<ZigbeeLightControlView> rows = new ArrayList<>();
        Hosts.waitFor(() -> {
            // Cleared on each poll, so rows from earlier tries do not pile up.
            rows.clear();
            List<ListView> lists = new ArrayList<>();
            find(room.getWindow().getDecorView(), ListView.class, lists);
            // Makes each list create its item views, so the rows exist in the view tree without a
            // layout pass.
            for (ListView list : lists) shadowOf(list).populateItems();
            find(room.getWindow().getDecorView(), ZigbeeLightControlView.class, rows);
            for (ZigbeeLightControlView row : rows) {
                if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) return true;
            }
            return false;
        });
        // Repeats the name match on the rows of the poll that succeeded.
        for (ZigbeeLightControlView row : rows) {
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) return row;
        }
        return null;
    }

    /**
     * Collects every match depth first and keeps searching inside a match's children, unlike
     * Screens.find, which stops at the first one.
     */
    static <T extends View> void find(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) into.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, into);
        }
    }

    static <T extends View> T first(Activity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), type, found);
        // Throws IndexOutOfBoundsException when no view of the type exists.
        return found.get(0);
    }

    /** A finger put down and lifted at the given fractions of the view's width and height. */
    static void touch(Activity activity, View view, float fx, float fy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Example: a view at window position (100, 200), 400 by 400, touched at 0.95 and 0.5 gives
        // x = 480 and y = 400.
        float x = at[0] + fx * view.getWidth(), y = at[1] + fy * view.getHeight();
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 10 ms after the down at the same point, so the pickers see a tap, not
        // a drag.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work the touch posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long state(GatewayStandIn gateway, long id, int function) {
        // Read under the stand-in's lock, so a message it is applying is seen whole or not at all.
        synchronized (gateway) {
            List<Long> states = gateway.entities.get(id).states;
            // A function index past the list's end gives -1, so waits for a positive or exact
            // value keep polling. Example: with 10 states, function 10 gives -1.
            return states.size() > function ? states.get(function) : -1;
        }
    }

    @Test
    public void aLightsColourTemperatureAndEffectsReachTheGatewayAndComeBackToTheRoomRow() throws Exception {
        ScenesHost.install(hosts.fixture);
        SmartHomeContext context = hosts.login();
        GatewayStandIn gateway = hosts.fixture.gateway;
        long bulb = hosts.fixture.bulb1;
        RoomActivity room = openLivingRoom(screens, context, hosts.fixture.livingRoom);
        row(room, "Bulb 1").findViewById(R.id.color).performClick();
        // The room is not paused or stopped here; the test only reuses the recorded intent.
        Intent intent = shadowOf(room).getNextStartedActivityForResult().intent;
        ColorControlActivity activity = screens.open(ColorControlActivity.class, intent).get();

        // Right of the disk's centre is red.
        touch(activity, activity.findViewById(R.id.rgb_color_picker), 0.95f, 0.5f);
        // Function 10 is expected to become 5 after the colour touch and 9 after the temperature
        // touch, which tells the two writes apart.
        Hosts.waitFor(() -> state(gateway, bulb, 10) == 5);
        assertEquals(1, state(gateway, bulb, 3));
        // Kept so the temperature touch can be shown to leave function 5 unchanged.
        long xy = state(gateway, bulb, 5);

        touch(activity, activity.findViewById(R.id.temperature_color_picker), 0.5f, 0.5f);
        Hosts.waitFor(() -> state(gateway, bulb, 10) == 9);
        assertEquals(300, state(gateway, bulb, 9));
        assertEquals(xy, state(gateway, bulb, 5));

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Lets the selected tab's views be created before first() looks for the effect views.
        shadowOf(Looper.getMainLooper()).idle();
        first(activity, ColorLoopView.class).findViewById(R.id.on).performClick();
        Hosts.waitFor(() -> state(gateway, bulb, 11) > 0);
        assertEquals(ColorEffectValue.Type.COLOR_LOOP, ColorEffectValue.fromValue(state(gateway, bulb, 11)).type);
        first(activity, DiscoView.class).findViewById(R.id.on).performClick();
        // The disco switch replaces the colour loop in function 11 rather than adding a second
        // value.
        Hosts.waitFor(() -> ColorEffectValue.fromValue(state(gateway, bulb, 11)).type == ColorEffectValue.Type.DISCO);

        activity.onBackPressed();
        // The room gets the colour screen's result through its shadow, with the same intent the
        // room recorded, instead of going through Screens.returnResult.
        shadowOf(room).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        ZigbeeLightControlView row = row(room, "Bulb 1");
        assertEquals(activity.getString(R.string.fx), ((TextView) row.findViewById(android.support.v4.R.id.text)).getText().toString());
    }
}
