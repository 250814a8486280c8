/*
 * Checks the three ways the scene screen runs the seeded scene "Away" against the gateway fixture:
 * start now, start after a delay, and open the scheduler. Each step builds a fresh screen through
 * scene() after login() has run.
 */
package com.veltanix.smarthome.ics1000.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.ics1000.Hosts1000;

import hosts.Gateway1000StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    @Rule
    public Hosts1000 hosts = Hosts1000.seeded();

    /**
     * Builds and fully sets up the scene screen for the named scene. Mode 2 goes in the intent, as
     * every caller in these tests uses.
     */
    static EventActivity scene(String name) {
        Intent intent = new Intent().putExtra("name", name).putExtra("mode", 2);
        return Robolectric.buildActivity(EventActivity.class, intent).setup().get();
    }

    @Test
    public void aSceneRunsNowLaterOrOnASchedule() throws Exception {
        hosts.login();
        Gateway1000StandIn gateway = hosts.fixture.gateway;

        scene("Away").findViewById(R.id.start_btn).performClick();
        // Starting now is checked twice: the gateway lists the scene as started, and a device it
        // controls reaches the expected state.
        Hosts.waitFor(() -> gateway.started.contains("Away"));
        assertEquals("off", gateway.devices.get("R2D1"));

        EventActivity later = scene("Away");
        later.findViewById(R.id.delay_btn).performClick();
        later.findViewById(R.id.start_time_view).findViewById(R.id.done_btn).performClick();
        // The gateway already holds two seeded timers, so a third entry shows the delayed start
        // arrived. Index 2 assumes the timers map keeps insertion order.
        Hosts.waitFor(() -> gateway.timers.size() == 3);
        String timer = gateway.timers.values().toArray(new String[0])[2];
        // The regex fixes only the scene name. The time and date are matched as digits because the
        // test never sets them.
        assertTrue(timer, timer.matches("!FqP\"Away\",T\\d\\d:\\d\\d,S\\d\\d/\\d\\d/\\d\\d,Dmtwtfss,Mjfmamjjasond"));

        scene("Away").findViewById(R.id.schedule_btn).performClick();
        assertEquals("Away", Hosts1000.waitForStart(TimerActivity.class).getStringExtra("eventName"));
    }
}
