/*
 * Lets the user pick a daylight-saving offset in 30-minute steps and saves it to the gateway
 * settings when Done is pressed. The activity holds the offset in minutes and the fragment holds a
 * step count: offset / 30 seeds the seek bar, and each released drag comes back through
 * onProgressChanged as steps × 30. Done closes at once when the value equals the one the screen
 * started with. Otherwise UpdateDstOffsetTask sends the value and closes the screen with
 * RESULT_OK.
 */
package com.veltanix.smarthome.ics2000.features.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.business.UpdateSetting;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Settings;
import com.veltanix.smarthome.commons.tasks.BaseTask;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.views.CustomActionBar;

public class DayLightSavingActivity extends TraceableActivity implements DayLightSavingFragment.ViewListener, CustomActionBar.ActionBarListener {

    /**
     * Minutes per seek-bar step: an offset of 90 opens the bar at step 3, and step 4 comes back as
     * 120.
     */
    private final int STEP_SIZE = 30; //minutes

    private int offset;
    private int original;

    @Override
    protected void onCreate(Bundle savedBundleState) {
        super.onCreate(savedBundleState);

        setContentView(R.layout.single_fragment_view_with_action_bar);

        // Saved state takes priority over the intent extras; with neither present, both fields
        // stay 0.
        Bundle bundle = savedBundleState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }

        if (bundle != null) {
            offset = bundle.getInt(Extras.EXTRA_VALUE);
            original = offset;
        }

        // Initialize the custom action bar
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.showDoneButton();
        actionBar.setViewListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("DAYLIGHT_SAVING_FRAGMENT") == null) {
            fragmentManager.beginTransaction().replace(R.id.content, DayLightSavingFragment.newInstance(offset / STEP_SIZE), "DAYLIGHT_SAVING_FRAGMENT").commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only original is saved, so after recreation both offset and original start from it.
        outState.putInt(Extras.EXTRA_VALUE, original);
    }

    @Override
    public void onAddPressed() {
    }

    @Override
    public void onProgressChanged(int progress) {
        this.offset = progress * STEP_SIZE;
    }

    @Override
    public void onDonePressed() {
        // Nothing is sent when the offset is unchanged, for example after dragging away and back
        // to the starting step.
        if (offset == original) {
            onBackPressed();
            return;
        }

        new UpdateDstOffsetTask(this).execute();
    }

    @Override
    public void onEditPressed() {
    }

    @Override
    public void onWarningPressed() {
    }

    private final class UpdateDstOffsetTask extends BaseTask<Void, Void> {

        public UpdateDstOffsetTask(Activity activity) {
            super(activity);

            ProgressDialog dialog = Dialogs.createProgressDialog(getContext());
            dialog.setTitle(R.string.updating_location);
            dialog.setMessage(getContext().getString(R.string.please_wait));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            setDialog(dialog);
        }

        @Override
        protected final Integer call() throws Exception {
            Settings patch = new Settings();
            // The patch carries only dstOffset, the one field this screen changes.
            patch.dstOffset = DayLightSavingActivity.this.offset;
            new UpdateSetting(patch).execute();

            Gateway gateway = ApplicationContext.getInstance().getSmartHomeContext().gateway;
            // The in-memory gateway copy is updated and posted, so observers of the gateway see
            // the new offset without reloading.
            gateway.settings.dstOffset = DayLightSavingActivity.this.offset;
            gateway.post(gateway);

            return 200;
        }

        @Override
        protected final void onSuccess() {
            super.onSuccess();

            // Setting RESULT_OK before closing tells the caller that a new offset was stored.
            DayLightSavingActivity.this.setResult(RESULT_OK);
            DayLightSavingActivity.this.onBackPressed();
        }
    }
}
