/*
 * A leaf condition that holds between a start timer and a stop timer. Factory methods build
 * sunrise-to-sunset and sunset-to-sunrise frames, and two predicates recognise exactly those
 * shapes when no offset is set. Copying makes new Timer objects through Timer.copy, so a copy
 * shares no timers with its source. The nested Adapter writes the two timers under "start" and
 * "stop", and the frame reports itself as no trigger.
 */
package com.veltanix.smarthome.commons.models.conditions;

import android.support.v4.util.ObjectsCompat;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.veltanix.smarthome.commons.models.time.Sunrise;
import com.veltanix.smarthome.commons.models.time.Sunset;
import com.veltanix.smarthome.commons.models.time.Time;
import com.veltanix.smarthome.commons.models.time.WeekDate;

import java.lang.reflect.Type;

/**
 * A condition that holds between a start and a stop timer.
 */
public class TimeFrame extends Leaf {

    @SerializedName("start")
    public Timer start;

    /**
     * The field is called end, but its JSON key is "stop", and the Adapter reads and writes the
     * same key.
     */
    @SerializedName("stop")
    public Timer end;

    /**
     * Creates a time frame from sunrise to sunset.
     *
     * @return
     */
    public static TimeFrame dayTime() {
        // Both timers receive the same WeekDate instance, so changing the date through one timer
        // changes it for the other until the frame is copied.
        final WeekDate date = new WeekDate();
        final Timer start = new Timer(date, new Sunrise());
        final Timer end = new Timer(date, new Sunset());
        return new TimeFrame(start, end);
    }

    /**
     * Creates a time frame from sunset to sunrise.
     *
     * @return
     */
    public static TimeFrame nightTime() {
        final WeekDate date = new WeekDate();
        final Timer start = new Timer(date, new Sunset());
        final Timer end = new Timer(date, new Sunrise());
        return new TimeFrame(start, end);
    }

    public TimeFrame() {
        // Each new Timer() calls FixedTime.now() on its own, so both ends start at the time of
        // creation.
        this(new Timer(), new Timer());
    }

    /**
     * @param pStart
     * @param pEnd
     */
    public TimeFrame(final Timer pStart, final Timer pEnd) {
        this.start = pStart;
        this.end = pEnd;
    }

    private TimeFrame(TimeFrame pFrame) {
        // Copies both timers, so later edits to the copy leave this frame untouched.
        this(pFrame.start.copy(), pFrame.end.copy());
    }

    /**
     * Whether this frame runs exactly from sunrise to sunset, without offsets.
     *
     * @return
     */
    public final boolean isDuringDayTime() {
        final Time startTime = this.start.time;
        final Time endTime = this.end.time;
        // Both ends must be plain sunrise and sunset. A sunrise with any fixed or random offset
        // makes the result false, and so does the reversed order, which isDuringNightTime reports
        // instead.
        return startTime instanceof Sunrise && !startTime.hasOffset() && !startTime.hasRandomOffset() && endTime instanceof Sunset && !endTime.hasOffset() && !endTime.hasRandomOffset();
    }

    /**
     * Whether this frame runs exactly from sunset to sunrise, without offsets.
     *
     * @return
     */
    public final boolean isDuringNightTime() {
        final Time startTime = this.start.time;
        final Time endTime = this.end.time;
        return startTime instanceof Sunset && !startTime.hasOffset() && !startTime.hasRandomOffset() && endTime instanceof Sunrise && !endTime.hasOffset() && !endTime.hasRandomOffset();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof TimeFrame) {
            TimeFrame tp = (TimeFrame) obj;
            // Start is compared with start and end with end, so a day frame and a night frame
            // built from the same date are not equal.
            return start.equals(tp.start) && end.equals(tp.end);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal frames get equal hash codes.
        return ObjectsCompat.hash(start, end);
    }

    @Override
    public final TimeFrame copy() {
        return new TimeFrame(this);
    }

    @Override
    public final boolean isTrigger() {
        // The frame only marks a span of time, while each Timer it holds reports itself as a
        // trigger.
        return false;
    }

    public static final class Adapter implements JsonDeserializer, JsonSerializer {

        @Override
        public final JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            final TimeFrame source = (TimeFrame) src;

            JsonObject result = new JsonObject();
            result.add("start", context.serialize(source.start));
            result.add("stop", context.serialize(source.end));

            return result;
        }

        @Override
        public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            final JsonObject jsonObject = json.getAsJsonObject();
            // The keys read here must stay the same as the keys written in serialize, otherwise
            // the frame will not survive a round trip.
            final Timer start = context.deserialize(jsonObject.get("start"), Timer.class);
            final Timer stop = context.deserialize(jsonObject.get("stop"), Timer.class);
            return new TimeFrame(start, stop);
        }
    }
}
