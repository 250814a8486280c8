/*
 * A time relative to sunrise, with type code 2, placed by its signed offset in seconds, while its
 * time in seconds is always 0. toTimeString shows the localized sunrise label when the offset is
 * 0, and otherwise only a sign and the absolute offset formatted by Time.toHH_mm. The JSON adapter
 * writes type, random offset and offset, reads the last two back and posts the new instance.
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

public class Sunrise extends Time {

    public Sunrise() {
    }

    private Sunrise(Sunrise sunrise) {
        super(sunrise);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof Sunrise && super.equals(o);
    }

    @Override
    public final String toTimeString(Context context) {
        String sunrise = context.getString(R.string.sunrise);
        // With a nonzero offset the label is not included: an offset of -1800 gives "-" followed
        // by toHH_mm(1800).
        return getOffset() == 0
                ? sunrise
                : String.format(
                "%c %s",
                getOffset() > 0 ? '+' : '-',
                toHH_mm(Math.abs(getOffset()))
        );
    }

    @Override
    public final int getType() {
        return 2;
    }

    /**
     * Returns the time in seconds.
     *
     * @return zero as this object is an instance of {@link Sunrise}
     */
    @Override
    public final int getTimeInSeconds() {
        // Always 0, so only the offset separates one Sunrise from another.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Time copy() {
        return new Sunrise(this);
    }

    @Override
    public final int getName() {
        return R.string.sunrise;
    }

    public static final class Adapter implements JsonDeserializer<Sunrise>, JsonSerializer<Sunrise> {

        @Override
        public final JsonElement serialize(Sunrise src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject json = new JsonObject();
            json.addProperty("type", 2);
            json.addProperty("random", src.randomOffset);
            // No time field is written, because the position comes entirely from the offset.
            json.addProperty("offset", src.getOffset());
            return json;
        }

        @Override
        public final Sunrise deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject object = json.getAsJsonObject();
            // A missing "random" or "offset" member makes get return null, and getAsInt then
            // throws a NullPointerException.
            int randomness = object.get("random").getAsInt();
            int offset = object.get("offset").getAsInt();
            Sunrise sunrise = new Sunrise();
            sunrise.offset = offset;
            sunrise.randomOffset = randomness;
            // post runs only after both fields are set, so observers see the complete values.
            sunrise.post(sunrise);
            return sunrise;
        }
    }
}
