/*
 * Opens the timer list and checks that the seeded timer "Old" is removed by opening the list
 * alone, while "Wake" is shown. "Wake" is then deleted in edit mode, from both the gateway and the
 * home model.
 */
package com.veltanix.smarthome.ics1000.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.ics1000.Hosts1000;
import com.veltanix.smarthome.ics1000.views.TimerView;

import hosts.Gateway1000StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimersActivityTest {

    @Rule
    public Hosts1000 hosts = Hosts1000.seeded();

    @Test
    public void anExpiredTimerGoesAndAnotherIsDeleted() throws Exception {
        LightwaveRFController controller = hosts.login();
        Gateway1000StandIn gateway = hosts.fixture.gateway;
        TimersActivity timers = Robolectric.buildActivity(TimersActivity.class).setup().get();

        // Nothing is clicked before this wait, so building the list screen alone takes "Old" off
        // the gateway and out of the home model.
        Hosts.waitFor(() -> !gateway.timers.containsKey("Old"));
        assertNull(controller.home.getTimer("Old"));
        LinearLayout rows = (LinearLayout) timers.findViewById(R.id.timers_lyt);
        // One row is left. Its name field reads "Home" and its details read the localised "at"
        // plus 07:30.
        assertEquals(1, rows.getChildCount());
        TimerView wake = (TimerView) rows.getChildAt(0);
        assertEquals("Home", ((TextView) wake.findViewById(R.id.name)).getText().toString());
        assertEquals(timers.getString(R.string.at) + " 07:30", ((TextView) wake.findViewById(R.id.details_txt)).getText().toString());

        timers.findViewById(R.id.edit_button).performClick();
        wake.findViewById(R.id.delete_btn).performClick();
        // With "Old" already gone, deleting "Wake" leaves the gateway with no timers at all.
        Hosts.waitFor(gateway.timers::isEmpty);
        assertFalse(controller.home.home.timersByName.containsKey("Wake"));
    }
}
