package com.veltanix.smarthome.ics2000.features.rule.timeframe;

/**
 * Sets the offset of a sunrise or sunset end time, then goes on to choose the days and months.
 */
public class EndTimeActivity extends TimeEditActivity {

    @Override
    final TimeViewModel getViewModel() {
        return workFlow.endTime;
    }

    @Override
    boolean isFixed() {
        return false;
    }

    @Override
    final Class<?> getNextActivity() {
        return WeekDateActivity.class;
    }
}
