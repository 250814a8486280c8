/*
 * Walks a full start-up through the Start helpers. It launches the product list, picks product 2,
 * signs in an account that has no gateway and switches to the home tab, which must show
 * HomesActivity. The action button leads to a linking screen. Once the text saying a control
 * station was found appears, creating the link and going back leads to a new tab activity. The
 * checks then cover the link from every side: the cloud account's gateway list, the gateway's
 * linked email, the gateway MAC held by the application context, and the home tab, which now shows
 * RoomsActivity.
 */
package com.veltanix.smarthome.ics2000.features.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.Start;
import com.veltanix.smarthome.login.ProductsActivity;

import hosts.Fixture;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home tab of an account without a gateway. */
@RunWith(RobolectricTestRunner.class)
public class HomesActivityTest {

    @Rule
    public Hosts hosts = Hosts.empty();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aCameraOnlyAccountIsGivenTheGatewayFoundOnTheLan() throws Exception {
        hosts.fixture.cloud.addAccount("cameras@example.com", "Cam", Fixture.hash("Cameras1"));
        Activity login = Start.chooseProduct(Start.launch(new Intent(app, ProductsActivity.class)), 2);
        TabActivity main = (TabActivity) Start.logIn(login, "cameras@example.com", "Cameras1");
        main.getTabHost().setCurrentTabByTag("home");
        Activity homes = Start.tab(main);
        assertTrue(homes instanceof HomesActivity);

        homes.findViewById(R.id.action_button).performClick();
        Activity link = Start.next(homes);
        String found = app.getString(R.string.control_station_found);
        // The found text appears only after the search replies, so the test polls for it instead
        // of checking right away.
        Hosts.waitFor(() -> Start.texts(link).contains(found));
        link.findViewById(R.id.create_account_button).performClick();
        // The tab activity that has the gateway is the one started after the link screen is left
        // with back.
        TabActivity withGateway = (TabActivity) Start.next(Start.back(link));

        // Both the cloud record and the gateway's own record are checked, so a link written on
        // only one side fails.
        assertEquals(Collections.singletonList("0012A3000001"), hosts.fixture.cloud.accounts.get("cameras@example.com").gateways);
        assertEquals("cameras@example.com", hosts.fixture.gateway.linkedEmail);
        assertEquals(Fixture.GATEWAY_MAC, ApplicationContext.getInstance().smarthome.gateway.getMacAddressString());
        assertEquals("home", withGateway.getTabHost().getCurrentTabTag());
        assertTrue(Start.tab(withGateway) instanceof RoomsActivity);
    }
}
