package com.veltanix.smarthome.ics2000.features.rule.timeframe;

/**
 * Sets the clock time of a fixed start time, then goes on to choose the end time type.
 */
public class StartTimeFixedActivity extends StartTimeActivity {

    @Override
    final boolean isFixed() {
        return true;
    }
}
