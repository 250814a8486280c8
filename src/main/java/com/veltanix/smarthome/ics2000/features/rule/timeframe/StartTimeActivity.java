package com.veltanix.smarthome.ics2000.features.rule.timeframe;

/**
 * Sets the offset of a sunrise or sunset start time, then goes on to choose the end time type.
 */
public class StartTimeActivity extends TimeEditActivity {

    @Override
    final TimeViewModel getViewModel() {
        return workFlow.startTime;
    }

    @Override
    boolean isFixed() {
        return false;
    }

    @Override
    final Class<?> getNextActivity() {
        return EndTimeTypeActivity.class;
    }
}
