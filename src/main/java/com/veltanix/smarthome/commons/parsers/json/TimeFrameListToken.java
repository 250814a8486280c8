/*
 * A TypeToken subclass that fixes the type argument to List<TimeFrame>, so getType returns that
 * parameterized type for Gson. It also keeps a reference to a ConditionParser.
 */
package com.veltanix.smarthome.commons.parsers.json;

import com.google.gson.reflect.TypeToken;
import com.veltanix.smarthome.commons.models.conditions.TimeFrame;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public final class TimeFrameListToken extends TypeToken<List<TimeFrame>> {

    final ConditionParser parser;

    public TimeFrameListToken(ConditionParser parser) {
        // TypeToken's protected constructor reads this class's generic superclass, which is how
        // List<TimeFrame> is captured.
        super();
        this.parser = parser;
    }
}
