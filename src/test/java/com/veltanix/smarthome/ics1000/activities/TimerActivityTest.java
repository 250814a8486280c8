/*
 * Builds timers on the timer screen and checks what reaches the gateway fixture and the home
 * model. The first test sets a dusk-relative time, a date range, weekend days and summer months
 * for the scene "Night". It then reopens that timer by name to edit and pause it. The second test
 * opens a timer from a scene and pauses it before it is ever saved.
 */
package com.veltanix.smarthome.ics1000.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.ics1000.Hosts1000;
import com.veltanix.smarthome.ics1000.views.EventDeviceView;

import hosts.Gateway1000StandIn;

import java.util.Arrays;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    @Rule
    public Hosts1000 hosts = Hosts1000.seeded();

    /**
     * Opens the date panel with the given button and spins its three wheels. Days and months are
     * 1-based and the wheels 0-based, so day 31 becomes item 30 and month 10 item 9; yearsAhead is
     * used as the item itself.
     */
    static void setDate(TimerActivity screen, int buttonId, int day, int month, int yearsAhead) {
        screen.findViewById(buttonId).performClick();
        // All three wheels are read from timer_date_view, so the panel is found only after the
        // button has opened it.
        View panel = screen.findViewById(R.id.timer_date_view);
        ((WheelView) panel.findViewById(R.id.date)).setCurrentItem(day - 1);
        ((WheelView) panel.findViewById(R.id.months)).setCurrentItem(month - 1);
        ((WheelView) panel.findViewById(R.id.years)).setCurrentItem(yearsAhead);
        panel.findViewById(R.id.done_btn).performClick();
    }

    @Test
    public void aTimerForASceneIsSetAfterDuskOnSummerWeekendsBetweenTwoDatesThenEditedAndPaused() throws Exception {
        hosts.login();
        TimersActivity timers = Robolectric.buildActivity(TimersActivity.class).setup().get();
        timers.findViewById(R.id.action_button).performClick();
        // The add button leads to a picker of devices and scenes. The row is matched as a scene
        // named "Night", since devices share the same layout.
        TimerInitActivity pick = Robolectric.buildActivity(TimerInitActivity.class, Hosts1000.waitForStart(TimerInitActivity.class)).setup().get();
        Hosts1000.find(pick.findViewById(R.id.options_lyt), EventDeviceView.class,
                row -> row.isEvent() && row.getEvent().name.equals("Night")).findViewById(R.id.check_btn).performClick();
        pick.findViewById(R.id.done_button).performClick();
        Intent toTimer = Hosts1000.waitForStart(TimerActivity.class);
        TimerActivity screen = Robolectric.buildActivity(TimerActivity.class, toTimer).setup().get();

        screen.findViewById(R.id.start_time_btn).performClick();
        View time = screen.findViewById(R.id.timer_time_view);
        // The dusk button, hours wheel item 3 and the after button together give the offset later
        // asserted on time_txt.
        time.findViewById(R.id.dusk_btn).performClick();
        ((WheelView) time.findViewById(R.id.hours)).setCurrentItem(3);
        time.findViewById(R.id.after_btn).performClick();
        time.findViewById(R.id.done_btn).performClick();
        // Start date 1 March and end date 31 October, both one year ahead.
        setDate(screen, R.id.start_date_btn, 1, 3, 1);
        setDate(screen, R.id.end_date_btn, 31, 10, 1);
        screen.findViewById(R.id.set_days_btn).performClick();
        screen.findViewById(R.id.timer_days_view).findViewById(R.id.weekend_btn).performClick();
        screen.findViewById(R.id.timer_days_view).findViewById(R.id.done_btn).performClick();
        screen.findViewById(R.id.set_months_btn).performClick();
        screen.findViewById(R.id.timer_months_view).findViewById(R.id.summer_btn).performClick();
        screen.findViewById(R.id.timer_months_view).findViewById(R.id.done_btn).performClick();
        // Cancel comes before done, yet the expected command still holds every choice, so cancel
        // does not undo panels already confirmed.
        screen.findViewById(R.id.cancel_btn).performClick();
        screen.findViewById(R.id.done_btn).performClick();

        // A two-digit year one ahead of now, matching yearsAhead 1 above: the current year minus
        // 2000, plus 1, formatted with %02d.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 2000 + 1;
        String expected = String.format("!FqP\"Night\",T95:03,S01/03/%02d,E31/10/%02d,Dxxxxxss,Mxxxxxjjaxxxx", year, year);
        Gateway1000StandIn gateway = hosts.fixture.gateway;
        // The timer is looked up under the name the screen gave it, and its value must equal the
        // whole expected command.
        Hosts.waitFor(() -> expected.equals(gateway.timers.get(screen.timer.name)));
        // The displayed text ends with a space after the dusk label, and the assertion includes
        // it.
        assertEquals("15 " + screen.getString(R.string.minutes) + " " + screen.getString(R.string.after_dusk) + " ",
                screen.time_txt.getText().toString());

        // Opened again from the list, its time keeps the dusk offset; pausing takes it off the gateway.
        TimerActivity again = Robolectric.buildActivity(TimerActivity.class, new Intent().putExtra("timerId", screen.timer.name)).setup().get();
        // Edit is clicked, then the time panel is opened and confirmed without changes.
        again.findViewById(R.id.edit_button).performClick();
        again.findViewById(R.id.start_time_btn).performClick();
        again.findViewById(R.id.timer_time_view).findViewById(R.id.done_btn).performClick();
        // Confirming the untouched panel must leave the stored dusk time as it was.
        assertEquals("95:03", again.timer.time);
        again.findViewById(R.id.cancel_btn).performClick();
        // Cancel leaves edit mode before pause is pressed.
        again.findViewById(R.id.pause_btn).performClick();
        // Pause removes the timer from the gateway under the same name.
        Hosts.waitFor(() -> !gateway.timers.containsKey(screen.timer.name));
    }

    @Test
    public void aNewTimerForASceneThatIsPausedBeforeDoneClosesAndIsKeptNowhere() throws Exception {
        LightwaveRFController controller = hosts.login();
        Intent toScene = new Intent().putExtra("name", "Night").putExtra("mode", 2);
        // The scene screen's schedule button gives a new, unsaved timer for "Night".
        Robolectric.buildActivity(EventActivity.class, toScene).setup().get().findViewById(R.id.schedule_btn).performClick();
        TimerActivity screen = Robolectric.buildActivity(TimerActivity.class, Hosts1000.waitForStart(TimerActivity.class)).setup().get();

        screen.findViewById(R.id.pause_btn).performClick();
        // With pause pressed first, done closes the screen and the home model gets no timer under
        // that name.
        screen.findViewById(R.id.done_btn).performClick();

        assertTrue(screen.isFinishing());
        assertNull(controller.home.getTimer(screen.timer.name));
        Gateway1000StandIn gateway = hosts.fixture.gateway;
        String delete = "!FxP\"" + screen.timer.name + "\"|Deleting Timer";
        // The wait ends once the gateway has received this delete text exactly twice.
        Hosts.waitFor(() -> gateway.received.stream().filter(delete::equals).count() == 2);
        // Only the two seeded timers remain, in their seeded order, so nothing of the new timer is
        // left on the gateway.
        assertEquals(Arrays.asList("Wake", "Old"), Arrays.asList(gateway.timers.keySet().toArray()));
    }
}
