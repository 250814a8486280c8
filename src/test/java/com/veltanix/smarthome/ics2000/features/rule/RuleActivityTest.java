/*
 * Drives the rule screens from start to finish. Before each test, RulesHost is installed over the
 * fixture and the rules tab of the signed-in home is opened. Each test then works the screens
 * through the Screen helpers and reads the result back from the rule entities the gateway stores.
 * Each screen is reached with Screen.startedBy from the screen that started it and is left with
 * returns, so the calls must follow the screens' own start order. Some tests first sign in a
 * developer account. The actions helper flattens a stored rule's entities into a short string that
 * the tests compare.
 */
package com.veltanix.smarthome.ics2000.features.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.calex.smarthome.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.ics2000.features.actions.modify.ActionEditActivity;
import com.veltanix.smarthome.ics2000.features.actions.modify.ActionPickerActivity;
import com.veltanix.smarthome.ics2000.features.actions.modify.ColorEditActivity;
import com.veltanix.smarthome.ics2000.features.actions.modify.ColorLoopEffectEditActivity;
import com.veltanix.smarthome.ics2000.features.actions.modify.DiscoEffectEditActivity;
import com.veltanix.smarthome.ics2000.features.actions.modify.NotificationEditActivity;
import com.veltanix.smarthome.ics2000.features.devices.color_control.ColorPickerActivity;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.DevicesActivity;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.conditions.ConditionsActivity;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.triggers.TriggersActivity;
import com.veltanix.smarthome.ics2000.features.rule.modify.ConditionEditActivity;
import com.veltanix.smarthome.ics2000.features.rule.timeframe.EndTimeActivity;
import com.veltanix.smarthome.ics2000.features.rule.timeframe.EndTimeTypeActivity;
import com.veltanix.smarthome.ics2000.features.rule.timeframe.StartTimeFixedActivity;
import com.veltanix.smarthome.ics2000.features.rule.timeframe.StartTimeTypeActivity;
import com.veltanix.smarthome.ics2000.features.rule.timeframe.WeekDateActivity;
import com.veltanix.smarthome.ics2000.features.rule.timer.TimeActivity;
import com.veltanix.smarthome.ics2000.features.rules.RulesActivity;

import hosts.Fixture;

import java.util.ArrayList;
import java.util.List;
import hosts.RulesHost;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Building, saving and editing a rule on its screen, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RuleActivityTest {

    @Rule
    public Hosts hosts = Hosts.seeded();
    /**
     * Both fields are set again before every test. openTheRulesTabAsADeveloper replaces tab after
     * signing in a different account.
     */
    private RulesHost rules;
    private RulesActivity tab;

    @Before
    public void openTheRulesTab() throws Exception {
        // RulesHost is installed before sign-in, so its rules are already on the gateway when the
        // rules tab first loads.
        rules = RulesHost.install(hosts.fixture);
        tab = Screen.rulesTab(hosts.login().home.id);
    }

    @After
    public void settle() throws Exception {
        // Settling after each test lets work the screens have queued finish inside that test.
        Screen.settle();
    }

    @Test
    public void aNewRuleIsBuiltSavedAndStoredByTheGateway() throws Exception {
        // A finger works the screens: no view holds the keyboard focus (the time picker's typed
        // hour would otherwise take over the dial's on leaving).
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The add button opens the rule type list. Choosing a rule asks for its name in a dialog,
        // and the positive button then starts RuleActivity from the type screen.
        tab.findViewById(R.id.action_button).performClick();
        Screen<RuleTypesActivity> types = Screen.startedBy(tab, RuleTypesActivity.class);
        types.click(R.string.rule);
        Screen.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Hall at night");
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        Screen<RuleActivity> rule = Screen.startedBy(types.get(), RuleActivity.class);

        // A device trigger: motion in the hall.
        rule.click(R.string.triggers);
        Screen<TriggersActivity> triggers = Screen.startedBy(rule.get(), TriggersActivity.class);
        // The motion entry is clicked once it is shown, and that click starts the device list.
        triggers.clickWhenShown(triggers.get().getString(R.string.motion_detected));
        Screen<DevicesActivity> devices = Screen.startedBy(triggers.get(), DevicesActivity.class);
        devices.click("Hall motion");
        devices.clickView(R.id.done_button);
        // returns hands each screen's result back in the reverse of the order the screens started:
        // first the devices screen, then the trigger list.
        devices.returns();
        triggers.returns();

        // A time span from 22:30 to sunrise.
        rule.click(R.string.conditions);
        Screen<ConditionsActivity> conditions = Screen.startedBy(rule.get(), ConditionsActivity.class);
        // The condition list counts as ready once the open door or window entry shows, and only
        // then is the time span entry clicked.
        Hosts.waitFor(() -> Screen.find(conditions.get().getWindow().getDecorView(), conditions.get().getString(R.string.door_window_is_open)) != null);
        conditions.click(R.string.within_timespan);
        Screen<StartTimeTypeActivity> startType = Screen.startedBy(conditions.get(), StartTimeTypeActivity.class);
        startType.click(R.string.fixed_time);
        Screen<StartTimeFixedActivity> start = Screen.startedBy(startType.get(), StartTimeFixedActivity.class);
        TimePicker picker = Screen.first(start.get().getWindow().getDecorView(), TimePicker.class);
        // The picker is set to 22:30, which the stored start time must read back as the string
        // "22:30".
        picker.setHour(22);
        picker.setMinute(30);
        start.clickMenu(R.id.done);
        Screen<EndTimeTypeActivity> endType = Screen.startedBy(start.get(), EndTimeTypeActivity.class);
        endType.click(R.string.sunrise);
        Screen<EndTimeActivity> end = Screen.startedBy(endType.get(), EndTimeActivity.class);
        // The sunrise end needs no time entered, so the end screen is accepted as shown, followed
        // by the week day screen with its days as shown.
        end.clickMenu(R.id.done);
        Screen<WeekDateActivity> days = Screen.startedBy(end.get(), WeekDateActivity.class);
        days.clickMenu(R.id.done);
        // The chain is undone from the innermost screen outward: days, end, end type, start, start
        // type, then conditions. This is the reverse of the order they were started.
        days.returns();
        end.returns();
        endType.returns();
        start.returns();
        startType.returns();
        conditions.returns();

        // Two actions: the lamp on, the colour bulb to a colour.
        rule.click(R.string.actions);
        Screen<ActionPickerActivity> actions = Screen.startedBy(rule.get(), ActionPickerActivity.class);
        Hosts.waitFor(() -> Screen.find(actions.get().getWindow().getDecorView(), "Lamp") != null);
        // The lamp row's on button adds a switch action. The colour bulb row's colour button opens
        // the colour picker.
        Screen.row(actions.get(), "Lamp").findViewById(R.id.on).performClick();
        Screen.row(actions.get(), "Colour bulb").findViewById(R.id.color).performClick();
        Screen<ColorPickerActivity> colour = Screen.startedBy(actions.get(), ColorPickerActivity.class);
        View wheel = colour.get().findViewById(R.id.rgb_color_picker);
        // getX and getY are offsets inside the parent, so the touch is dispatched to the parent at
        // three quarters across and half way down the wheel.
        touch((View) wheel.getParent(), wheel.getX() + wheel.getWidth() * 0.75f, wheel.getY() + wheel.getHeight() * 0.5f);
        // The picker is left with back rather than a done button; returns then hands its result to
        // the action picker.
        colour.get().onBackPressed();
        colour.returns();
        actions.clickView(R.id.done_button);
        actions.returns();

        rule.clickView(R.id.done_button);

        // The rule is stored only after the rule screen's done button, so the test polls until a
        // rule with this name exists.
        Hosts.waitFor(() -> rules.stored("Hall at night") != null);
        JsonObject stored = rules.stored("Hall at night");
        JsonObject trigger = stored.getAsJsonObject("if").getAsJsonObject("module");
        // The trigger must name the motion sensor's id and be checked by function.
        assertEquals(rules.motionSensor, trigger.get("id").getAsLong());
        assertEquals("function", trigger.get("check").getAsString());
        JsonObject span = stored.getAsJsonArray("timeframes").get(0).getAsJsonObject();
        assertEquals("22:30", span.getAsJsonObject("start").getAsJsonObject("time").get("time").getAsString());
        // The stop time has type 2, the same type the sunrise timer test below expects.
        assertEquals(2, span.getAsJsonObject("stop").getAsJsonObject("time").get("type").getAsInt());
        // Only functions 0 and 10 are collected here, which gives the lamp's switch action and one
        // colour bulb action in the order the rule's entities are stored.
        assertEquals("[" + hosts.fixture.lamp + ":0=1, " + rules.colourBulb + ":10=5]", actions(stored, 0, 10));
    }

    @Test
    public void aStoredRuleIsReorderedAndLosesAnItem() throws Exception {
        // Sensor alert is one of the rules RulesHost installs, and clicking it in the list opens
        // it in RuleActivity.
        Screen.click(tab.findViewById(android.R.id.list), "Sensor alert");
        Screen<RuleActivity> rule = Screen.startedBy(tab, RuleActivity.class);
        rule.clickView(R.id.edit_button);
        Screen.row(rule.get(), "Lamp").findViewById(R.id.up_button).performClick();
        Screen.row(rule.get(), rule.get().getString(R.string.within_timespan)).findViewById(R.id.delete_button).performClick();
        rule.clickView(R.id.done_button);
        rule.clickView(R.id.done_button);

        // Removing the time span leaves an empty timeframes array on the stored rule entity.
        Hosts.waitFor(() -> hosts.fixture.gateway.entities.get(rules.sensorRule).data.getAsJsonArray("timeframes").size() == 0);
        // After the move, the lamp comes before the chime in the entities array, and the
        // notification text is unchanged.
        assertEquals("[" + hosts.fixture.lamp + ":0=1, " + hosts.fixture.chime + ":0=1]", actions(rules.stored("Sensor alert"), 0));
        assertEquals("Sensor|Motion in the hall", rules.stored("Sensor alert").get("notify").getAsString());
    }

    /** The stored rule's actions of the given functions, as "id:function=value". */
    private static String actions(JsonObject rule, int... functions) {
        // Walks the entities array in stored order and, for each action, checks the requested
        // functions in argument order, adding "id:function=value" for each match. For example, a
        // lamp action with function 0 and value 1 gives lamp:0=1. A function asked for twice lists
        // its matches twice. An action without a function, id or value member fails with a
        // NullPointerException, because Gson's get returns null.
        List<String> found = new ArrayList<>();
        for (JsonElement element : rule.getAsJsonArray("entities")) {
            JsonObject action = element.getAsJsonObject();
            for (int function : functions) {
                if (action.get("function").getAsInt() == function) {
                    found.add(action.get("id").getAsLong() + ":" + function + "=" + action.get("value").getAsLong());
                }
            }
        }
        // List.toString joins the entries with a comma and a space inside square brackets, which
        // is the exact form the expected strings are built in.
        return found.toString();
    }

    @Test
    public void aTriggerIsChangedInItsEditor() throws Exception {
        Screen.click(tab.findViewById(android.R.id.list), "Lamp at sunset");
        Screen<RuleActivity> rule = Screen.startedBy(tab, RuleActivity.class);
        Screen.click(rule.get().findViewById(R.id.list), rule.get().getString(R.string.sunset));
        Screen<ConditionEditActivity> editor = Screen.startedBy(rule.get(), ConditionEditActivity.class);
        // Choosing sunrise in the condition editor starts the timer screens, which acceptTheTimer
        // walks before the editor returns.
        editor.click(R.string.sunrise);
        acceptTheTimer(editor);
        editor.returns();
        rule.clickView(R.id.done_button);

        // After the change, the first timer must store time type 2, the same value as the sunrise
        // end in the first test.
        Hosts.waitFor(() -> rules.stored("Lamp at sunset").getAsJsonArray("timers").get(0).getAsJsonObject()
                .getAsJsonObject("time").get("type").getAsInt() == 2);
    }

    @Test
    public void actionsAreChangedInTheirEditors() throws Exception {
        Screen.click(tab.findViewById(android.R.id.list), "Sensor alert");
        Screen<RuleActivity> rule = Screen.startedBy(tab, RuleActivity.class);
        // Each row click opens the editor for that item's kind: first the lamp's switch action,
        // then the colour action, then the notification.
        Screen.row(rule.get(), "Lamp").performClick();
        Screen<ActionEditActivity> action = Screen.startedBy(rule.get(), ActionEditActivity.class);
        Hosts.waitFor(() -> Screen.find(action.get().getWindow().getDecorView(), "Lamp") != null);
        action.clickView(R.id.off);
        action.clickView(R.id.done_button);
        action.returns();
        Screen.row(rule.get(), "Colour bulb").performClick();
        Screen<ColorEditActivity> colour = Screen.startedBy(rule.get(), ColorEditActivity.class);
        View wheel = colour.get().findViewById(R.id.rgb_color_picker);
        // This touch lands half way across and a quarter down the wheel, a different point from
        // the one in the first test.
        touch((View) wheel.getParent(), wheel.getX() + wheel.getWidth() * 0.5f, wheel.getY() + wheel.getHeight() * 0.25f);
        colour.clickView(R.id.done_button);
        colour.returns();
        Screen.row(rule.get(), "Motion in the hall").performClick();
        Screen<NotificationEditActivity> notification = Screen.startedBy(rule.get(), NotificationEditActivity.class);
        ((EditText) notification.get().findViewById(R.id.message)).setText("Someone in the hall");
        notification.clickView(R.id.done_button);
        notification.returns();
        rule.clickView(R.id.done_button);

        Hosts.waitFor(() -> "Sensor|Someone in the hall".equals(rules.stored("Sensor alert").get("notify").getAsString()));
        // The chime still comes before the lamp, as in the rule RulesHost installs, and only the
        // lamp's value changes from 1 to 0.
        assertEquals("[" + hosts.fixture.chime + ":0=1, " + hosts.fixture.lamp + ":0=0]", actions(rules.stored("Sensor alert"), 0));
        // The colour pair is only checked to differ from these values, so any newly picked colour
        // passes.
        assertNotEquals("[" + rules.colourBulb + ":5=1742357627, " + rules.colourBulb + ":10=5]", actions(rules.stored("Sensor alert"), 5, 10));
    }

    @Test
    public void effectsAreChangedInTheirEditors() throws Exception {
        Screen.click(tab.findViewById(android.R.id.list), "Sensor alert");
        Screen<RuleActivity> rule = Screen.startedBy(tab, RuleActivity.class);
        Screen.row(rule.get(), rule.get().getString(R.string.disco)).performClick();
        Screen<DiscoEffectEditActivity> disco = Screen.startedBy(rule.get(), DiscoEffectEditActivity.class);
        disco.clickView(R.id.off);
        disco.clickView(R.id.done_button);
        disco.returns();
        Screen.row(rule.get(), rule.get().getString(R.string.color_loop)).performClick();
        Screen<ColorLoopEffectEditActivity> loop = Screen.startedBy(rule.get(), ColorLoopEffectEditActivity.class);
        SeekBar duration = loop.get().findViewById(R.id.duration);
        // A single right-arrow key press moves the duration bar by one step.
        duration.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        loop.clickView(R.id.done_button);
        loop.returns();
        rule.clickView(R.id.done_button);

        // The disco stopped (type bit 29, no duration); the colour loop one key step longer: 10 s in bits 16-27.
        String effects = "[" + rules.colourBulb + ":11=536870912, " + rules.colourBulb + ":11=655360]";
        Hosts.waitFor(() -> effects.equals(actions(rules.stored("Sensor alert"), 11)));
    }

    /** Signs in with an account on the code's developer list and opens its rules tab. */
    private void openTheRulesTabAsADeveloper() throws Exception {
        // The account is added together with the fixture's gateway, so after sign-in the tab opens
        // on that gateway's home id.
        String developer = "developer01@mail.example";
        hosts.fixture.cloud.addAccount(developer, "Developer", Fixture.hash(Fixture.PASSWORD), hosts.fixture.gateway);
        assertEquals(200, Hosts.runLogin(developer, Account.hash(Fixture.PASSWORD)));
        tab = Screen.rulesTab(hosts.fixture.gateway.homeId);
    }

    @Test
    public void aDeveloperAddsATimerTriggerAndFindsNoSecuritySystem() throws Exception {
        openTheRulesTabAsADeveloper();
        Screen.click(tab.findViewById(android.R.id.list), "Lamp at sunset");
        Screen<RuleActivity> rule = Screen.startedBy(tab, RuleActivity.class);

        // The home has no security system: its trigger is offered but not available.
        rule.click(R.string.triggers);
        Screen<TriggersActivity> triggers = Screen.startedBy(rule.get(), TriggersActivity.class);
        ((TabLayout) triggers.get().findViewById(R.id.tabs)).getTabAt(2).select();
        triggers.clickWhenShown(triggers.get().getString(R.string.security_status));
        // The home has no security system, so choosing that trigger shows a not-available dialog,
        // which the positive button closes.
        assertNotNull(Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                triggers.get().getString(R.string.trigger_not_available)));
        Screen.press(AlertDialog.BUTTON_POSITIVE);

        ((TabLayout) triggers.get().findViewById(R.id.tabs)).getTabAt(1).select();
        triggers.clickWhenShown(triggers.get().getString(R.string.sunrise));
        acceptTheTimer(triggers);
        triggers.returns();
        rule.clickView(R.id.done_button);

        // The new sunrise timer is added after the existing timer, so the rule then holds two
        // timers and the second one has type 2.
        Hosts.waitFor(() -> rules.stored("Lamp at sunset").getAsJsonArray("timers").size() == 2);
        assertEquals(2, rules.stored("Lamp at sunset").getAsJsonArray("timers").get(1).getAsJsonObject()
                .getAsJsonObject("time").get("type").getAsInt());
    }

    @Test
    public void aDeveloperSeesTheActionThatWouldTriggerItsOwnRule() throws Exception {
        openTheRulesTabAsADeveloper();
        Screen.click(tab.findViewById(android.R.id.list), "Lamp at sunset");
        Screen<RuleActivity> rule = Screen.startedBy(tab, RuleActivity.class);
        // lastRow is used because, once the lamp is also a trigger, two rows carry its name and
        // the action row is the last of them.
        assertEquals(R.drawable.icon_switch, icon(Screen.lastRow(rule.get(), "Lamp")));

        // The lamp turned on becomes a trigger of the rule that turns it on.
        rule.click(R.string.triggers);
        Screen<TriggersActivity> triggers = Screen.startedBy(rule.get(), TriggersActivity.class);
        triggers.clickWhenShown(triggers.get().getString(R.string.light_turned_on));
        Screen<DevicesActivity> devices = Screen.startedBy(triggers.get(), DevicesActivity.class);
        devices.click("Lamp");
        devices.clickView(R.id.done_button);
        devices.returns();
        triggers.returns();

        // The action's icon changes to the warning drawable once turning the lamp on is itself a
        // trigger of this rule.
        assertEquals(R.drawable.status_warning, icon(Screen.lastRow(rule.get(), "Lamp")));
    }

    @Test
    public void savingOnBackKeepsTheTriggerAndConditionMaximum() throws Exception {
        openTheRulesTabAsADeveloper();
        // The stored trigger section is captured before any edits so that it can later be shown
        // unchanged after the refused save.
        String stored = rules.stored("Sensor alert").get("if").toString();
        Screen.click(tab.findViewById(android.R.id.list), "Sensor alert");
        Screen<RuleActivity> rule = Screen.startedBy(tab, RuleActivity.class);

        // Its motion trigger and eight lights switching: nine, one over the maximum of eight.
        pickLightTriggers(rule, R.string.light_turned_on, "Lamp", "Dimmer", "Bulb 1", "Bulb 2", "Colour bulb");
        pickLightTriggers(rule, R.string.light_turned_off, "Lamp", "Dimmer", "Bulb 1");
        rule.clickView(R.id.back_button);
        // After the negative button of the back dialog, the stored rule must stay as it was and
        // the screen must stay open, showing the maximum message.
        Screen.press(AlertDialog.BUTTON_NEGATIVE);
        Screen.settle();

        assertEquals(stored, rules.stored("Sensor alert").get("if").toString());
        assertFalse(rule.get().isFinishing());
        assertNotNull(Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                rule.get().getString(R.string.rule_max_triggers_conditions_reached)));
    }

    /** A developer's light trigger picked for the given lights at once. */
    private static void pickLightTriggers(Screen<RuleActivity> rule, int trigger, String... lights) throws Exception {
        rule.click(R.string.triggers);
        Screen<TriggersActivity> triggers = Screen.startedBy(rule.get(), TriggersActivity.class);
        triggers.clickWhenShown(triggers.get().getString(trigger));
        Screen<DevicesActivity> devices = Screen.startedBy(triggers.get(), DevicesActivity.class);
        // Every named light is ticked in the one device list before done, so a single pick adds
        // one trigger for each light.
        for (String light : lights) devices.click(light);
        devices.clickView(R.id.done_button);
        devices.returns();
        triggers.returns();
    }

    /** The timer screens the given one started, time and days, each accepted as shown. */
    private static void acceptTheTimer(Screen<?> from) {
        // The parameter is Screen<?> because both the condition editor and the trigger list start
        // these same timer screens.
        Screen<TimeActivity> time = Screen.startedBy(from.get(), TimeActivity.class);
        time.clickView(R.id.next_button);
        // The timer package has its own WeekDateActivity, written out in full to tell it apart
        // from the timeframe one imported above.
        Screen<com.veltanix.smarthome.ics2000.features.rule.timer.WeekDateActivity> days =
                Screen.startedBy(time.get(), com.veltanix.smarthome.ics2000.features.rule.timer.WeekDateActivity.class);
        days.clickView(R.id.next_button);
        days.returns();
        time.returns();
    }

    /** The resource the row's icon was made from. */
    private static int icon(View row) {
        ImageView image = (ImageView) row.findViewById(android.support.v4.R.id.icon);
        // The icon is identified by the resource id Robolectric records when the drawable is
        // created, rather than by comparing drawables.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** A finger put down and lifted at the point. */
    private static void touch(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Both events share the down time, fall 50 ms apart and sit at the same point, so the view
        // receives a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
