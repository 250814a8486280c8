package com.veltanix.smarthome;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.calex.smarthome.R;

import hosts.Fixture;
import hosts.GatewayStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command. Starts the host stand-ins on 127.0.0.1 (seeded), then the app as Android
 * starts it: the manifest's Application and its launcher activity, and prints each screen it
 * reaches (activity and visible texts). With -Dstart.account=EMAIL (a seeded account; its
 * password from -Dstart.password, the seeded one without it) it chooses the gateway line and logs
 * in through the login screen to the main screen.
 *
 *   mvn -o test -Dtest=Start [-Dstart.account=user@example.com]
 *
 * Not named *Test, so the test run leaves it out. The static helpers follow the app from screen
 * to screen and serve the tests of the start as well.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Rule
    public Hosts hosts = Hosts.seeded();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== Hosts: cloud " + System.getProperty("smarthome.cloud") + ", gateway " + Fixture.GATEWAY_MAC
                + " on 127.0.0.1:" + GatewayStandIn.PORT + "; seeded account " + Fixture.EMAIL + " / " + Fixture.PASSWORD);
        System.out.println("== Application " + app.getClass().getName());
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a launcher", launcher);
        Activity screen = show(launch(launcher));
        screen = show(next(screen));

        String account = System.getProperty("start.account", "");
        if (account.isEmpty()) return;
        // The product choice's first tile is the gateway line.
        screen = show(chooseProduct(screen, 0));
        show(logIn(screen, account, System.getProperty("start.password", Fixture.PASSWORD)));
    }

    /** On the product choice, taps the tile at the position; gives the login screen. */
    public static Activity chooseProduct(Activity products, int position) throws Exception {
        ((RecyclerView) products.findViewById(R.id.recycler_view)).getChildAt(position).performClick();
        return next(products);
    }

    /** On the login screen, types the account and taps "log in"; gives the screen that follows. */
    public static Activity logIn(Activity login, String email, String password) throws Exception {
        type(login, email, password);
        return next(login);
    }

    /** Types the account into the login screen and taps "log in". */
    public static void type(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    /** Taps the view showing the text (waiting up to 15 s for it): its row or button, or its item in a list. */
    public static void tap(Activity screen, String text) throws Exception {
        View view = null;
        for (int i = 0; i < 300 && view == null; i++) {
            idle(FRAME);
            view = find(screen.getWindow().getDecorView(), text);
            if (view == null) Thread.sleep(50);
        }
        if (view == null) throw new AssertionError("\"" + text + "\" is not shown: " + texts(screen));
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            list.performItemClick(view, list.getPositionForView(view), list.getItemIdAtPosition(list.getPositionForView(view)));
        }
        idle(Duration.ZERO);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Creates, starts and shows the activity the intent names, as Android does. */
    public static Activity launch(Intent intent) throws Exception {
        return launch(intent, null, -1);
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent, Activity below, int requestCode) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        record(null);
        records.put(controller.get(), new Record(controller, below, requestCode));
        idle(FRAME);
        return controller.get();
    }

    /**
     * Waits (at most 60 s of app time) for the next activity the app starts and launches it; the
     * screen it was started from is paused, then stopped unless the new one is translucent or a
     * dialog, and destroyed when it has finished.
     */
    public static Activity next(Activity from) throws Exception {
        for (int i = 0; i < 600 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            idle(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen follows " + from.getClass().getSimpleName() + ": " + texts(from) + " " + dialog());
        }
        ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
        Record record = record(from);
        if (record != null) {
            record.controller.pause();
            record.paused = true;
        }
        // A screen started with FLAG_ACTIVITY_FORWARD_RESULT answers the request its starter was to answer.
        boolean forward = record != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0;
        Activity next = forward ? launch(intent, record.below, record.requestCode)
                : launch(intent, from, forResult != null && forResult.intent == intent ? forResult.requestCode : -1);
        if (record != null) {
            if (from.isFinishing() || !seeThrough(next)) {
                record.controller.stop();
                record.stopped = true;
            }
            if (from.isFinishing()) destroy(from);
        }
        return next;
    }

    /** Whether the screen lets the one below show, so that Android only pauses that one: a floating (dialog) or translucent window. */
    private static boolean seeThrough(Activity screen) {
        TypedArray window = screen.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        try {
            return window.getBoolean(0, false) || window.getBoolean(1, false);
        } finally {
            window.recycle();
        }
    }

    /**
     * The screen has finished: in Android's order it is paused, the screen it was started from is
     * restarted (when it was stopped), handed the result and resumed, and then the finished one is
     * stopped and destroyed. Gives the screen below.
     */
    public static Activity back(Activity finished) {
        Record record = record(finished);
        record.controller.pause();
        Record below = record(record.below);
        if (below.stopped) below.controller.restart();
        if (record.requestCode >= 0) {
            shadowOf(record.below).callOnActivityResult(record.requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        below.controller.resume();
        below.paused = below.stopped = false;
        record.controller.stop();
        destroy(finished);
        idle(Duration.ZERO);
        return record.below;
    }

    /** The screen is rotated: Android saves its state, destroys it and creates it anew from that state. Gives the new screen. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T rotate(T screen) {
        Record record = records.remove(screen);
        T rotated = (T) record.controller.recreate().get();
        records.put(rotated, record);
        idle(Duration.ZERO);
        return rotated;
    }

    /** Ends the screens still open, the last first, as Android does when the app's task ends (Hosts does at a test's end). */
    public static void finish() {
        record(null);
        List<Activity> open = new ArrayList<>(records.keySet());
        Collections.reverse(open);
        for (Activity screen : open) {
            Record record = records.get(screen);
            if (!record.paused) record.controller.pause();
            if (!record.stopped) record.controller.stop();
            destroy(screen);
        }
    }

    private static void destroy(Activity screen) {
        records.remove(screen).controller.destroy();
    }

    /** What Android keeps of a started screen: its lifecycle, the screen below and the request it answers (-1 for none). */
    private static final class Record {
        final ActivityController<? extends Activity> controller;
        final Activity below;
        final int requestCode;
        boolean paused, stopped;

        Record(ActivityController<? extends Activity> controller, Activity below, int requestCode) {
            this.controller = controller;
            this.below = below;
            this.requestCode = requestCode;
        }
    }

    private static final Map<Activity, Record> records = new LinkedHashMap<>();
    private static Application recordsOf;

    /** The record of a screen (none for null); the records of an earlier test's app are dropped first. */
    private static Record record(Activity screen) {
        if (recordsOf != RuntimeEnvironment.getApplication()) {
            records.clear();
            recordsOf = RuntimeEnvironment.getApplication();
        }
        return screen == null ? null : records.get(screen);
    }

    /** The labels of a tab host's tabs, in their order. */
    public static List<String> tabs(TabActivity main) {
        // Under Robolectric the tab host keeps its tabs apart from the layout, each indicator a child.
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < main.getTabHost().getChildCount(); i++) collect(main.getTabHost().getChildAt(i), labels);
        return labels;
    }

    /** Starts the activity of the open tab, as the tab host does. */
    public static Activity tab(TabActivity main) throws Exception {
        return launch(shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
    }

    /** Time enough for a frame: views laid out, lists filled. */
    private static final Duration FRAME = Duration.ofMillis(50);

    /** Runs the main looper, moving the app's clock on by the given time. */
    public static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The texts the screen shows. */
    public static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts of the open dialog, empty when none is open. */
    public static List<String> dialog() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static Activity show(Activity screen) throws Exception {
        System.out.println("== Screen " + screen.getClass().getName() + (screen.isFinishing() ? " (finished)" : ""));
        System.out.println("   texts: " + texts(screen));
        if (!dialog().isEmpty()) System.out.println("   dialog: " + dialog());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (screen instanceof TabActivity) {
            TabActivity main = (TabActivity) screen;
            System.out.println("   tabs: " + tabs(main) + ", open: " + main.getTabHost().getCurrentTabTag());
            show(tab(main));
        }
        return screen;
    }

    private static void collect(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (text.getTransformationMethod() instanceof PasswordTransformationMethod && text.getText().length() > 0) {
                shown = "\u2022".repeat(shown.length());
            }
            if (shown != null && shown.length() > 0) into.add(shown.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), into);
        }
    }
}
