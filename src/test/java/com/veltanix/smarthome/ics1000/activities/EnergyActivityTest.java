/*
 * Logs in to the older gateway line, opens the energy screen and reads the use and cost it shows
 * from the seeded meter over the LAN. Then it forces remote use, stops the gateway, changes the
 * meter and reads the new cost through the cloud.
 */
package com.veltanix.smarthome.ics1000.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.ics1000.Hosts1000;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EnergyActivityTest {

    @Rule
    public Hosts1000 hosts = Hosts1000.seeded();

    /**
     * Trimmed so that padding in the view's text does not break the equality checks.
     */
    static String text(EnergyActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void useAndCostComeFromTheMeterOnTheLanAndThroughTheCloud() throws Exception {
        LightwaveRFController controller = hosts.login();
        ActivityController<EnergyActivity> energy = Robolectric.buildActivity(EnergyActivity.class).setup();
        EnergyActivity screen = energy.get();

        // A reply that comes twice (a command resent after a slow moment) drops the awaited one, as the
        // gateway controller says; the screen asks again each time it comes back.
        long[] asked = {System.currentTimeMillis()};
        // Polls until the reading shows, and every 3 seconds without it pauses and resumes the
        // screen so that it asks the meter again.
        Hosts.waitFor(() -> {
            if (text(screen, R.id.disk2_txt).equals("5.40")) return true;
            if (System.currentTimeMillis() - asked[0] > 3000) {
                energy.pause().resume();
                asked[0] = System.currentTimeMillis();
            }
            return false;
        });
        assertEquals("0.23", text(screen, R.id.kw_txt));
        assertEquals("7.80", text(screen, R.id.disk3_txt));

        // Tapping the energy layout switches the figures to cost per hour and cost today.
        screen.findViewById(R.id.energy_lyt).performClick();
        assertEquals("5.1", text(screen, R.id.cph1_txt));
        assertEquals("1.19", text(screen, R.id.perhour_txt));
        assertEquals("1.72", text(screen, R.id.costtoday_txt));

        // Away from home the reading comes through the cloud.
        controller.gateway.setRemoteForced(true);
        // The gateway stops after remote use is forced, so the changed meter value has to reach
        // the screen through the cloud.
        hosts.fixture.gateway.stop();
        hosts.fixture.gateway.meter[2] = 6100;
        // Resuming asks again, and the wait ends when the cost per hour reflects the changed
        // meter.
        energy.pause().resume();
        Hosts.waitFor(() -> text(screen, R.id.perhour_txt).equals("1.34"));
    }
}
