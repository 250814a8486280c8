/*
 * Opens the edit screen that the rules tab starts from its edit button, showing the two seeded
 * rules as editable name rows with delete buttons. One test deletes the second rule, which leaves
 * the gateway at once, then renames the first, which reaches the gateway only after done. The
 * other test checks that an empty name keeps the screen open and leaves the name on the gateway
 * unchanged.
 */
package com.veltanix.smarthome.ics2000.features.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.ics2000.features.rule.Screen;

import hosts.RulesHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Renaming and deleting rules from the rules tab's edit screen, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RulesEditActivityTest {

    @Rule
    public Hosts hosts = Hosts.seeded();
    private RulesHost rules;
    private RulesEditActivity activity;
    private ListView list;

    @Before
    public void openTheEditScreenFromTheRulesTab() throws Exception {
        rules = RulesHost.install(hosts.fixture);
        RulesActivity tab = Screen.rulesTab(hosts.login().home.id);
        tab.findViewById(R.id.edit_button).performClick();

        // The edit screen is started without a result request, so it is read with
        // getNextStartedActivity and built from that intent.
        Intent edit = shadowOf(tab).getNextStartedActivity();
        activity = Robolectric.buildActivity(RulesEditActivity.class, edit).setup().get();
        list = (ListView) activity.findViewById(R.id.list);
        // The wait lasts until both seeded rules have a row, since the list fills in the
        // background.
        Hosts.waitFor(() -> list.getChildCount() == 2);
    }

    private EditText name(int row) {
        return (EditText) list.getChildAt(row).findViewById(R.id.item_view);
    }

    @After
    public void settle() throws Exception {
        Screen.settle();
    }

    @Test
    public void aRenamedRuleAndADeletedRuleReachTheGateway() throws Exception {
        // The delete is sent before done is pressed. The gateway has lost the rule as soon as the
        // row is gone.
        list.getChildAt(1).findViewById(R.id.delete_button).performClick();
        Hosts.waitFor(() -> list.getChildCount() == 1);
        assertNull(hosts.fixture.gateway.entities.get(rules.sensorRule));

        name(0).setText("Evening lamp");
        activity.findViewById(R.id.done_button).performClick();

        // The screen finishes at once on done, while the rename reaches the gateway later, hence
        // the wait.
        assertTrue(activity.isFinishing());
        Hosts.waitFor(() -> "Evening lamp".equals(hosts.fixture.gateway.entities.get(rules.sunsetRule).data.get("name").getAsString()));
    }

    @Test
    public void anEmptyNameIsRefusedWithTheCodesMessage() throws Exception {
        name(0).setText("");
        activity.findViewById(R.id.done_button).performClick();

        // A refused empty name keeps the screen open, shows the toast, and sends nothing, so the
        // gateway keeps "Lamp at sunset".
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.please_enter_a_name), ShadowToast.getTextOfLatestToast());
        assertEquals("Lamp at sunset", hosts.fixture.gateway.entities.get(rules.sunsetRule).data.get("name").getAsString());
    }
}
