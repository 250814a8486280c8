/*
 * When a time type is picked, replaces the shared workflow's start time with one of that type and
 * opens the matching start-time editor.
 */
package com.veltanix.smarthome.ics2000.features.rule.timeframe;

import android.content.Intent;

import com.veltanix.smarthome.commons.fragments.TimeTypeFragment;
import com.veltanix.smarthome.commons.models.time.Time;

public class StartTimeTypeActivity extends TimeTypeActivity implements TimeTypeFragment.FragmentListener {

    @Override
    public final void onTimeTypeSelected(final Time time) {
        super.updateTimeType(workFlow.startTime, time.getType());
        // type 3 is a fixed time of day
        final Intent intent = new Intent(this, time.getType() == 3 ? StartTimeFixedActivity.class : StartTimeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The base onActivityResult ignores this request code and only checks the result code.
        startActivityForResult(intent, 3);

    }
}
