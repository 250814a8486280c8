package com.veltanix.smarthome.cameras.settings;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;

public enum RecordMode {
    OFF(R.string.off, 0), FULL_TIME(R.string.continuous_recording, 1), ALARM(R.string.record_on_motion, 2), MANUAL(R.string.manual, 3);

    public int value;
    private int resourceId;

    RecordMode(int ResourceId, int value) {
        resourceId = ResourceId;
        this.value = value;
    }

    @Override
    public final String toString() {
        return ApplicationContext.getInstance().getString(resourceId);
    }

    /**
     * Matches the wire value exactly, despite the parameter name. An unknown value returns null,
     * so callers must handle null.
     */
    public static RecordMode valueOf(int secs) {
        for(RecordMode mode : RecordMode.values()) {
            if(secs == mode.value)
                return mode;
        }

        return null;
    }
}
