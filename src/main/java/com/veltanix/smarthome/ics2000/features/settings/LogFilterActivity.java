/*
 * Hosts LogFilterFragment under the custom action bar. Every action bar callback here is empty.
 */
package com.veltanix.smarthome.ics2000.features.settings;

import android.os.Bundle;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.views.CustomActionBar;

public class LogFilterActivity extends TraceableActivity implements CustomActionBar.ActionBarListener {

    @Override
    protected void onCreate(Bundle savedBundleState) {
        super.onCreate(savedBundleState);

        setContentView(R.layout.single_fragment_view_with_action_bar);

        // Initialize the custom action bar
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        // Unlike the other settings screens here, no Done button is shown; only the action button
        // is hidden.
        actionBar.hideActionButton();
        actionBar.setViewListener(this);

        // Display fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.content, LogFilterFragment.newInstance()).commit();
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
