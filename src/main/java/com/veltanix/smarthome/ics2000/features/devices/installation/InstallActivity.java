/*
 * Base for the install screens: selecting the help menu item opens the FAQ screen and consumes the
 * event, while other items go to ToolBarActivity.
 */
package com.veltanix.smarthome.ics2000.features.devices.installation;

import android.content.Intent;
import android.view.MenuItem;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.ToolBarActivity;
import com.veltanix.smarthome.ics2000.features.faq.FaqActivity;

public abstract class InstallActivity extends ToolBarActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            onFaqPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Also called from the failure screen's help button, so both paths open the same FAQ screen.
     */
    public void onFaqPressed() {
        startActivity(new Intent(this, FaqActivity.class));
    }

}
