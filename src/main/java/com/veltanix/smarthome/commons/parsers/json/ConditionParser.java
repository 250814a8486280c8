/*
 * Builds one Gson instance for rule conditions and the time values they use, with an adapter for
 * each condition and time class. It exposes that instance for writing a single condition or a
 * list. Only Condition's adapter receives the EntityProvider, so entity lookups while reading
 * happen there. TimersType and TimeFramesType pair a parser with the generic list type Gson needs
 * to read a rule's timers or time frames.
 */
package com.veltanix.smarthome.commons.parsers.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.veltanix.smarthome.commons.models.EntityProvider;
import com.veltanix.smarthome.commons.models.conditions.And;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.models.conditions.Not;
import com.veltanix.smarthome.commons.models.conditions.Or;
import com.veltanix.smarthome.commons.models.conditions.RelationalOperator;
import com.veltanix.smarthome.commons.models.conditions.TimeFrame;
import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.commons.models.conditions.Xor;
import com.veltanix.smarthome.commons.models.time.Date;
import com.veltanix.smarthome.commons.models.time.Day;
import com.veltanix.smarthome.commons.models.time.FixedTime;
import com.veltanix.smarthome.commons.models.time.Month;
import com.veltanix.smarthome.commons.models.time.MonthDate;
import com.veltanix.smarthome.commons.models.time.Sunrise;
import com.veltanix.smarthome.commons.models.time.Sunset;
import com.veltanix.smarthome.commons.models.time.Time;
import com.veltanix.smarthome.commons.models.time.Week;
import com.veltanix.smarthome.commons.models.time.WeekDate;

import java.lang.reflect.Type;
import java.util.List;

@SuppressWarnings({"unused"})
public final class ConditionParser {

    // Public, so callers can read with this instance directly, for example using the list types
    // below.
    public final Gson gson;

    // Each adapter is registered for its exact class rather than its class hierarchy, so Gson
    // picks an adapter by the precise type it is handling.
    public ConditionParser(EntityProvider provider) {
        this.gson = new GsonBuilder()
                .setExclusionStrategies(new AnnotationExclusionStrategy())
                .disableHtmlEscaping()
                .registerTypeAdapter(Time.class, new Time.Adapter())
                .registerTypeAdapter(FixedTime.class, new FixedTime.Adapter())
                .registerTypeAdapter(Sunrise.class, new Sunrise.Adapter())
                .registerTypeAdapter(Sunset.class, new Sunset.Adapter())
                .registerTypeAdapter(Date.class, new Date.Adapter())
                .registerTypeAdapter(WeekDate.class, new WeekDate.Adapter())
                .registerTypeAdapter(MonthDate.class, new MonthDate.Adapter())
                .registerTypeAdapter(Day.class, new Day.Adapter())
                .registerTypeAdapter(Week.class, new Week.Adapter())
                .registerTypeAdapter(Month.class, new Month.Adapter())
                .registerTypeAdapter(ICondition.class, new ICondition.Adapter())
                .registerTypeAdapter(And.class, new And.Adapter())
                .registerTypeAdapter(Or.class, new Or.Adapter())
                .registerTypeAdapter(Xor.class, new Xor.Adapter())
                .registerTypeAdapter(Not.class, new Not.Adapter())
                .registerTypeAdapter(RelationalOperator.class, new RelationalOperator.Adapter())
                .registerTypeAdapter(Timer.class, new Timer.Adapter())
                .registerTypeAdapter(TimeFrame.class, new TimeFrame.Adapter())
                .registerTypeAdapter(Condition.class, new Condition.Adapter(provider))
                .create();
    }

    // Gson chooses the adapter from the runtime class of the argument, so an And is written by
    // And.Adapter even though the parameter is typed as ICondition.
    public final String toJson(ICondition condition) {
        return gson.toJson(condition);
    }

    // The list is written through its runtime class, whose element type is erased. Gson then looks
    // up an adapter for each element by that element's own runtime class, so mixed condition kinds
    // are each written by their own adapter.
    public final <T extends ICondition> String toJsonArray(List<T> list) {
        return gson.toJson(list);
    }

    /**
     * The list type of a rule's timers (List of Timer) for the parser's Gson.
     */
    public static final class TimersType {

        /**
         * Kept alongside the type. The Type value itself is the same whichever parser built it.
         */
        final ConditionParser parser;
        public final Type type;

        public TimersType(ConditionParser parser) {
            this.parser = parser;
            // TimerListToken captures List<Timer> through its generic superclass, so getType
            // returns that parameterized list type.
            this.type = new TimerListToken(parser).getType();
        }
    }

    /**
     * The list type of a rule's time frames (List of TimeFrame) for the parser's Gson.
     */
    public static final class TimeFramesType {

        final ConditionParser parser;
        public final Type type;

        public TimeFramesType(ConditionParser parser) {
            this.parser = parser;
            // Same pattern as TimersType, yielding List<TimeFrame> for reading a rule's time
            // frames.
            this.type = new TimeFrameListToken(parser).getType();
        }
    }
}
