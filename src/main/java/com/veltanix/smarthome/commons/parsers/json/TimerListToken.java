/*
 * Works like TimeFrameListToken but captures List<Timer> for reading a rule's timers.
 */
package com.veltanix.smarthome.commons.parsers.json;

import com.google.gson.reflect.TypeToken;
import com.veltanix.smarthome.commons.models.conditions.Timer;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public final class TimerListToken  extends TypeToken<List<Timer>> {

    final ConditionParser parser;

    /**
     * The implicit super() call captures List<Timer> from the generic superclass before the parser
     * is stored.
     */
    public TimerListToken(ConditionParser parser) {
        this.parser = parser;
    }
}
