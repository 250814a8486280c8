/*
 * Starts the app through the package's launch intent and checks where the splash leads. On a first
 * start it moves on to the product list. After a login with autologin ticked and the application
 * context torn down, a new launch shows the autologin layout and goes straight to the main tab
 * screen on the home tab, with the fixture's gateway restored in the session.
 */
package com.veltanix.smarthome.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.Start;

import hosts.Fixture;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app started from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public Hosts hosts = Hosts.seeded();

    private final Application app = RuntimeEnvironment.getApplication();

    private Activity launcher() throws Exception {
        // Resolving the launch intent from the package manager tests the manifest's launcher entry
        // instead of naming the splash class directly.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Start.launch(launcher);
    }

    @Test
    public void aFirstStartShowsTheSplashThenTheProductChoice() throws Exception {
        Activity splash = launcher();
        assertTrue(splash instanceof SplashActivity);

        Activity products = Start.next(splash);

        assertTrue(products instanceof ProductsActivity);
        assertTrue(Start.texts(products).containsAll(Arrays.asList("ICS-2000", "Z1", "Cameras")));
    }

    @Test
    public void aNewStartLogsInWithTheStoredAccount() throws Exception {
        Activity login = Start.chooseProduct(Start.next(launcher()), 0);
        // Ticked before logging in so the account is kept for the next start.
        login.findViewById(R.id.autologin).performClick();
        Start.logIn(login, Fixture.EMAIL, Fixture.PASSWORD);
        // The app ends: its last screen closed, the process gone; the stored settings stay.
        ApplicationContext.getInstance().onApplicationDestroyed();

        Activity splash = launcher();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.autologin_layout).getVisibility());
        TabActivity main = (TabActivity) Start.next(splash);

        assertEquals("home", main.getTabHost().getCurrentTabTag());
        // The session's gateway is rebuilt by the new start, since the context's
        // onApplicationDestroyed ran between the two launches.
        assertEquals(Fixture.GATEWAY_MAC, ApplicationContext.getInstance().smarthome.gateway.getMacAddressString());
    }
}
