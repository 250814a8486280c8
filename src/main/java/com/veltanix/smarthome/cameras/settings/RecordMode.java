/*
 * Pairs each recording mode with the number sent to the camera (0 to 3) and a string resource for
 * display; toString returns the localised text.
 */
package com.veltanix.smarthome.cameras.settings;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;

public enum RecordMode {
    /**
     * The value numbers happen to match declaration order, but valueOf(int) matches on value, not
     * on ordinal.
     */
    OFF(R.string.off, 0), FULL_TIME(R.string.continuous_recording, 1), ALARM(R.string.record_on_motion, 2), MANUAL(R.string.manual, 3);

    public int value;
    private int resourceId;

    RecordMode(int resourceId, int value) {
        this.resourceId = resourceId;
        this.value = value;
    }

    @Override
    public final String toString() {
        return ApplicationContext.getInstance().getString(resourceId);
    }

    /**
     * Matches the wire value exactly. An unknown value returns null, so callers must handle null.
     */
    public static RecordMode valueOf(int value) {
        for(RecordMode mode : RecordMode.values()) {
            if(value == mode.value)
                return mode;
        }

        return null;
    }
}
