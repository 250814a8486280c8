package com.veltanix.smarthome.ics2000.features.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.controllers.Injection;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.ics2000.features.rules.RulesActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A screen started by another one for a result, run as the system runs it: built from the intent
 * its parent sent, and when it finishes its result goes back to the parent and it is destroyed.
 */
public final class Screen<T extends Activity> {

    public final ActivityController<T> controller;
    private final Activity parent;
    private final Intent intent;

    private Screen(ActivityController<T> controller, Activity parent, Intent intent) {
        this.controller = controller;
        this.parent = parent;
        this.intent = intent;
    }

    public T get() {
        return controller.get();
    }

    /** The rules tab of the signed-in home, as the main screen opens it, once its list is shown. */
    public static RulesActivity rulesTab(long homeId) throws Exception {
        Intent intent = new Intent().putExtra(Extras.EXTRA_HOME_ID, homeId);
        RulesActivity tab = Robolectric.buildActivity(RulesActivity.class, intent).setup().get();
        Hosts.waitFor(() -> tab.getSupportFragmentManager().findFragmentByTag("RULE_LIST_FRAGMENT") != null);
        return tab;
    }

    /** The screen the parent started last, which must be of the given class. */
    public static <T extends Activity> Screen<T> startedBy(Activity parent, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertNotNull("nothing started by " + parent, started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return new Screen<>(Robolectric.buildActivity(type, started.intent).setup(), parent, started.intent);
    }

    /** The screen has finished: its result goes to the parent, and it is destroyed. */
    public void returns() {
        assertTrue(get() + " has not finished", get().isFinishing());
        shadowOf(parent).receiveResult(intent, shadowOf(get()).getResultCode(), shadowOf(get()).getResultIntent());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the app's background work end and its results reach the screens. Run after each test:
     * the controllers are process-wide, and a main-thread event of theirs left undelivered when a
     * test ends would hold back every later one.
     */
    public static void settle() throws Exception {
        Injection.EXECUTOR.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the shown text as a finger does: on the view that takes the click, or on its list row. */
    public static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("\"" + text + "\" not shown", view);
        while (view != null) {
            if (view.hasOnClickListeners()) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        fail("\"" + text + "\" takes no click");
    }

    /** The shown view with the given text, or null. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the text anywhere on the screen, scrolling its list to it when it is not shown. */
    public void click(String text) {
        if (find(get().getWindow().getDecorView(), text) == null) row(get(), text);
        click(get().getWindow().getDecorView(), text);
    }

    /** Clicks the shown text anywhere on the screen once it is shown. */
    public void clickWhenShown(String text) throws Exception {
        Hosts.waitFor(() -> find(get().getWindow().getDecorView(), text) != null);
        click(text);
    }

    /** Clicks the shown text's string anywhere on the screen. */
    public void click(int text) {
        click(get().getString(text));
    }

    /** Clicks the view with the given id. */
    public void clickView(int id) {
        get().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the menu item with the given id. */
    public void clickMenu(int id) {
        shadowOf(get()).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view of the given class, or null. */
    public static <V extends View> V first(View root, Class<V> type) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = first(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses a button of the dialog shown last (DialogInterface.BUTTON_POSITIVE, ...) and gives the dialog. */
    public static android.support.v7.app.AlertDialog press(int button) {
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The row of the screen's list showing the given text, scrolled to as a finger does. */
    public static View row(Activity screen, String text) {
        ListView list = first(screen.getWindow().getDecorView(), ListView.class);
        View view = find(list, text);
        for (int i = 0; view == null && i < list.getCount(); i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            view = find(list, text);
        }
        assertNotNull("\"" + text + "\" not in the list", view);
        while (view.getParent() != list) view = (View) view.getParent();
        return view;
    }

    /** The last row of the screen's list showing the given text, the list scrolled to its end. */
    public static View lastRow(Activity screen, String text) {
        ListView list = first(screen.getWindow().getDecorView(), ListView.class);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        fail("\"" + text + "\" not at the end of the list");
        return null;
    }
}
