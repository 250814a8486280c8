/*
 * Picks a theme from the theme list and confirms it. It checks that the choice is stored and that
 * the main screen is started on its more tab.
 */
package com.veltanix.smarthome.ics1000.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.Theme;
import com.veltanix.smarthome.commons.activities.Themes;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.SharedData;
import com.veltanix.smarthome.ics1000.Hosts1000;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {

    @Rule
    public Hosts1000 hosts = Hosts1000.seeded();

    /**
     * The theme is set through Themes, so it is reset to STATIC after each test to keep later
     * tests from starting in the light theme.
     */
    @After
    public void restoreTheme() {
        Themes.setTheme(Theme.STATIC);
    }

    @Test
    public void aChosenThemeIsKeptAndTheScreensReopenInIt() throws Exception {
        hosts.login();
        ActivityController<ThemesActivity> themes = Robolectric.buildActivity(ThemesActivity.class).setup();
        ListView list = ((ListFragment) themes.get().getSupportFragmentManager().findFragmentById(R.id.content)).getListView();
        // Clicks by position with a null view; each theme's list position is its enum ordinal.
        list.performItemClick(null, Theme.ANDROID_LIGHT.ordinal(), Theme.ANDROID_LIGHT.ordinal());
        themes.get().findViewById(R.id.done_button).performClick();

        // The choice is read back through a new SharedData, so it must have been stored, not just
        // applied.
        assertEquals(Theme.ANDROID_LIGHT, new SharedData(themes.get()).getTheme());
        Intent main = Hosts1000.waitForStart(LightWaveRFActivity.class);
        // The restart asks the main screen to open the more tab.
        assertEquals("more", main.getStringExtra(Extras.EXTRA_TAB_TO_OPEN));
    }
}
