/*
 * Opens each gateway setting screen from the settings list, changes its value and checks what the
 * gateway stores and what the list then shows. screen builds the activity from the intent the row
 * starts, slide imitates releasing a seek bar, and stored takes a locked copy of the gateway's
 * user settings for the assertions. The tests cover the daylight-saving offset, the location with
 * its range check, the time zone as minutes, and the Zigbee channel both when changed and when
 * left unchanged.
 */
package com.veltanix.smarthome.ics2000.features.settings;

import static com.veltanix.smarthome.ics2000.features.settings.SettingsActivityTest.loginAsDeveloper;
import static com.veltanix.smarthome.ics2000.features.settings.SettingsActivityTest.open;
import static com.veltanix.smarthome.ics2000.features.settings.SettingsActivityTest.row;
import static com.veltanix.smarthome.ics2000.features.settings.SettingsActivityTest.summary;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.calex.smarthome.R;
import com.google.gson.JsonObject;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.adapters.TimeZoneAdapter;
import com.veltanix.smarthome.commons.utils.Extras;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The gateway's daylight-saving offset, location, time zone and Zigbee channel, each set from its screen. */
@RunWith(RobolectricTestRunner.class)
public class GatewaySettingScreensTest {

    public final Hosts hosts = Hosts.seeded();

    @Rule
    public final TestRule settings = SettingsActivityTest.withSettings(hosts);

    /**
     * Copies the settings while holding the gateway's monitor, so later assertions read a snapshot
     * that later updates to the gateway's settings cannot change underneath them.
     */
    private JsonObject stored() {
        synchronized (hosts.fixture.gateway) {
            return hosts.fixture.gateway.userSettings.deepCopy();
        }
    }

    /** The screen the settings row opens, started with the intent the row sends. */
    private static <T extends Activity> T screen(SettingsActivity settings, int title, Class<T> type) {
        row(settings, title).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Fails early, before the activity is built, when the row starts a different screen than
        // expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void slide(Activity activity, int id, int progress) {
        SeekBar seekBar = (SeekBar) activity.findViewById(id);
        seekBar.setProgress(progress);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called directly
        // to act as the user letting go of the bar.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    @Test
    public void daylightSavingOffsetIsStoredAndShown() throws Exception {
        hosts.login();
        SettingsActivity settings = open();
        DayLightSavingActivity screen = screen(settings, R.string.daylight_saving_offset, DayLightSavingActivity.class);
        // The row passes the current offset, 60 minutes from the seeded settings, as the intent
        // extra; a 0 here would mean the extra was missing.
        assertEquals(60, screen.getIntent().getIntExtra(Extras.EXTRA_VALUE, 0));

        slide(screen, R.id.offset_seek_bar, 3);
        screen.findViewById(R.id.done_button).performClick();

        // Slider position 3 must be stored as 90 minutes, and the screen must be finishing.
        Hosts.waitFor(() -> stored().get("dst_offset").getAsInt() == 90 && screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The list's summary shows the new value followed by the localized word for minutes.
        assertEquals("90 " + settings.getString(R.string.minutes), summary(settings, R.string.daylight_saving_offset));
    }

    @Test
    public void locationIsCheckedThenStored() throws Exception {
        hosts.login();
        SettingsActivity settings = open();
        Hosts.waitFor(() -> "52.37, 4.89".equals(summary(settings, R.string.location)));
        MapsActivity screen = screen(settings, R.string.location, MapsActivity.class);
        EditText latitude = (EditText) screen.findViewById(R.id.latitude);
        EditText longitude = (EditText) screen.findViewById(R.id.longitude);
        // The edit field shows six decimals, while the list summary checked above shows two.
        assertEquals("52.370000", latitude.getText().toString());

        // 95 lies outside the -90 to 90 latitude range, so pressing done must put the error on the
        // field instead of storing anything.
        latitude.setText("95");
        screen.findViewById(R.id.done_button).performClick();
        assertEquals(screen.getString(R.string.location_invalid), latitude.getError().toString());

        latitude.setText("51.5");
        longitude.setText("-0.12");
        screen.findViewById(R.id.done_button).performClick();

        Hosts.waitFor(() -> stored().getAsJsonObject("geo_loc").get("latitude").getAsDouble() == 51.5 && screen.isFinishing());
        assertEquals(-0.12, stored().getAsJsonObject("geo_loc").get("longitude").getAsDouble(), 0);
        // The list rounds to two decimals, so 51.5 is shown as 51.50.
        Hosts.waitFor(() -> "51.50, -0.12".equals(summary(settings, R.string.location)));
    }

    @Test
    public void timeZoneIsStoredAsItsOffsetInMinutes() throws Exception {
        hosts.login();
        SettingsActivity settings = open();
        TimeZoneActivity screen = screen(settings, R.string.timezone, TimeZoneActivity.class);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        TimeZoneAdapter adapter = (TimeZoneAdapter) list.getAdapter();
        // Finds Tokyo's position in the adapter instead of relying on a fixed index; the loop
        // assumes the zone is listed.
        int tokyo = 0;
        while (!"Asia/Tokyo".equals(adapter.getItem(tokyo).id)) tokyo++;

        list.performItemClick(null, tokyo, tokyo);

        // Tokyo is nine hours ahead of UTC, so the gateway must store 9 × 60 = 540.
        Hosts.waitFor(() -> stored().get("timezone").getAsInt() == 540 && screen.isFinishing());
    }

    @Test
    public void zigbeeChannelIsStored() throws Exception {
        loginAsDeveloper(hosts);
        SettingsActivity settings = open();
        ZigbeeChannelActivity screen = screen(settings, R.string.zigbee_channel, ZigbeeChannelActivity.class);

        // The auto switch is clicked before sliding; position 4 of the bar must then be stored as
        // channel 15 and shown as "15" in the list.
        screen.findViewById(R.id.auto_switch).performClick();
        slide(screen, R.id.seek_bar, 4);
        screen.findViewById(R.id.done_button).performClick();

        Hosts.waitFor(() -> stored().get("zigbee_channel").getAsInt() == 15 && screen.isFinishing());
        Hosts.waitFor(() -> "15".equals(summary(settings, R.string.zigbee_channel)));
    }

    @Test
    public void aFixedZigbeeChannelIsKeptWhenDoneIsPressedUnchanged() throws Exception {
        // Seeds a fixed channel 15 before login, under the gateway's monitor like the other
        // accesses here, so the screen opens with that value.
        synchronized (hosts.fixture.gateway) {
            hosts.fixture.gateway.userSettings.addProperty("zigbee_channel", 15);
        }
        loginAsDeveloper(hosts);
        SettingsActivity settings = open();
        ZigbeeChannelActivity screen = screen(settings, R.string.zigbee_channel, ZigbeeChannelActivity.class);

        // Done is pressed without touching the switch or the bar.
        screen.findViewById(R.id.done_button).performClick();

        Hosts.waitFor(screen::isFinishing);
        // Settling lets any request started by done run out before the stored value is checked, so
        // a late overwrite would be caught.
        Hosts.settle();
        assertEquals(15, stored().get("zigbee_channel").getAsInt());
        // The auto switch stays off, matching the fixed channel read from the gateway.
        assertFalse(((CompoundButton) screen.findViewById(R.id.auto_switch)).isChecked());
    }
}
