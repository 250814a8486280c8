/*
 * Matches a Timer whose time is a FixedTime; instanceof makes null, non-Timer objects and timers
 * with a null time yield false.
 */
package com.veltanix.smarthome.commons.utils;

import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.commons.models.time.FixedTime;

public final class FixedTimerMatcher implements Matcher {

    @Override
    public final boolean matches(Object object) {
        return (object instanceof Timer) && (((Timer)object).time instanceof FixedTime);
    }

}
