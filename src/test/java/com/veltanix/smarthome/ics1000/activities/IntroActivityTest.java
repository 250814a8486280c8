/*
 * Opens the main screen with the enter_tutorial extra and checks that it starts the tutorial,
 * whose pages are stepped through with next until done closes it.
 */
package com.veltanix.smarthome.ics1000.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ics1000.Hosts1000;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Rule
    public Hosts1000 hosts = Hosts1000.seeded();

    @Test
    public void theMainScreenOpensTheTutorialWhichLeadsThroughItsPages() throws Exception {
        hosts.login();
        Hosts1000.mainScreen(new Intent().putExtra("enter_tutorial", true));
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, Hosts1000.waitForStart(IntroActivity.class)).setup().get();
        // Three clicks on next move from page 1 to page 4, where done is pressed.
        for (int page = 1; page < 4; page++) {
            intro.findViewById(R.id.next_button).performClick();
        }
        intro.findViewById(R.id.done_button).performClick();
        assertTrue(intro.isFinishing());
    }
}
