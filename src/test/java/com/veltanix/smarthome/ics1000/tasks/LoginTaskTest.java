/*
 * Covers logging in to an ICS1000 account from the screens in three ways. One goes through the
 * login screen with the fixture's e-mail and PIN, and one through the splash screen with an
 * account stored in SharedData with auto login on. These two wait for LightWaveRFActivity to start
 * and then check the home and gateway the application context now holds. The third uses a wrong
 * PIN and expects an alert dialog and no new activity.
 */
package com.veltanix.smarthome.ics1000.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.ics1000.Hosts1000;
import com.veltanix.smarthome.ics1000.activities.LightWaveRFActivity;
import com.veltanix.smarthome.ics1000.activities.ZonesActivity;
import com.veltanix.smarthome.commons.utils.SharedData;
import com.veltanix.smarthome.login.LoginActivity;
import com.veltanix.smarthome.login.SplashActivity;

import hosts.Fixture1000;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {

    @Rule
    public Hosts1000 hosts = Hosts1000.seeded();

    @Test
    public void loggingInOpensTheMainScreenWithTheRoomsOfTheStoredHome() throws Exception {
        // logIn fills in and submits the login screen, and the main screen is then found by
        // waiting for the activity the login starts.
        Hosts1000.logIn(Fixture1000.EMAIL, Fixture1000.PIN);
        Hosts1000.mainScreen(Hosts1000.waitForStart(LightWaveRFActivity.class));
        // The home tab's screen, as the main screen hosts it.
        ZonesActivity rooms = Robolectric.buildActivity(ZonesActivity.class).setup().get();
        ListView list = (ListView) rooms.findViewById(R.id.zones_list);
        // The seeded home has two zones, and the rows follow them with Living room first.
        assertEquals(2, list.getAdapter().getCount());
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_name_view);
        assertEquals("Living room", first.getText().toString());
        // The MAC in the application context shows that the login also kept the gateway of the
        // account.
        assertEquals(Fixture1000.MAC, ApplicationContext.getInstance().getLightwave().gateway.gateway.getMacAddressString());
    }

    @Test
    public void theSplashScreenLogsInWithTheStoredAccount() throws Exception {
        // These four stored values make up the account the splash screen is expected to use: the
        // ICS1000 product, auto login on, and the e-mail and PIN saved as the password.
        SharedData stored = new SharedData(RuntimeEnvironment.getApplication());
        stored.setGateway(LoginActivity.State.ICS1000);
        stored.setAutoLogin(true);
        stored.setEmail(Fixture1000.EMAIL);
        stored.setPassword(Fixture1000.PIN);

        // Building the splash screen is the only step; the wait below relies on it starting the
        // login by itself.
        Robolectric.buildActivity(SplashActivity.class).setup().get();
        Hosts1000.waitForStart(LightWaveRFActivity.class);
        // Zone 2 being Bedroom shows the stored home was loaded, not only that a screen opened.
        assertEquals("Bedroom", ApplicationContext.getInstance().getLightwave().home.getZone(2).getName());
    }

    @Test
    public void aWrongPinIsRefusedWithTheCodesMessage() throws Exception {
        LoginActivity screen = Hosts1000.logIn(Fixture1000.EMAIL, "9999");
        Hosts.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The message is compared with the string resource, so a change of wording in the resource
        // keeps the test in step.
        assertEquals(screen.getString(R.string.please_check_your_email_and_password), message.getText().toString());
        // No started activity means the wrong PIN left the user on the login screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
