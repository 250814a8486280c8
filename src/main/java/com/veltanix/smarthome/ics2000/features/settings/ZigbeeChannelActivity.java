/*
 * The starting channel is read once from the gateway's cached settings and kept as original. The
 * fragment reports each change through onZigbeeChannelChanged into channel. Done compares the two
 * values and sends a setting only when they differ.
 */
package com.veltanix.smarthome.ics2000.features.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.fragments.ZigbeeChannelFragment;
import com.veltanix.smarthome.commons.models.Settings;
import com.veltanix.smarthome.views.CustomActionBar;

/**
 * Edits the gateway's Zigbee channel (11 to 26, or 0 for automatic). Done sends a changed channel
 * to the gateway.
 */
public class ZigbeeChannelActivity extends TraceableActivity implements ZigbeeChannelFragment.Callback, CustomActionBar.ActionBarListener {

    private int channel;
    private int original;

    @Override
    protected void onCreate(Bundle savedBundleState) {
        super.onCreate(savedBundleState);

        setContentView(R.layout.single_fragment_view_with_action_bar);

        Integer current = ApplicationContext.getInstance().getSmartHomeContext().gateway.settings.zigbeeChannel;
        // A null channel in the cached settings is shown and compared as 0, the automatic value.
        original = current == null ? 0 : current;
        channel = original;

        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.showDoneButton();
        actionBar.setViewListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the tagged fragment, so a new one is
        // added only on the first creation.
        if (fragmentManager.findFragmentByTag("ZIGBEE_CHANNEL_FRAGMENT") == null) {
            fragmentManager.beginTransaction().replace(R.id.content, ZigbeeChannelFragment.newInstance(original), "ZIGBEE_CHANNEL_FRAGMENT").commit();
        }
    }

    @Override
    public void onZigbeeChannelChanged(int channel) {
        this.channel = channel;
    }

    @Override
    public void onDonePressed() {
        // With no change, the screen closes without sending anything and without setting
        // RESULT_OK.
        if (channel == original) {
            onBackPressed();
            return;
        }

        new UpdateGatewaySettingTask(this, R.string.zigbee_channel) {
            @Override
            void apply(Settings settings) {
                // This reads the activity's field when the task runs apply, not when the task is
                // built.
                settings.zigbeeChannel = channel;
            }
        }.execute();
    }

    /**
     * The action button is hidden and these presses need no handling.
     */
    @Override
    public void onAddPressed() {
    }

    @Override
    public void onEditPressed() {
    }

    @Override
    public void onWarningPressed() {
    }
}
