/*
 * Matches any TimeFrame regardless of its span, and returns false for null or any other type.
 */
package com.veltanix.smarthome.commons.utils;

import com.veltanix.smarthome.commons.models.conditions.TimeFrame;

public final class TimeFrameMatcher implements Matcher {

    @Override
    public final boolean matches(Object object) {
        return object instanceof TimeFrame;
    }

}
