/*
 * Walks through registration from an empty fixture: login opens registration, which opens the code
 * screen. Each result is handed back by hand to the screen that asked for it. The test checks the
 * account and home stored in the cloud and a command received by the gateway. It ends by checking
 * that login then opens the main screen in tutorial mode.
 */
package com.veltanix.smarthome.ics1000.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.ics1000.Hosts1000;
import com.veltanix.smarthome.ics1000.controllers.ICS1000CloudController;
import com.veltanix.smarthome.ics1000.models.LightwaveRFAccount;
import com.veltanix.smarthome.login.LoginActivity;

import hosts.Fixture1000;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Rule
    public Hosts1000 hosts = Hosts1000.empty();

    @Test
    public void registeringStoresANewHomeInTheCloudAndLogsIn() throws Exception {
        ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class);
        // The line is chosen after the login controller is built but before setup, so the login
        // screen starts with that choice.
        Hosts1000.chooseLine();
        LoginActivity login = loginController.setup().get();
        // Registration only begins once the gateway reports switchAvailable.
        Hosts.waitFor(() -> ApplicationContext.getInstance().getLightwave().gateway.switchAvailable);
        login.findViewById(R.id.create_account_button).performClick();
        // Registration is started for a result, so its intent is taken from the pending results
        // and kept to return the result later.
        Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent(toRegister)).setup().get();
        ((EditText) register.findViewById(R.id.name)).setText("Older");
        ((EditText) register.findViewById(R.id.email)).setText(Fixture1000.EMAIL);
        ((EditText) register.findViewById(R.id.password)).setText(Fixture1000.PIN);
        ((EditText) register.findViewById(R.id.mac_address)).append("000001");
        // The MAC field gets only its last six characters, through append, so any text already in
        // it stays. The code screen must then receive the full Fixture1000.MAC under "mac
        // address".
        register.findViewById(R.id.create_account_button).performClick();
        Intent toCode = shadowOf(register).getNextStartedActivityForResult().intent;
        assertEquals(Fixture1000.MAC, toCode.getStringExtra("mac address"));

        CodeActivity code = Robolectric.buildActivity(CodeActivity.class, toCode).setup().get();
        ((EditText) code.findViewById(R.id.code)).setText(Fixture1000.PIN);
        code.findViewById(R.id.next_button).performClick();
        // By the time the code screen finishes after the pin is entered, the cloud account must
        // already hold the MAC.
        Hosts.waitFor(code::isFinishing);
        assertEquals(Fixture1000.MAC, hosts.fixture.host.accounts.get(Fixture1000.EMAIL).mac);

        // Separately built activities do not pass results to each other here, so the code screen's
        // result is given to registration with receiveResult.
        shadowOf(register).receiveResult(toCode, Activity.RESULT_OK, shadowOf(code).getResultIntent());
        Hosts.waitFor(register::isFinishing);
        LightwaveRFAccount stored = ICS1000CloudController.login(Fixture1000.EMAIL, Fixture1000.PIN);
        assertEquals(Fixture1000.MAC, stored.gateway.getMacAddressString());
        assertTrue(stored.home.eventsByName.containsKey("Home") && stored.home.eventsByName.containsKey("Away"));
        // Registration also leads the gateway to receive this exact command text.
        Hosts.waitFor(() -> hosts.fixture.gateway.received.contains("!FxP\"*\""));

        // The same hand-off is repeated one level up, giving registration's result to login.
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        // Pausing and resuming login after the result lets it act on that result and start the
        // main screen with enter_tutorial set to true.
        loginController.pause().resume();
        assertTrue(Hosts1000.waitForStart(LightWaveRFActivity.class).getBooleanExtra("enter_tutorial", false));
    }
}
