/*
 * Lists the video orientation choices, each labelled by a localized string resource, and maps an
 * integer back to a choice by its declaration position.
 */
package com.veltanix.smarthome.cameras.settings;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;

public enum VideoFlip {

    NORMAL(R.string.normal),
    FLIP(R.string.flip),
    MIRROR(R.string.mirror),
    FLIP_MIRROR(R.string.flip_and_mirror),
    ;

    private int resourceId;

    VideoFlip(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public final String toString() {
        return ApplicationContext.getInstance().getString(resourceId);
    }

    /**
     * Matches on ordinal, so 0 gives NORMAL and 3 gives FLIP_MIRROR, while 4 or -1 return null.
     * Reordering the constants changes the mapping.
     */
    public static VideoFlip valueOf(int value) {
        for (VideoFlip videoFlip : values()) {
            if (value == videoFlip.ordinal()) {
                return videoFlip;
            }
        }
        return null;
    }
}
