package com.veltanix.smarthome.ics2000.features.rule.timeframe;

/**
 * Sets the clock time of a fixed end time, then goes on to choose the days and months.
 */
public class EndTimeFixedActivity extends EndTimeActivity {

    @Override
    final boolean isFixed() {
        return true;
    }
}
