/*
 * Names three night vision modes, each tied to a string resource that toString looks up through
 * the application context.
 */
package com.veltanix.smarthome.cameras.settings;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;

public enum NightVision {
    AUTOMATIC(R.string.automatic), MANUAL(R.string.manual), TIME(R.string.time);
    int resourceId;

    NightVision(int resId) {
        resourceId = resId;
    }

    /**
     * Maps a wire number to a constant by ordinal: 1 gives MANUAL and 2 gives TIME, while 0,
     * negatives and 3 or more all give AUTOMATIC.
     */
    public static NightVision parse(int data) {
        NightVision[] items = NightVision.values();
        if(data > 0 && data < items.length) {
            return items[data];
        } else {
            return AUTOMATIC;
        }
    }

    @Override
    public final String toString() {
        return ApplicationContext.getInstance().getString(resourceId);
    }
}
