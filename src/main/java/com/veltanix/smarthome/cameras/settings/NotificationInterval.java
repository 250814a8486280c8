/*
 * Holds notification intervals in seconds, picks one from a raw seconds count, and shows each as
 * whole minutes or seconds with localised unit text.
 */
package com.veltanix.smarthome.cameras.settings;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;

import java.util.Locale;

public enum NotificationInterval {
    ONCE_EVERY_20_SEC(20), ONCE_EVERY_5_MIN(5 * 60), ONCE_EVERY_10_MIN(10 * 60), ONCE_EVERY_15_MIN(15 * 60),
    ONCE_EVERY_20_MIN(20 * 60), ONCE_EVERY_25_MIN(25 * 60), ONCE_EVERY_30_MIN(30 * 60),
    ONCE_EVERY_45_MIN(45 * 60), ONCE_EVERY_60_MIN(60 * 60);

    public int value;

    NotificationInterval(int value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        // 60 seconds or more is shown in whole minutes by integer division, e.g. 300 becomes 5
        // with the minutes text; only the 20-second constant takes the seconds branch.
        if(value >= 60) {
            return String.format(Locale.US, "%d %s", value / 60, ApplicationContext.getInstance().getString(R.string.minutes));
        } else {
            return String.format(Locale.US, "%d %s", value, ApplicationContext.getInstance().getString(R.string.seconds));
        }
    }

    /**
     * Rounds up to the first interval at least secs long: 100 gives ONCE_EVERY_5_MIN and 1200
     * gives ONCE_EVERY_20_MIN exactly. Values over 3600 fall back to ONCE_EVERY_60_MIN.
     */
    public static NotificationInterval valueOf(int secs) {
        for(NotificationInterval interval : NotificationInterval.values()) {
            if(secs <= interval.value)
                return interval;
        }

        return ONCE_EVERY_60_MIN;
    }
}
