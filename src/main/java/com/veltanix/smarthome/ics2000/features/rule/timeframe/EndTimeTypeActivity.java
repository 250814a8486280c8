/*
 * When a time type is picked, replaces the shared workflow's end time with one of that type and
 * opens the matching end-time editor.
 */
package com.veltanix.smarthome.ics2000.features.rule.timeframe;

import android.content.Intent;

import com.veltanix.smarthome.commons.fragments.TimeTypeFragment;
import com.veltanix.smarthome.commons.models.time.Time;

public class EndTimeTypeActivity extends TimeTypeActivity implements TimeTypeFragment.FragmentListener {

    @Override
    public final void onTimeTypeSelected(Time time) {
        super.updateTimeType(workFlow.endTime, time.getType());
        // type 3 is a fixed time of day
        final Intent intent = new Intent(this, time.getType() == 3 ? EndTimeFixedActivity.class : EndTimeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Any RESULT_OK from the editor is passed back up by the base class, which closes this
        // screen.
        startActivityForResult(intent, 3);
    }
}
