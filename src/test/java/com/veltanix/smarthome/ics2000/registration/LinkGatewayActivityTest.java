/*
 * Checks the link screen's manual path when the scan finds no gateway. A create click with no
 * address moves the pager to its second page and shows a toast asking for a MAC address. enter()
 * opens the entry dialog from the list row, appends digits after the prefix the dialog already
 * holds, confirms, and idles with no delay. A partial address leaves the screen open; the complete
 * one finishes it with the fixture's MAC in the result intent.
 */
package com.veltanix.smarthome.ics2000.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.Start;
import com.veltanix.smarthome.commons.utils.Extras;

import hosts.Fixture;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Choosing the gateway by hand when the scan finds none. */
@RunWith(RobolectricTestRunner.class)
public class LinkGatewayActivityTest {

    @Rule
    public Hosts hosts = Hosts.empty();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withNoGatewayFoundOnlyAGatewaysOwnMacAddressIsTaken() throws Exception {
        // Stopped before the screen launches, so its scan comes back empty.
        hosts.fixture.gateway.stop();
        Activity link = Start.launch(new Intent(app, LinkGatewayActivity.class));

        link.findViewById(R.id.create_account_button).performClick();
        // Page index 1 holds the list with the enter-a-MAC row that enter() taps.
        assertEquals(1, ((ViewPager) link.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(app.getString(R.string.please_enter_a_mac_address), ShadowToast.getTextOfLatestToast());

        // The dialog starts with the maker's prefix; a half-typed address is not taken.
        enter(link, "0000");
        link.findViewById(R.id.create_account_button).performClick();
        assertFalse(link.isFinishing());

        // enter() opens a new dialog each time, so this call's six digits are typed after the
        // prefix alone, not after the earlier four; together they must form Fixture.GATEWAY_MAC.
        enter(link, "000001");
        link.findViewById(R.id.create_account_button).performClick();
        assertTrue(link.isFinishing());
        assertEquals(Fixture.GATEWAY_MAC, shadowOf(link).getResultIntent().getStringExtra(Extras.EXTRA_MAC_ADDRESS));
    }

    /** Taps the list's first entry and types the digits after the prefix into its dialog, one by one. */
    private void enter(Activity link, String digits) throws Exception {
        Start.tap(link, app.getString(R.string.enter_a_mac_address));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = (EditText) dialog.findViewById(R.id.name);
        // Appending one character at a time fires the field's text watchers once per keystroke, as
        // typing does; setText would replace the prefix the dialog starts with.
        for (char digit : digits.toCharArray()) text.getText().append(digit);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.idle(Duration.ZERO);
    }
}
