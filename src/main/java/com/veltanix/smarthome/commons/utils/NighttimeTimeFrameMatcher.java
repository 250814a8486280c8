/*
 * Matches any TimeFrame that reports itself as during night time; for null and other object types
 * it yields false.
 */
package com.veltanix.smarthome.commons.utils;

import com.veltanix.smarthome.commons.models.conditions.TimeFrame;

public final class NighttimeTimeFrameMatcher implements Matcher {

    @Override
    public final boolean matches(Object object) {
        return (object instanceof TimeFrame) && ((TimeFrame)object).isDuringNightTime();
    }

}
