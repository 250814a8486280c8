package com.veltanix.smarthome.ics2000.features.settings;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.business.UpdateSetting;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Settings;
import com.veltanix.smarthome.commons.tasks.BaseTask;
import com.veltanix.smarthome.commons.utils.Dialogs;

/**
 * Sends one changed user setting to the gateway. Once the gateway acknowledges it, the change is
 * made to the gateway's cached settings, which are posted, and the screen closes with RESULT_OK.
 */
abstract class UpdateGatewaySettingTask extends BaseTask<Void, Void> {

    UpdateGatewaySettingTask(Activity activity, int title) {
        super(activity);

        ProgressDialog dialog = Dialogs.createProgressDialog(getContext());
        dialog.setTitle(title);
        dialog.setMessage(getContext().getString(R.string.please_wait));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        setDialog(dialog);
    }

    /**
     * Makes the change in the given settings: first in an empty patch that is sent, then in the
     * gateway's own settings.
     */
    abstract void apply(Settings settings);

    @Override
    protected final Integer call() throws Exception {
        Settings patch = new Settings();
        apply(patch);
        new UpdateSetting(patch).execute();

        Gateway gateway = ApplicationContext.getInstance().getSmartHomeContext().gateway;
        apply(gateway.settings);
        gateway.post(gateway);

        return 200;
    }

    @Override
    protected final void onSuccess() {
        super.onSuccess();

        getContext().setResult(Activity.RESULT_OK);
        getContext().onBackPressed();
    }
}
