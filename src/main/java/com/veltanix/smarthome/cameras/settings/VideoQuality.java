/*
 * Lists video quality levels with localized labels and parses an integer index into a level.
 */
package com.veltanix.smarthome.cameras.settings;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;

public enum VideoQuality {

    UNKNOWN(R.string.unknown),
    MAX(R.string.hd),
    ULTRA_HIGH(R.string.extra_high),
    HIGH(R.string.high),
    MEDIUM(R.string.medium),
    LOW(R.string.low),
    ;

    int resourceId;

    VideoQuality(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Index 0 and anything out of range map to UNKNOWN: parse(1) gives MAX and parse(3) gives
     * HIGH, while parse(6) and parse(-1) give UNKNOWN. The result depends on declaration order.
     */
    public static VideoQuality parse(int id) {
        VideoQuality[] values = values();
        if (id > 0 && id < values.length) {
            return values[id];
        }
        return UNKNOWN;
    }

    @Override
    public final String toString() {
        return ApplicationContext.getInstance().getString(resourceId);
    }

}
