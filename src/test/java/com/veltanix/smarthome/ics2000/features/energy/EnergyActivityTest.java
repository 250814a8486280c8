/*
 * Checks that the energy tab shows the energy module's eight states in its summary rows and shows
 * new states after a refresh. shown walks the window's views and reads each summary row in order,
 * expected builds the same texts from a list of states, and the test waits until the two lists
 * match, both before and after the gateway's states change.
 */
package com.veltanix.smarthome.ics2000.features.energy;


import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.Screens;

import hosts.EnergyHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The energy tab against the gateway's energy module and the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EnergyActivityTest {

    @Rule
    public Hosts hosts = Hosts.seeded();
    @Rule
    public Screens screens = new Screens();

    /** The readings the summary rows show, in their order. */
    static List<String> shown(EnergyActivity activity) {
        List<String> rows = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), rows);
        return rows;
    }

    private static void collect(View view, List<String> rows) {
        // A SummaryItemView is read and not searched further; any other group is walked child by
        // child, so rows come out in layout order.
        if (view instanceof SummaryItemView) {
            rows.add(((TextView) view.findViewById(R.id.summary)).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), rows);
        }
    }

    /** The rows as the screen writes the module's eight states. */
    static List<String> expected(EnergyActivity activity, List<Long> s) {
        String m3 = " " + activity.getString(R.string.m3_android);
        // The row order is states 4 and 5 in W, then 1, 3, 0 and 2 in kWh, then 6 and 7 in the m3
        // unit.
        return Arrays.asList(s.get(4) + " W", s.get(5) + " W", kilo(s.get(1)) + " kWh", kilo(s.get(3)) + " kWh",
                kilo(s.get(0)) + " kWh", kilo(s.get(2)) + " kWh", kilo(s.get(6)) + m3, kilo(s.get(7)) + m3);
    }

    private static String kilo(long value) {
        // Divides by 1000 and prints up to three decimals, dropping trailing zeros: 12345 gives
        // "12.345", 1500 gives "1.5" and 2000 gives "2".
        return new java.text.DecimalFormat("0.###").format(value / 1000.0F);
    }

    @Test
    public void theEnergyTabShowsTheMetersReadingsAndRefreshes() throws Exception {
        EnergyHost.install(hosts.fixture);
        hosts.login();
        EnergyActivity activity = screens.open(EnergyActivity.class, null).get();
        List<Long> states = hosts.fixture.gateway.entities.get(EnergyHost.MODULE).states;
        Hosts.waitFor(() -> shown(activity).equals(expected(activity, states)));

        // The new states are built on a copy and reach the gateway only through setStates; state 4
        // becomes 2345, shown as "2345 W" in the first row, and state 1 grows by 1234, so the
        // third row grows by 1.234 kWh.
        List<Long> telegram = new ArrayList<>(states);
        telegram.set(1, telegram.get(1) + 1234);
        telegram.set(4, 2345L);
        hosts.fixture.gateway.setStates(EnergyHost.MODULE, telegram);
        activity.onRefresh();
        Hosts.waitFor(() -> shown(activity).equals(expected(activity, telegram)));
    }
}
