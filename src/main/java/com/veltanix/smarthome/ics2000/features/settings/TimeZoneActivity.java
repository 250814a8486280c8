package com.veltanix.smarthome.ics2000.features.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.business.UpdateSetting;
import com.veltanix.smarthome.commons.fragments.TimeZoneFragment;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Settings;
import com.veltanix.smarthome.commons.tasks.BaseTask;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.views.CustomActionBar;

import java.util.TimeZone;

/**
 * Lets the user pick the gateway's time zone from a list. The zone's raw offset, in minutes, is
 * sent to the gateway as soon as a zone is tapped.
 */
public class TimeZoneActivity extends TraceableActivity implements TimeZoneFragment.FragmentListener, CustomActionBar.ActionBarListener {

    @Override
    protected void onCreate(Bundle savedBundleState) {
        super.onCreate(savedBundleState);

        setContentView(R.layout.single_fragment_view_with_action_bar);

        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.setViewListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("TIME_ZONE_FRAGMENT") == null) {
            fragmentManager.beginTransaction().replace(R.id.content, TimeZoneFragment.newInstance(), "TIME_ZONE_FRAGMENT").commit();
        }
    }

    @Override
    public void onTimeZoneSelected(TimeZone timeZone) {
        // The gateway keeps the offset in minutes, e.g. Europe/Amsterdam gives 60.
        new UpdateTimeZoneTask(this, timeZone.getRawOffset() / 60000).execute();
    }

    @Override
    public void onAddPressed() {
    }

    @Override
    public void onDonePressed() {
    }

    @Override
    public void onEditPressed() {
    }

    @Override
    public void onWarningPressed() {
    }

    private final class UpdateTimeZoneTask extends BaseTask<Void, Void> {

        private final int timezone;

        public UpdateTimeZoneTask(Activity activity, int timezone) {
            super(activity);
            this.timezone = timezone;

            ProgressDialog dialog = Dialogs.createProgressDialog(getContext());
            dialog.setTitle(R.string.timezone);
            dialog.setMessage(getContext().getString(R.string.please_wait));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            setDialog(dialog);
        }

        @Override
        protected final Integer call() throws Exception {
            Settings patch = new Settings();
            patch.timezone = timezone;
            new UpdateSetting(patch).execute();

            Gateway gateway = ApplicationContext.getInstance().getSmartHomeContext().gateway;
            gateway.settings.timezone = timezone;
            gateway.post(gateway);

            return 200;
        }

        @Override
        protected final void onSuccess() {
            super.onSuccess();

            TimeZoneActivity.this.setResult(RESULT_OK);
            TimeZoneActivity.this.onBackPressed();
        }
    }
}
