/*
 * Reaches the help and settings screens through rows of the more menu. Help must load its cloud
 * page. Settings are applied in groups, each awaited on the gateway fixture before the next, then
 * saved to the cloud and read back through a fresh login.
 */
package com.veltanix.smarthome.ics1000.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.ics1000.Hosts1000;
import com.veltanix.smarthome.ics1000.controllers.ICS1000CloudController;
import com.veltanix.smarthome.ics1000.models.LightwaveRFAccount;

import hosts.Fixture1000;
import hosts.Gateway1000StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuMoreActivityTest {

    @Rule
    public Hosts1000 hosts = Hosts1000.seeded();

    /**
     * Clicks the given row of the more list and returns the intent it started. In these tests row
     * 0 leads to help and row 1 to settings. The row view is built from the adapter and passed to
     * performItemClick.
     */
    static Intent open(int row) throws Exception {
        MenuMoreActivity more = Robolectric.buildActivity(MenuMoreActivity.class).setup().get();
        ListView list = (ListView) more.findViewById(R.id.more_lst);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return shadowOf(more).getNextStartedActivity();
    }

    @Test
    public void helpShowsTheLinesQuestionsPageFromTheCloud() throws Exception {
        hosts.login();
        Intent toHelp = open(0);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, toHelp).setup().get();
        String url = shadowOf((WebView) help.findViewById(R.id.help_wbv)).getLastLoadedUrl();
        // Only the start of the loaded address is fixed, so anything appended after it does not
        // affect the check.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/faqs/ics1000"));
    }

    @Test
    public void settingsReachTheGatewayAndAreSavedToTheCloud() throws Exception {
        hosts.login();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open(1)).setup().get();
        Gateway1000StandIn gateway = hosts.fixture.gateway;

        ((EditText) settings.findViewById(R.id.latitude)).setText("48.85");
        ((EditText) settings.findViewById(R.id.longitude)).setText("2.35");
        settings.findViewById(R.id.set_location_btn).performClick();
        // The values are compared with == rather than a tolerance, so they must arrive exactly as
        // typed.
        Hosts.waitFor(() -> gateway.latitude == 48.85 && gateway.longitude == 2.35);

        Spinner zones = (Spinner) settings.findViewById(R.id.timezone_spinner);
        // Moves the time zone spinner one step past its current choice, which the gateway must
        // then report as zone 2.
        zones.setSelection(zones.getSelectedItemPosition() + 1);
        settings.findViewById(R.id.set_timezone_btn).performClick();
        Hosts.waitFor(() -> gateway.timeZone == 2);

        ((EditText) settings.findViewById(R.id.impulses)).setText("800");
        ((EditText) settings.findViewById(R.id.electricity_rate)).setText("25.5");
        settings.findViewById(R.id.set_energy_btn).performClick();
        Hosts.waitFor(() -> gateway.impulsesPerKwh == 800);

        settings.findViewById(R.id.save_to_cloud_btn).performClick();
        // The cloud copy is searched for the impulse count as text, which shows that the save also
        // carried the energy settings.
        Hosts.waitFor(() -> hosts.fixture.host.accounts.get(Fixture1000.EMAIL).home.contains("<integer>800</integer>"));
        LightwaveRFAccount saved = ICS1000CloudController.login(Fixture1000.EMAIL, Fixture1000.PIN);
        assertEquals(48.85, saved.home.location.latitude, 0.001);
        // 7,200,000 ms is two hours, agreeing with zone 2 set on the gateway.
        assertEquals(7200000, saved.home.location.timezone.getRawOffset());
        assertEquals(25.5, saved.home.electricityRate, 0.001);

        settings.findViewById(R.id.themes_btn).performClick();
        // The themes button must start the themes screen; seeing that start ends the test.
        Hosts1000.waitForStart(ThemesActivity.class);
    }
}
