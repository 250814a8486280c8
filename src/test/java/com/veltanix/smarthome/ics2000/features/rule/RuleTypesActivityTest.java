/*
 * Drives the rules tab's add button to the rule-type screen, then walks the timer wizard and the
 * notification wizard screen by screen through Screen, and finds the rule each one leaves in
 * RulesHost by its name. Each wizard screen is started for a result by the one before it. Results
 * are handed back innermost first, so each parent finishes in turn, ending with the rule-type
 * screen. A third test checks that an empty name starts no wizard.
 */
package com.veltanix.smarthome.ics2000.features.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.calex.smarthome.R;
import com.google.gson.JsonObject;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.ics2000.features.rule.notification_wizard.DevicesActivity;
import com.veltanix.smarthome.ics2000.features.rule.notification_wizard.NotificationActivity;
import com.veltanix.smarthome.ics2000.features.rule.notification_wizard.TriggersActivity;
import com.veltanix.smarthome.ics2000.features.rule.timer_wizard.ActionActivity;
import com.veltanix.smarthome.ics2000.features.rule.timer_wizard.PrimaryTimeTypeActivity;
import com.veltanix.smarthome.ics2000.features.rule.timer_wizard.WeekDateActivity;
import com.veltanix.smarthome.ics2000.features.rules.RulesActivity;

import hosts.RulesHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The easy ways to a rule: the timer wizard and the notification wizard, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RuleTypesActivityTest {

    /**
     * Each test gets its own seeded hosts; hosts.fixture supplies the lamp id the timer rule is
     * checked against.
     */
    @Rule
    public Hosts hosts = Hosts.seeded();
    private RulesHost rules;
    private Screen<RuleTypesActivity> types;

    /**
     * Every test starts on the rule-type screen. RulesHost is installed on the fixture before
     * login, and the add button must have started RuleTypesActivity for a result, or startedBy
     * fails.
     */
    @Before
    public void openTheRuleTypes() throws Exception {
        rules = RulesHost.install(hosts.fixture);
        RulesActivity tab = Screen.rulesTab(hosts.login().home.id);
        tab.findViewById(R.id.action_button).performClick();
        types = Screen.startedBy(tab, RuleTypesActivity.class);
    }

    /**
     * Screen.settle runs after each test so background work and main-thread events from this test
     * cannot hold back the next one.
     */
    @After
    public void settle() throws Exception {
        Screen.settle();
    }

    @Test
    public void theTimerWizardEndsInAStoredRule() throws Exception {
        // The timer wizard first asks for a name in a dialog. That typed name is how the stored
        // rule is found at the end.
        types.click(R.string.timer_wizard);
        Screen.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Morning lamp");
        Screen.press(AlertDialog.BUTTON_POSITIVE);

        Screen<PrimaryTimeTypeActivity> time = Screen.startedBy(types.get(), PrimaryTimeTypeActivity.class);
        time.click(R.string.sunrise);
        time.clickView(R.id.next_button);
        Screen<WeekDateActivity> days = Screen.startedBy(time.get(), WeekDateActivity.class);
        days.clickView(R.id.next_button);
        Screen<ActionActivity> actions = Screen.startedBy(days.get(), ActionActivity.class);
        // The action list fills in the background, so the test waits for the Lamp row before
        // switching it on.
        Hosts.waitFor(() -> Screen.find(actions.get().getWindow().getDecorView(), "Lamp") != null);
        Screen.row(actions.get(), "Lamp").findViewById(R.id.on).performClick();
        actions.clickView(R.id.done_button);

        Hosts.waitFor(() -> actions.get().isFinishing());
        // Results go back innermost first. Each returns() needs its screen already finishing,
        // which only happens once the child's result has reached it.
        actions.returns();
        days.returns();
        time.returns();
        assertTrue(types.get().isFinishing());
        JsonObject stored = rules.stored("Morning lamp");
        // Picking sunrise is expected to leave time type 2 in the first timer, and the switched
        // lamp as the first entity.
        assertEquals(2, stored.getAsJsonArray("timers").get(0).getAsJsonObject().getAsJsonObject("time").get("type").getAsInt());
        assertEquals(hosts.fixture.lamp, stored.getAsJsonArray("entities").get(0).getAsJsonObject().get("id").getAsLong());
    }

    @Test
    public void theNotificationWizardEndsInAStoredRule() throws Exception {
        types.click(R.string.notification_wizard);
        Screen<TriggersActivity> triggers = Screen.startedBy(types.get(), TriggersActivity.class);
        // The trigger choices appear asynchronously, so the click waits until the motion text is
        // shown.
        triggers.clickWhenShown(triggers.get().getString(R.string.motion_detected));
        Screen<DevicesActivity> devices = Screen.startedBy(triggers.get(), DevicesActivity.class);
        devices.click("Hall motion");
        devices.clickView(R.id.done_button);
        Screen<NotificationActivity> notification = Screen.startedBy(devices.get(), NotificationActivity.class);
        notification.clickView(R.id.done_button);

        Hosts.waitFor(() -> notification.get().isFinishing());
        notification.returns();
        devices.returns();
        triggers.returns();
        assertTrue(types.get().isFinishing());
        String title = types.get().getString(R.string.motion_detected);
        // The rule is named from the trigger title and the device, for example the motion title
        // followed by ": Hall motion". The notify field joins the same two with a bar.
        JsonObject stored = rules.stored(title + ": Hall motion");
        assertEquals(title + "|Hall motion", stored.get("notify").getAsString());
        assertEquals(rules.motionSensor, stored.getAsJsonObject("if").getAsJsonObject("module").get("id").getAsLong());
    }

    @Test
    public void anEmptyNameGivesTheCodesMessage() throws Exception {
        // The plain rule type also asks for a name. OK with none only shows the toast, and the
        // screen starts no activity.
        types.click(R.string.rule);
        Screen.press(AlertDialog.BUTTON_POSITIVE);

        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(types.get()).getNextStartedActivityForResult());
    }
}
