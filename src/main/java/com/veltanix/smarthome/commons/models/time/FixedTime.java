/*
 * A time of day fixed to a clock time, stored as seconds since midnight with an offset that is
 * always 0 and type code 3. now() captures the current hour and minute. The JSON adapter writes
 * type, random offset and the time formatted by Time.toHH_mm, and reads the time back through
 * Time.parseTime together with the random offset.
 */
package com.veltanix.smarthome.commons.models.time;

import android.content.Context;

import com.calex.smarthome.R;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Calendar;

public class FixedTime extends Time {

    /**
     * Returns the FixedTime instance with the current time.
     *
     * @return the FixedTimeInstance with the current time.
     */
    public static FixedTime now() {
        Calendar calendar = Calendar.getInstance();
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        // Seconds are dropped: at 14:35:50 this gives 14*3600 + 35*60 = 52500.
        int currentTimeInSeconds = hours * 3600 + minutes * 60;
        FixedTime now = new FixedTime();
        // The field is assigned directly, so no post is made for the new instance.
        now.timeInSeconds = currentTimeInSeconds;
        return now;
    }

    public FixedTime() {
    }

    /**
     * Private; used only by copy to duplicate the base Time state.
     */
    private FixedTime(FixedTime fixedTime) {
        super(fixedTime);
    }

    @Override
    public boolean equals(Object o) {
        // && binds tighter than ||, so a different object must be a FixedTime and equal in the
        // base state; a Sunrise with the same fields is never equal.
        return this == o || o instanceof FixedTime && super.equals(o);
    }

    @Override
    public final String toTimeString(Context context) {
        return Time.toHH_mm(getTimeInSeconds());
    }

    @Override
    public final int getType() {
        return 3;
    }

    /**
     * Returns the offset of the object.
     *
     * @return zero
     */
    @Override
    public final int getOffset() {
        // Because the offset is fixed at 0, timeInSeconds alone places this time.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Time copy() {
        return new FixedTime(this);
    }

    @Override
    public final int getName() {
        return R.string.fixed_time;
    }

    public static final class Adapter implements JsonDeserializer<FixedTime>, JsonSerializer<FixedTime> {

        @Override
        public final JsonElement serialize(FixedTime src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject json = new JsonObject();
            json.addProperty("type", 3);
            // Offset is not written, since it is always 0 for this type.
            json.addProperty("random", src.randomOffset);
            json.addProperty("time", Time.toHH_mm(src.getTimeInSeconds()));
            return json;
        }

        @Override
        public final FixedTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject object = json.getAsJsonObject();
            // A missing "time" or "random" member makes get return null, and the chained getAs
            // call then throws a NullPointerException.
            String time = object.get("time").getAsString();
            int randomness = object.get("random").getAsInt();

            FixedTime fixedTime = new FixedTime();
            // Fields are set directly and, unlike the Sunrise adapter, no post is made.
            fixedTime.timeInSeconds = Time.parseTime(time);
            fixedTime.randomOffset = randomness;
            return fixedTime;
        }
    }
}
