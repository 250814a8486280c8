/*
 * Opens the rules tab on the seeded home and reads its list rows, each a name and a toggle. The
 * tests check that switching a rule sets its active flag on the gateway, that a refresh shows a
 * change made on the gateway, and that a switch the gateway cannot apply ends in a toast. Setup
 * waits until both seeded rules are listed, so tests can index rows 0 and 1.
 */
package com.veltanix.smarthome.ics2000.features.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.ics2000.features.rule.Screen;

import hosts.RulesHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules tab against the gateway and cloud stand-ins: list, switch, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class RulesActivityTest {

    @Rule
    public Hosts hosts = Hosts.seeded();
    private RulesHost rules;
    private RulesActivity activity;

    @Before
    public void openTheRulesTab() throws Exception {
        rules = RulesHost.install(hosts.fixture);
        activity = Screen.rulesTab(hosts.login().home.id);
        // Two rows are expected because RulesHost seeds two rules: "Lamp at sunset", switched on,
        // and "Sensor alert", switched off.
        Hosts.waitFor(() -> rows().size() == 2);
    }

    /** The list's rows: name and switch of each rule shown. */
    private List<View> rows() {
        RulesFragment fragment = (RulesFragment) activity.getSupportFragmentManager().findFragmentByTag("RULE_LIST_FRAGMENT");
        List<View> rows = new ArrayList<>();
        // An empty list comes back while the fragment or its view is missing, so waitFor can poll
        // this before the list exists.
        if (fragment == null || fragment.getView() == null) return rows;
        ListView list = fragment.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children holding a name view count as rule rows; other children of the list are
            // skipped.
            if (list.getChildAt(i).findViewById(R.id.name) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    private static CompoundButton toggle(View row) {
        return (CompoundButton) row.findViewById(R.id.toggle_button);
    }

    @After
    public void settle() throws Exception {
        Screen.settle();
    }

    @Test
    public void theVisibleRulesAreListedAndASwitchedRuleIsStoredByTheGateway() throws Exception {
        List<View> rows = rows();
        assertEquals("Lamp at sunset", name(rows.get(0)));
        assertTrue(toggle(rows.get(0)).isChecked());
        assertEquals("Sensor alert", name(rows.get(1)));
        assertFalse(toggle(rows.get(1)).isChecked());

        // Row 1 is switched on and then off. Each click waits for the gateway's active flag before
        // the next one, so the two requests cannot overlap.
        toggle(rows.get(1)).performClick();

        Hosts.waitFor(() -> hosts.fixture.gateway.entities.get(rules.sensorRule).data.get("active").getAsBoolean());
        toggle(rows.get(1)).performClick();
        Hosts.waitFor(() -> !hosts.fixture.gateway.entities.get(rules.sensorRule).data.get("active").getAsBoolean());
        // Rows are read afresh, so the check uses the view the list shows now.
        assertFalse(toggle(rows().get(1)).isChecked());
    }

    @Test
    public void aPullBringsTheStatesTheGatewayHoldsNow() throws Exception {
        // The change is made on the gateway only, so the app can see it only after the refresh
        // fetches the states again.
        rules.setActive(rules.sunsetRule, false);

        // The list's pull-down gesture calls the activity, its refresh listener.
        activity.onRefresh();

        Hosts.waitFor(() -> !toggle(rows().get(0)).isChecked());
    }

    @Test
    public void aSwitchTheGatewayRejectsIsReported() throws Exception {
        // Removing the rule from the gateway makes the switch fail. The toast is the unknown_rule
        // text followed by the code in parentheses.
        hosts.fixture.gateway.entities.remove(rules.sensorRule);

        toggle(rows().get(1)).performClick();

        Hosts.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.unknown_rule) + " (48)", ShadowToast.getTextOfLatestToast());
    }
}
