/*
 * Checks the theme screen opened from the settings theme row, after a developer login, through the
 * intent that row's click queues. Clicking a list item makes that theme current in Themes at once,
 * and the recreated screen shows its name. The Done button then stores the theme in SharedData and
 * starts the main tabbed screen. The hosts field is not a rule itself; it is handed to the
 * settings rule, so that rule and the test work on the same seeded hosts.
 */
package com.veltanix.smarthome.ics2000.features.settings;

import static com.veltanix.smarthome.ics2000.features.settings.SettingsActivityTest.loginAsDeveloper;
import static com.veltanix.smarthome.ics2000.features.settings.SettingsActivityTest.open;
import static com.veltanix.smarthome.ics2000.features.settings.SettingsActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.activities.Theme;
import com.veltanix.smarthome.commons.activities.Themes;
import com.veltanix.smarthome.commons.utils.SharedData;
import com.veltanix.smarthome.ics2000.features.MainTabbedActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The developer's theme picker: a theme is previewed when picked and kept on Done. */
@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {

    /**
     * Not annotated as a rule; the settings rule below receives it, so the two share one set of
     * seeded hosts.
     */
    public final Hosts hosts = Hosts.seeded();

    @Rule
    public final TestRule settings = SettingsActivityTest.withSettings(hosts);

    @Test
    public void aPickedThemeIsPreviewedAndKeptOnDone() throws Exception {
        loginAsDeveloper(hosts);
        SettingsActivity settings = open();
        row(settings, R.string.theme).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        ActivityController<ThemesActivity> controller = Robolectric.buildActivity(ThemesActivity.class, intent).setup();
        ListView list = (ListView) controller.get().findViewById(android.R.id.list);

        // The position passed is the enum's ordinal, so this relies on the list holding the themes
        // in the order Theme declares them.
        list.performItemClick(null, Theme.ANDROID_LIGHT.ordinal(), 0);
        // Recreating gives a fresh activity instance, so the name checked below has to come from
        // the theme now current, not from views left over from before the click.
        ThemesActivity screen = controller.recreate().get();

        assertEquals(Theme.ANDROID_LIGHT, Themes.getTheme());
        assertEquals("Android", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        screen.findViewById(R.id.done_button).performClick();
        // After Done the choice is read back from stored SharedData rather than from the Themes
        // value checked above.
        assertEquals(Theme.ANDROID_LIGHT, new SharedData(screen).getTheme());
        assertEquals(MainTabbedActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
