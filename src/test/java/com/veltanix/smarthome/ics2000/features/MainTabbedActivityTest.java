/*
 * Logs in against the seeded fixture and launches MainTabbedActivity in a fresh task, then checks
 * two things the open main screen does. While it is open, the gateway is reached on the LAN
 * through UDP, and states the gateway pushes show up in the stored home. Once the fixture gateway
 * stops, the heartbeat must move control to HTTP. From the settings tab, logging out clears the
 * stored login and leads through the product list back to the login screen.
 */
package com.veltanix.smarthome.ics2000.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.Start;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.devices._433.Switch;
import com.veltanix.smarthome.commons.net.HttpClient;
import com.veltanix.smarthome.commons.net.UdpClient;
import com.veltanix.smarthome.commons.utils.SharedData;
import com.veltanix.smarthome.login.LoginActivity;
import com.veltanix.smarthome.login.ProductsActivity;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen after login, as the login screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainTabbedActivityTest {

    @Rule
    public Hosts hosts = Hosts.seeded();

    private final Application app = RuntimeEnvironment.getApplication();

    private TabActivity mainScreen() throws Exception {
        hosts.login();
        // NEW_TASK with CLEAR_TASK starts the main screen as the only activity of a new task, the
        // way a finished login would leave it.
        return (TabActivity) Start.launch(new Intent(app, MainTabbedActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void theOpenMainScreenKeepsTheGatewayLinkOnTheLanOrThroughTheCloud() throws Exception {
        mainScreen();
        final SmartHomeContext context = ApplicationContext.getInstance().smarthome;
        Hosts.waitFor(context.gateway::isAccessibleByLAN);
        // While the gateway answers on the LAN, the control object is the UDP client.
        assertTrue(ApplicationContext.getInstance().getGatewayControl() instanceof UdpClient);

        // Setting the lamp's only state to 0 on the gateway side must reach the app without any
        // action on the screen.
        hosts.fixture.gateway.setStates(hosts.fixture.lamp, Collections.singletonList(0L));
        // A separate HomeDataController on the application's database reads what the app has
        // stored, apart from any screen.
        final HomeDataController home = new HomeDataController(ApplicationContext.getInstance().database, context.home.id);
        Hosts.waitFor(() -> ((Switch) home.getDevice(hosts.fixture.lamp)).isOff());

        // The heartbeat (15 s after the last one ends, skipped while other traffic holds the link)
        // finds the gateway gone from the LAN.
        hosts.fixture.gateway.stop();
        // Up to 400 polls of 100 ms, 40 s in all, leave room for the heartbeat gap and any traffic
        // that delays it, and the loop stops as soon as the LAN flag drops.
        for (int i = 0; i < 400 && context.gateway.isAccessibleByLAN(); i++) Thread.sleep(100);
        assertFalse(context.gateway.isAccessibleByLAN());
        // Without the LAN, the control object becomes the HTTP client.
        assertTrue(ApplicationContext.getInstance().getGatewayControl() instanceof HttpClient);
    }

    @Test
    public void loggingOutInTheSettingsTabReturnsToLogin() throws Exception {
        TabActivity main = mainScreen();
        main.getTabHost().setCurrentTabByTag("settings");
        // Start.tab returns the activity the selected tab hosts, here the settings screen.
        Activity settings = Start.tab(main);

        Start.tap(settings, "Log out");
        // Logging out leads to the product list, not straight to the login screen.
        Activity products = Start.next(settings);

        assertTrue(products instanceof ProductsActivity);
        SharedData stored = new SharedData(app);
        // Both stored values are reset: the password to the empty string and the gateway choice to
        // NONE.
        assertEquals("", stored.getPassword());
        assertEquals(LoginActivity.State.NONE, stored.getGateway());
        // Choosing the first product, index 0, must open the login screen with its log-in label.
        Activity login = Start.chooseProduct(products, 0);
        assertTrue(login instanceof LoginActivity);
        assertTrue(Start.texts(login).contains(app.getString(R.string.login_log_in)));
    }
}
