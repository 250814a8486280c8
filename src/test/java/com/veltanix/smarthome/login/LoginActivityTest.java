/*
 * Drives the login screen reached by picking the first product in the product list, against the
 * seeded cloud and gateway in hosts.fixture. Each test changes the fixture before logging in
 * (gateway device info, an extra account, a stopped cloud, a replaced route, Wi-Fi off). It then
 * checks the main screen's tabs, the gateway state and password hash kept in SharedData, or the
 * error shown. awaitDialog waits until the latest dialog holds both expected strings and dismisses
 * it, so the next attempt starts with no dialog open.
 */
package com.veltanix.smarthome.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.webkit.WebView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.Start;
import com.veltanix.smarthome.cameras.CameraListActivity;
import com.veltanix.smarthome.commons.activities.WebViewActivity;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.utils.SharedData;
import com.veltanix.smarthome.ics2000.features.MainTabbedActivity;
import com.veltanix.smarthome.ics2000.features.home.RoomsActivity;

import hosts.CloudStandIn;
import hosts.Fixture;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in from the login screen, reached as a first start reaches it: through the product choice. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public Hosts hosts = Hosts.seeded();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Always position 0; the other gateway states tested below are reached from this same screen,
     * so what the login returns, not the product choice, decides them.
     */
    private Activity loginScreen() throws Exception {
        return Start.chooseProduct(Start.launch(new Intent(app, ProductsActivity.class)), 0);
    }

    @Test
    public void theSeededAccountReachesTheMainScreenWithItsGatewaysTabs() throws Exception {
        TabActivity main = (TabActivity) Start.logIn(loginScreen(), Fixture.EMAIL, Fixture.PASSWORD);

        // Seven tabs for the seeded gateway; the next tests show which of them depend on the
        // gateway kind and the account.
        assertEquals(Arrays.asList("Home", "Scenes", "Camera", "Security", "Rules", "Energy", "Settings"), Start.tabs(main));
        assertEquals("home", main.getTabHost().getCurrentTabTag());
        Activity home = Start.tab(main);
        assertTrue(home instanceof RoomsActivity);
        assertTrue(Start.texts(home).containsAll(Arrays.asList("Living room", "Bedroom")));
        SharedData stored = new SharedData(app);
        assertEquals(LoginActivity.State.ICS2000, stored.getGateway());
        // Only the hash of the password is kept, never the typed text.
        assertEquals(Account.hash(Fixture.PASSWORD), stored.getPassword());
    }

    @Test
    public void aZ1GatewayHasNoSecurityOrEnergyTab() throws Exception {
        // The cloud serves deviceInfo, encrypted, as device_info in the gateway.php settings
        // answer, so this product name reaches the app during login.
        hosts.fixture.gateway.deviceInfo.addProperty("product_name", "Z1");

        TabActivity main = (TabActivity) Start.logIn(loginScreen(), Fixture.EMAIL, Fixture.PASSWORD);

        assertEquals(Arrays.asList("Home", "Scenes", "Camera", "Rules", "Settings"), Start.tabs(main));
        assertEquals(LoginActivity.State.Z1, new SharedData(app).getGateway());
    }

    @Test
    public void aCameraOnlyAccountOpensOnTheCameraTab() throws Exception {
        // Added with no linked gateways, so the account's gateway list in the login answer is
        // empty.
        hosts.fixture.cloud.addAccount("cameras@example.com", "Cam", Fixture.hash("Cameras1"));

        TabActivity main = (TabActivity) Start.logIn(loginScreen(), "cameras@example.com", "Cameras1");

        assertEquals(Arrays.asList("Home", "Camera", "Settings"), Start.tabs(main));
        assertEquals("camera", main.getTabHost().getCurrentTabTag());
        assertTrue(Start.tab(main) instanceof CameraListActivity);
        assertEquals(LoginActivity.State.IPCAM2000, new SharedData(app).getGateway());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldGetsItsMessage() throws Exception {
        Activity login = loginScreen();

        // The cloud's login action answers 401 when the password hash does not match, which shows
        // the invalid-credentials dialog.
        Start.type(login, Fixture.EMAIL, "Wrong password");
        awaitDialog(R.string.invalid_credentials, R.string.please_check_your_email_and_password);
        Start.type(login, "", Fixture.PASSWORD);
        awaitDialog(R.string.missing_email_address, R.string.please_enter_your_email_address);
        Start.type(login, Fixture.EMAIL, "");
        awaitDialog(R.string.missing_password, R.string.please_enter_your_password);
        // Four characters are an older-gateway password.
        Start.type(login, Fixture.EMAIL, "1234");
        awaitDialog(R.string.invalid_credentials, R.string.error_other_account_required);
    }

    @Test
    public void withTheCloudStoppedTheStoredAccountLogsIn() throws Exception {
        // A first login leaves an account stored on the phone. Clearing the session and stopping
        // the cloud then make the second login work from that stored account alone.
        hosts.login();
        ApplicationContext.getInstance().smarthome = null;
        hosts.fixture.cloud.stop();

        TabActivity main = (TabActivity) Start.logIn(loginScreen(), Fixture.EMAIL, Fixture.PASSWORD);

        assertTrue(main instanceof MainTabbedActivity);
        assertEquals("home", main.getTabHost().getCurrentTabTag());
        // The session rebuilt without the cloud still points at the fixture's gateway.
        assertEquals(Fixture.GATEWAY_MAC, ApplicationContext.getInstance().smarthome.gateway.getMacAddressString());
    }

    @Test
    public void loginErrorsWithoutNetworkServerOrAReadableAnswer() throws Exception {
        Activity login = loginScreen();
        // An account never logged in on this phone, so none is stored to fall back on.
        String email = "elsewhere@example.com";

        Hosts.setWifi(false);
        Start.type(login, email, Fixture.PASSWORD);
        awaitDialog(R.string.no_internet, R.string.check_your_internet_connection);

        Hosts.setWifi(true);
        // Wi-Fi is on again, but nothing listens on the cloud port now, which gives the
        // server-not-reachable dialog.
        hosts.fixture.cloud.stop();
        Start.type(login, email, Fixture.PASSWORD);
        awaitDialog(R.string.server_not_reachable, R.string.please_try_again_at_a_later_time);

        // Routes are looked up before the built-in actions, so this replaces account.php entirely
        // with an empty 200 body. start() makes a new server, but the routes map is kept across
        // stop and start.
        hosts.fixture.cloud.route("/ics2000_api/account.php", (exchange, params) -> CloudStandIn.reply(exchange, 200, ""));
        hosts.fixture.cloud.start();
        Start.type(login, email, Fixture.PASSWORD);
        Hosts.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // An unreadable answer shows a toast rather than a dialog, with a code appended to the
        // message.
        assertEquals(app.getString(R.string.failed_to_parse_data) + " (64)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetPasswordOpensItsPage() throws Exception {
        Activity login = loginScreen();

        login.findViewById(R.id.reset_password).performClick();
        Activity page = Start.next(login);

        assertTrue(page instanceof WebViewActivity);
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // Only the start of the URL is checked; the query after it is not.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/password-reset/ics2000?"));
    }

    private void awaitDialog(int title, int message) throws Exception {
        String[] expected = {app.getString(title), app.getString(message)};
        // Polled because the answer to a login attempt arrives asynchronously; checking at once
        // could see no dialog yet.
        Hosts.waitFor(() -> Start.dialog().containsAll(Arrays.asList(expected)));
        ShadowDialog.getLatestDialog().dismiss();
    }
}
