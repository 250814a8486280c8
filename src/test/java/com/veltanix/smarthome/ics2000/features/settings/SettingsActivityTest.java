/*
 * Tests the settings tab and supplies the helpers the other settings tests import. withSettings
 * chains the Hosts rule with seeding the gateway's settings and a settle at the end, and
 * loginAsDeveloper and open bring the tab up for a developer account. row and summary find a
 * setting's view through the list adapter by its title string id. The tests change rows and then
 * poll the gateway's userSettings, its entities or app state until the change shows.
 */
package com.veltanix.smarthome.ics2000.features.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.google.gson.JsonElement;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.activities.Theme;
import com.veltanix.smarthome.commons.activities.Themes;
import com.veltanix.smarthome.commons.activities.WebViewActivity;
import com.veltanix.smarthome.commons.adapters.SettingsAdapter;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.settings.Setting;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.Server;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.FileLogger;
import com.veltanix.smarthome.commons.utils.SharedData;
import com.veltanix.smarthome.ics2000.features.MainTabbedActivity;

import hosts.Fixture;
import hosts.GatewayStandIn;
import hosts.SettingsHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The settings tab against the cloud and gateway stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** On the code's developer list (commons/utils/Debugging). */
    static final String DEVELOPER = "developer01@mail.example";

    /**
     * Used by withSettings as the outer rule instead of being annotated as a rule of its own.
     */
    public final Hosts hosts = Hosts.seeded();

    @Rule
    public final TestRule settings = withSettings(hosts);

    /**
     * The stand-ins with the gateway's settings seeded; after each test, the screens' background
     * tasks end while the stand-ins still run, so none reports into the next test.
     */
    static TestRule withSettings(final Hosts hosts) {
        // hosts is the outer rule, so it starts before the inner statement and stops after it; the
        // settle in finally therefore runs while hosts is still up, even when the test fails.
        return RuleChain.outerRule(hosts).around((base, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                // Seeds the gateway's settings into the fixture before each test body runs.
                SettingsHost.install(hosts.fixture);
                try {
                    base.evaluate();
                } finally {
                    Hosts.settle();
                }
            }
        });
    }

    /** Logs in with a developer account that owns the seeded gateway. */
    static void loginAsDeveloper(Hosts hosts) throws Exception {
        // The account is created as the owner of the seeded gateway, with Fixture.hash of the
        // password on the cloud side, while the login sends Account.hash of the same password and
        // must get status 200.
        hosts.fixture.cloud.addAccount(DEVELOPER, "Developer", Fixture.hash(Fixture.PASSWORD), hosts.fixture.gateway);
        assertEquals(200, Hosts.runLogin(DEVELOPER, Account.hash(Fixture.PASSWORD)));
    }

    /** Opens the settings tab and waits until the list has the gateway's information. */
    static SettingsActivity open() throws Exception {
        final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A firmware summary of "1.0" serves as the sign that the gateway's information has
        // reached the list.
        Hosts.waitFor(() -> fragment(activity) != null && "1.0".equals(summary(activity, R.string.firmware)));
        return activity;
    }

    private static SettingsFragment fragment(SettingsActivity activity) {
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
    }

    /** The first row with the given title, as the list shows it. */
    static View row(SettingsActivity activity, int title) {
        // Searches the adapter, not the list's children, so a row is found even when it was never
        // laid out or lies off screen.
        ListView list = fragment(activity).getListView();
        SettingsAdapter adapter = (SettingsAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Observable item = adapter.getItem(i);
            // Titles are string resource ids compared as ints; items that are not a Setting are
            // skipped.
            if (item instanceof Setting && ((Setting) item).title == title) {
                // Passing no view to reuse makes the adapter build a new view for the row on each
                // call.
                return adapter.getView(i, null, list);
            }
        }
        // Null means no row has that title, which the tests use to check that a row is hidden.
        return null;
    }

    static String summary(SettingsActivity activity, int title) {
        View row = row(activity, title);
        // Null when the row is absent, so callers can poll for a summary before the row exists.
        return row == null ? null : ((TextView) row.findViewById(R.id.summary)).getText().toString();
    }

    /** Picks an entry of a spinner row as a tap on it does. */
    private static void select(View row, int position) {
        ((Spinner) row.findViewById(R.id.spinner)).setSelection(position);
    }

    private String stored(String key) {
        // Reads under the gateway's monitor and returns the value as a string, so a stored 1
        // compares as "1"; null when the key is unset.
        synchronized (hosts.fixture.gateway) {
            JsonElement value = hosts.fixture.gateway.userSettings.get(key);
            return value == null ? null : value.getAsString();
        }
    }

    /** Whether a dialog with the given message has been shown. */
    static boolean dialogShown(String message) {
        // Looks through every dialog shown so far, not only the current one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = (TextView) dialog.findViewById(android.R.id.message);
            // Dialogs without a standard message view are skipped.
            if (view != null && message.equals(view.getText().toString())) return true;
        }
        return false;
    }

    /**
     * Presses the positive button of the most recent dialog, which must be an AlertDialog or the
     * cast fails.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void showsTheAccountGatewayAndAppInformation() throws Exception {
        hosts.login();
        SettingsActivity activity = open();

        assertEquals("User", summary(activity, R.string.name));
        assertEquals("user@example.com", summary(activity, R.string.email));
        assertEquals("00:12:A3:00:00:01", summary(activity, R.string.mac));
        // The seeded offset of 60 is shown with the localized word for minutes.
        assertEquals("60 " + activity.getString(R.string.minutes), summary(activity, R.string.daylight_saving_offset));
        assertEquals(activity.getString(R.string.connected), summary(activity, R.string.smart_meter_p1));
        assertNotNull(summary(activity, R.string.version));
        // Developer rows are left out for other accounts.
        assertEquals(null, row(activity, R.string.firmware_auto_update));
    }

    @Test
    public void ledsFirmwareUpdateLocalModeAndBackendAreStoredByTheGateway() throws Exception {
        loginAsDeveloper(hosts);
        SettingsActivity activity = open();

        row(activity, R.string.status_leds).findViewById(R.id.switch_button).performClick();
        // A single click must turn the LEDs off, stored as the text "off".
        Hosts.waitFor(() -> "off".equals(stored("led")));

        // Shown on while the gateway checks for updates (0); switching it off disables the check.
        row(activity, R.string.firmware_auto_update).findViewById(R.id.switch_button).performClick();
        Hosts.waitFor(() -> "1".equals(stored("disable_fw_update_check")));

        // Forcing local communication asks for confirmation, so the dialog is accepted before the
        // value can be stored.
        row(activity, R.string.force_local_communication).findViewById(R.id.switch_button).performClick();
        confirm();
        Hosts.waitFor(() -> "1".equals(stored("local_communication_only")));

        // Entry 1 of the backend spinner must be stored as the gateway's alternative backend
        // address.
        select(row(activity, R.string.backend_url), 1);
        Hosts.waitFor(() -> "127.0.0.1".equals(stored("alternative_backend_url")));
    }

    @Test
    public void aDeveloperWithoutAGatewayChangesTheAppServer() throws Exception {
        hosts.fixture.cloud.addAccount(DEVELOPER, "Developer", Fixture.hash(Fixture.PASSWORD));
        assertEquals(200, Hosts.runLogin(DEVELOPER, Account.hash(Fixture.PASSWORD)));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Hosts.waitFor(() -> fragment(activity) != null && row(activity, R.string.backend_url) != null);
        // The current server is static app state, so it is saved here and restored in finally for
        // the tests that follow.
        Server before = HttpFactory.getCurrentServer();
        try {
            // Picks whichever server is not current, so the change is visible; GAMMA sits at
            // spinner index 0 and DELTA at index 1.
            Server other = before == Server.GAMMA ? Server.DELTA : Server.GAMMA;
            select(row(activity, R.string.backend_url), other == Server.GAMMA ? 0 : 1);
            Hosts.settle();
            assertEquals(other, HttpFactory.getCurrentServer());
        } finally {
            HttpFactory.setCurrentServer(before);
        }
    }

    @Test
    public void smartMeterVersionIsSetOnTheEnergyModule() throws Exception {
        hosts.login();
        SettingsActivity activity = open();
        final GatewayStandIn.Entity module = hosts.fixture.gateway.entities.get(SettingsHost.ENERGY_MODULE);

        View dsmr = row(activity, R.string.smart_meter_version);
        select(dsmr, SmartMeterVersion.DSMR_2_2.ordinal());
        // DSMR 2.2 is sent as the value 2 in state 16 of the energy module.
        Hosts.waitFor(() -> Long.valueOf(2).equals(module.states.get(16)));

        // Any other choice is sent as DSMR 4.
        select(dsmr, SmartMeterVersion.AUTO.ordinal());
        Hosts.waitFor(() -> Long.valueOf(4).equals(module.states.get(16)));
    }

    @Test
    public void rebootIsConfirmedAndReachesTheGateway() throws Exception {
        hosts.login();
        SettingsActivity activity = open();

        row(activity, R.string.reboot).performClick();
        confirm();

        Hosts.waitFor(() -> hosts.fixture.gateway.reboots == 1);
        Hosts.waitFor(() -> dialogShown(activity.getString(R.string.settings_rebooting_control_station)));
    }

    @Test
    public void highContrastChangesTheAppsLook() throws Exception {
        hosts.login();
        SettingsActivity activity = open();
        // The app starts with the Flame style.
        assertEquals(R.style.AppTheme_Flame, (int) shadowOf(activity).callGetThemeResId());

        row(activity, R.string.high_contrast).findViewById(R.id.switch_button).performClick();

        assertEquals(Theme.SMART_HOME_FLAME_CONTRAST, new SharedData(activity).getTheme());
        // Switching starts MainTabbedActivity again with the settings tab chosen.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTabbedActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("settings", restart.getStringExtra(Extras.EXTRA_TAB_TO_OPEN));
        // A new settings screen reads the stored theme and applies AppTheme.
        SettingsActivity restarted = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(R.style.AppTheme, (int) shadowOf(restarted).callGetThemeResId());
        assertEquals(Theme.SMART_HOME_FLAME_CONTRAST, Themes.getTheme());
    }

    @Test
    public void privacyPolicyOpensItsPage() throws Exception {
        hosts.login();
        SettingsActivity activity = open();

        row(activity, R.string.privacy_policy).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/privacy/ics2000"));
        // Opens an HTTP connection to the loaded address, so the page must actually be served and
        // answer 200.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void logFilesAreExportedIntoTheChosenZip() throws Exception {
        loginAsDeveloper(hosts);
        SettingsActivity activity = open();
        Set<String> logs = new HashSet<>();
        // Names of the log files on disk before the export; at least one must exist for the
        // comparison below to mean anything.
        for (File file : FileLogger.getLogFiles()) logs.add(file.getName());
        assertTrue(!logs.isEmpty());

        row(activity, R.string.export_log_files).performClick();

        // The export asks the system to create a document and waits for the result.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        File zip = new File(ApplicationContext.getInstance().getCacheDir(), "logs.zip");
        // Answers the request with a file in the cache directory, as if the user had picked it;
        // the export then writes the zip there.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        Hosts.waitFor(() -> activity.getString(R.string.export_completed).equals(ShadowToast.getTextOfLatestToast()));

        Set<String> entries = new HashSet<>();
        try (InputStream in = new FileInputStream(zip); ZipInputStream zipped = new ZipInputStream(in)) {
            // Collects every entry name until getNextEntry returns null.
            for (ZipEntry entry; (entry = zipped.getNextEntry()) != null; ) entries.add(entry.getName());
        }
        // Set equality means each log file is in the zip under its plain name and nothing else is.
        assertEquals(logs, entries);
    }
}
