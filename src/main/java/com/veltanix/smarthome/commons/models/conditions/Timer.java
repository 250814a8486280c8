package com.veltanix.smarthome.commons.models.conditions;

import android.support.v4.util.ObjectsCompat;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.veltanix.smarthome.commons.models.time.Date;
import com.veltanix.smarthome.commons.models.time.FixedTime;
import com.veltanix.smarthome.commons.models.time.Time;
import com.veltanix.smarthome.commons.models.time.WeekDate;

import java.lang.reflect.Type;

/**
 * A trigger condition made of a date and a time.
 */
public class Timer extends Leaf {

    /* ### Members ########################################################### */

    public Date date;
    /**
     * The adapter flattens date and time into a single JSON object.
     */
    public Time time;

    /* ### Constructors ###################################################### */

    /**
     * Creates a timer on a default week date at the current time.
     */
    public Timer() {
        // FixedTime.now() fixes the time at the moment of construction.
        this(new WeekDate(), FixedTime.now());
    }

    /**
     * @param pDate
     * @param pTime
     */
    public Timer(final Date pDate, final Time pTime) {
        this.date = pDate;
        this.time = pTime;
    }

    private Timer(Timer pTimes) {
        // This is a deep copy: both the date and the time are copied.
        this(pTimes.date.copy(), pTimes.time.copy());
    }

    @Override
    public final Timer copy() {
        return new Timer(this);
    }

    /* ### Standards ######################################################### */

    @Override
    public boolean equals(Object obj) {
        // check for same reference
        if (obj == this) {
            return true;
        }

        // check class and values
        if (obj instanceof com.veltanix.smarthome.commons.models.conditions.Timer) {
            final Timer timer = (Timer) obj;
            // date and time must be non-null here.
            return date.equals(timer.date) && time.equals(timer.time);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(date, time);
    }

    /* ### Implementation #################################################### */

    @Override
    public final boolean isTrigger() {
        // In the condition classes shown, this is the only leaf that counts as a trigger.
        return true;
    }

    /* ### Adapter ########################################################### */

    public static final class Adapter implements JsonDeserializer, JsonSerializer {

        @Override
        public final JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            // The date must serialize to a JSON object, or getAsJsonObject throws. Any "time" key
            // the date writes is overwritten by the time part.
            final Timer source = (Timer) src;
            /* First serialize the date part ... */
            final JsonObject result = context.serialize(source.date).getAsJsonObject();
            /* ... then add the time part to the result. */
            result.add("time", context.serialize(source.time));
            return result;
        }

        @Override
        public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            final JsonObject jsonObject = json.getAsJsonObject();

            /* First deserialize the time object part ... */
            JsonElement timeElement = jsonObject.remove("time");
            // remove() changes the incoming JSON. Removing "time" first keeps it out of the date
            // deserialization, and the caller's tree loses that key.
            final Time time = context.deserialize(timeElement, Time.class);
            /* ... then deserialize the remaining date part. */
            final Date date = context.deserialize(json, Date.class);

            return new Timer(date, time);
        }

    }

}
