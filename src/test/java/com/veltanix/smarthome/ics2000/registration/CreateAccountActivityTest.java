/*
 * Walks the account form, reached from a product's login screen, and checks what the fixture's
 * cloud and gateway end up holding. form() picks the product by its list position, fills every
 * field, ticks the privacy agreement and submits. Position 0 leads on to the gateway link screen;
 * position 2 creates a camera-only account with no further step. Each test then reads the stored
 * account under its lower-cased e-mail and, after backing out of the form, checks the main tab
 * screen's tabs and starting tab.
 */
package com.veltanix.smarthome.ics2000.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.EditText;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.Start;
import com.veltanix.smarthome.ics2000.features.home.RoomsActivity;
import com.veltanix.smarthome.login.ProductsActivity;

import hosts.CloudStandIn;
import hosts.Fixture;
import hosts.GatewayStandIn;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new account made from the login screen's "create account", with a gateway or for cameras only. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

    @Rule
    public Hosts hosts = Hosts.empty();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The account form, reached from the login screen of the product at the position. */
    private Activity form(int product) throws Exception {
        Activity login = Start.chooseProduct(Start.launch(new Intent(app, ProductsActivity.class)), product);
        login.findViewById(R.id.create_account_button).performClick();
        Activity form = Start.next(login);
        ((EditText) form.findViewById(R.id.name)).setText("New user");
        ((EditText) form.findViewById(R.id.email)).setText("New.User@Example.com"); // a mail address has no case
        ((EditText) form.findViewById(R.id.password)).setText("Password2");
        ((EditText) form.findViewById(R.id.password_verify)).setText("Password2");
        form.findViewById(R.id.privacy_agreement).performClick();
        form.findViewById(R.id.create_account_button).performClick();
        return form;
    }

    @Test
    public void aNewAccountLinksTheGatewayFoundOnTheLanAndLogsIn() throws Exception {
        Activity form = form(0);
        Activity link = Start.next(form);
        String found = app.getString(R.string.control_station_found);
        // The gateway search runs asynchronously, so the test waits for the found text before
        // clicking; an earlier click would have no gateway to link.
        Hosts.waitFor(() -> Start.texts(link).contains(found));
        link.findViewById(R.id.create_account_button).performClick();
        // Leaving the link screen hands control back to the form, which finishes once the account
        // is done; waiting for that keeps the cloud checks below from racing it.
        Start.back(link);
        Hosts.waitFor(form::isFinishing);

        // The cloud keys its accounts by the lower-cased e-mail (both addAccount and the add
        // action lower it), so the mixed-case address typed in form() is found under its
        // lower-case form.
        CloudStandIn.Account account = hosts.fixture.cloud.accounts.get("new.user@example.com");
        assertEquals(Fixture.hash("Password2"), account.passwordHash);
        // The MAC is kept in the cloud's key form: twelve hex digits, upper case, no separators.
        assertEquals(Collections.singletonList("0012A3000001"), account.gateways);
        GatewayStandIn gateway = hosts.fixture.gateway;
        // Compared ignoring case, so the check holds whatever case the gateway stores the address
        // in.
        assertTrue("new.user@example.com".equalsIgnoreCase(gateway.linkedEmail));
        // entities is an ordered map, so firstEntry is the entity with the lowest id; after
        // linking it has to be a zone.
        assertEquals("zone", gateway.entities.firstEntry().getValue().kind);

        // The main screen is the activity started after backing out of the finished form.
        TabActivity main = (TabActivity) Start.next(Start.back(form));
        assertEquals("home", main.getTabHost().getCurrentTabTag());
        assertTrue(Start.tab(main) instanceof RoomsActivity);
    }

    @Test
    public void aCameraOnlyAccountIsCreatedAndLogsIn() throws Exception {
        Activity form = form(2);
        // With no gateway to link there is no link screen; the form finishes on its own once the
        // cloud has answered.
        Hosts.waitFor(form::isFinishing);

        CloudStandIn.Account account = hosts.fixture.cloud.accounts.get("new.user@example.com");
        assertTrue(account.cameraOnly);
        // The add action clears the account's gateway list and adds a MAC only when ipcam_only is
        // not "true", so a camera-only account keeps an empty list.
        assertEquals(Collections.emptyList(), account.gateways);

        TabActivity main = (TabActivity) Start.next(Start.back(form));
        // Three tabs, opening on the camera tab, unlike the gateway account above, which opens on
        // home.
        assertEquals(Arrays.asList("Home", "Camera", "Settings"), Start.tabs(main));
        assertEquals("camera", main.getTabHost().getCurrentTabTag());
    }
}
