/*
 * Toggles one log category from the developer's logging screen and checks both the in-memory
 * filter and the stored preference. The screen is opened from the settings list as a developer,
 * and the SERVICES entry is clicked by its enum ordinal. stored reads the SharedPreferences that
 * PersistentFilter keeps, through reflection on its preferences field.
 */
package com.veltanix.smarthome.ics2000.features.settings;

import static com.veltanix.smarthome.ics2000.features.settings.SettingsActivityTest.loginAsDeveloper;
import static com.veltanix.smarthome.ics2000.features.settings.SettingsActivityTest.open;
import static com.veltanix.smarthome.ics2000.features.settings.SettingsActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.LogFilter;
import com.veltanix.smarthome.commons.utils.PersistentFilter;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A developer chooses which log categories are written; the choice is kept for the next run. */
@RunWith(RobolectricTestRunner.class)
public class LogFilterActivityTest {

    public final Hosts hosts = Hosts.seeded();

    @Rule
    public final TestRule settings = SettingsActivityTest.withSettings(hosts);

    /** The preferences the app's persistent filter (made once per process) writes to. */
    private static SharedPreferences stored() throws Exception {
        // The field is private, so it is made accessible and read from the instance that
        // getInstance returns for null arguments.
        Field preferences = PersistentFilter.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        return (SharedPreferences) preferences.get(PersistentFilter.getInstance(null, null));
    }

    @Test
    public void aCategoryIsSwitchedOnAndOffAndStored() throws Exception {
        loginAsDeveloper(hosts);
        SettingsActivity settings = open();
        row(settings, R.string.logging).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        LogFilterActivity screen = Robolectric.buildActivity(LogFilterActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // List positions follow the enum ordinal, and the stored key is "filter" followed by the
        // category's ID.
        int services = Log.Category.SERVICES.ordinal();
        String key = "filter" + Log.Category.SERVICES.ID;
        // SERVICES starts unchecked, so the first click switches it on.
        assertFalse(list.isItemChecked(services));

        list.performItemClick(null, services, services);
        assertTrue(LogFilter.getInstance().filter(Log.Category.SERVICES));
        // The default passed to getBoolean is the opposite of the expected value, so a missing key
        // also fails the check.
        assertTrue(stored().getBoolean(key, false));

        // A second click on the same row switches the category off again, both in the filter and
        // in storage.
        list.performItemClick(null, services, services);
        assertFalse(LogFilter.getInstance().filter(Log.Category.SERVICES));
        assertFalse(stored().getBoolean(key, true));
    }
}
