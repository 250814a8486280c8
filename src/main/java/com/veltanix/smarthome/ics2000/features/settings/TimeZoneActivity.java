package com.veltanix.smarthome.ics2000.features.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.fragments.TimeZoneFragment;
import com.veltanix.smarthome.commons.models.Settings;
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
        final int timezone = timeZone.getRawOffset() / 60000;
        new UpdateGatewaySettingTask(this, R.string.timezone) {
            @Override
            void apply(Settings settings) {
                settings.timezone = timezone;
            }
        }.execute();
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
}
