package com.veltanix.smarthome.ics2000.features.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.business.UpdateSetting;
import com.veltanix.smarthome.commons.fragments.ZigbeeChannelFragment;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Settings;
import com.veltanix.smarthome.commons.tasks.BaseTask;
import com.veltanix.smarthome.commons.utils.Dialogs;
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
        original = current == null ? 0 : current;
        channel = original;

        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.showDoneButton();
        actionBar.setViewListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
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
        if (channel == original) {
            onBackPressed();
            return;
        }

        new UpdateZigbeeChannelTask(this).execute();
    }

    @Override
    public void onAddPressed() {
    }

    @Override
    public void onEditPressed() {
    }

    @Override
    public void onWarningPressed() {
    }

    private final class UpdateZigbeeChannelTask extends BaseTask<Void, Void> {

        public UpdateZigbeeChannelTask(Activity activity) {
            super(activity);

            ProgressDialog dialog = Dialogs.createProgressDialog(getContext());
            dialog.setTitle(R.string.zigbee_channel);
            dialog.setMessage(getContext().getString(R.string.please_wait));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            setDialog(dialog);
        }

        @Override
        protected final Integer call() throws Exception {
            Settings patch = new Settings();
            patch.zigbeeChannel = channel;
            new UpdateSetting(patch).execute();

            Gateway gateway = ApplicationContext.getInstance().getSmartHomeContext().gateway;
            gateway.settings.zigbeeChannel = channel;
            gateway.post(gateway);

            return 200;
        }

        @Override
        protected final void onSuccess() {
            super.onSuccess();

            ZigbeeChannelActivity.this.setResult(RESULT_OK);
            ZigbeeChannelActivity.this.onBackPressed();
        }
    }
}
