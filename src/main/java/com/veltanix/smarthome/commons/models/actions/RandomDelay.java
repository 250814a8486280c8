/*
 * Defines a Delay variant written to JSON as {"random": n} instead of {"delay": n}. It keeps
 * Delay's 0-86399 range check through the superclass constructors. Delay's adapter sends objects
 * without "delay", and every RandomDelay instance, to this adapter. Compared with Delay, only the
 * JSON key, copying, text output and equality change; the value lives in the inherited delay
 * field.
 */
package com.veltanix.smarthome.commons.models.actions;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * This class represents a random delay action.
 */
public class RandomDelay extends Delay {
    // ----------------------------------------------------------------------------------------- //

    @SuppressWarnings("unused")
    public static final class Adapter implements JsonDeserializer<RandomDelay>, JsonSerializer<RandomDelay> {
        @Override
        public final RandomDelay deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            final JsonObject object = json.getAsJsonObject();
            // Reads the "random" member as an int; the superclass constructor rejects values
            // outside 0-86399.
            final int delay = object.get("random").getAsInt();
            return new RandomDelay(delay);
        }

        @Override
        public final JsonElement serialize(final RandomDelay delay, final Type typeOfSrc, final JsonSerializationContext context) {
            JsonObject object = new JsonObject();
            object.addProperty("random", delay.delay);
            return object;
        }
    }

    // ----------------------------------------------------------------------------------------- //
    // Constructor
    // ----------------------------------------------------------------------------------------- //

    public RandomDelay(final int delay) {
        super(delay);
    }

    /**
     * Copy constructor behind copy(); it goes through Delay's protected copy constructor, which
     * checks the value again.
     */
    private RandomDelay(final Delay delay) {
        super(delay);
    }

    // ----------------------------------------------------------------------------------------- //
    // Delay =====================================================================================
    // ----------------------------------------------------------------------------------------- //

    @Override
    public final Delay copy() {
        return duplicate();
    }

    // ----------------------------------------------------------------------------------------- //
    // Overrides Object ==========================================================================
    // ----------------------------------------------------------------------------------------- //

    @Override
    public String toString() {
        // Prefixes the literal "00:00:00 - " to the formatted delay, so 90 seconds gives "00:00:00
        // - 00:01:30".
        return "00:00:00" + " - " + super.toString();
    }

    // ----------------------------------------------------------------------------------------- //

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // The other object must be a RandomDelay before the value is compared through
        // Delay.equals; a plain Delay with the same value is not equal from this side.
        if (o instanceof RandomDelay) {
            return super.equals(o);
        }
        return false;
    }

    // ----------------------------------------------------------------------------------------- //
    // Private ===================================================================================
    // ----------------------------------------------------------------------------------------- //

    private RandomDelay duplicate() {
        return new RandomDelay(this);
    }

    // ----------------------------------------------------------------------------------------- //
}
