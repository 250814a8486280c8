/*
 * Models a fixed wait between actions, counted in seconds, limited to 0-86399 and written to JSON
 * as {"delay": n}. The nested adapter shares this JSON shape with RandomDelay. Objects carrying
 * "delay" become Delay, and any other object is passed back to the Gson context as RandomDelay. On
 * output, a RandomDelay is routed to its own serializer. formatInterval turns a seconds count into
 * display text, and toString uses it.
 */
package com.veltanix.smarthome.commons.models.actions;

import android.support.v4.util.ObjectsCompat;

import com.calex.smarthome.R;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.veltanix.smarthome.ApplicationContext;

import java.lang.reflect.Type;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * This class represents a delay action.
 */
public class Delay implements IAction {
    // ----------------------------------------------------------------------------------------- //

    public static final class Adapter implements JsonDeserializer<Delay>, JsonSerializer<Delay> {
        @Override
        public final JsonElement serialize(final Delay delay, final Type typeOfSrc, final JsonSerializationContext context) {
            // Checked first so that a RandomDelay written through this adapter keeps its "random"
            // key instead of being flattened to "delay".
            if (delay instanceof RandomDelay) {
                return context.serialize(delay, RandomDelay.class);
            }
            JsonObject object = new JsonObject();
            object.addProperty("delay", delay.delay);
            return object;
        }

        @Override
        public final Delay deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            final JsonObject object = json.getAsJsonObject();

            final JsonElement delay = object.get("delay");
            if (delay != null) {
                final int time = delay.getAsInt();
                return new Delay(time);
            }
            // With no "delay" key the object is taken to be the random form and is deserialized as
            // RandomDelay through the context.
            return context.deserialize(json, RandomDelay.class);
        }
    }

    // ----------------------------------------------------------------------------------------- //
    // Delay fields
    // ----------------------------------------------------------------------------------------- //

    public int delay;

    // ----------------------------------------------------------------------------------------- //
    // Constructor
    // ----------------------------------------------------------------------------------------- //

    public Delay(final int delay) {
        setDelay(delay);
    }

    /**
     * Copy constructor used by copy(); it runs the range check again on the source's value.
     */
    protected Delay(final Delay delay) {
        setDelay(delay.delay);
    }

    /**
     * Every constructor path, copies included, goes through this check, so a value such as -1 or
     * 86400 throws IllegalArgumentException and no instance is created.
     */
    private void setDelay(final int delay) {
        if (delay < 0 || delay > 86399) {
            throw new IllegalArgumentException("Invalid delay. Delay must be between 0-86399.");
        }
        this.delay = delay;
    }

    // ----------------------------------------------------------------------------------------- //
    // IAction ===================================================================================
    // ----------------------------------------------------------------------------------------- //

    @Override
    public Delay copy() {
        return new Delay(this);
    }

    // ----------------------------------------------------------------------------------------- //
    // Overrides Object ==========================================================================
    // ----------------------------------------------------------------------------------------- //

    @Override
    public String toString() {
        return formatInterval(this.delay);
    }

    // ----------------------------------------------------------------------------------------- //
    // Public ====================================================================================
    // ----------------------------------------------------------------------------------------- //

    public static String formatInterval(int seconds) {
        // Below one minute the result is the count plus the lowercased short-second string
        // resource, so 45 gives "45 " followed by that text.
        if (seconds < 60) {
            return String.format(Locale.US, "%d %s", seconds, ApplicationContext.getInstance().getString(R.string.second_short).toLowerCase());
        } else {
            // From one minute up, the value is split into hours, minutes and seconds and
            // zero-padded: 3725 gives 1 h, 2 min and 5 s, so "01:02:05".
            long hours = TimeUnit.SECONDS.toHours(seconds);
            long minutes = TimeUnit.SECONDS.toMinutes(seconds - TimeUnit.HOURS.toSeconds(hours));
            long sec = TimeUnit.SECONDS.toSeconds(seconds - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes));
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, sec);
        }
    }

    // ----------------------------------------------------------------------------------------- //

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Only the number of seconds is compared, so any Delay instance with the same value
        // matches here, subclasses included.
        if (o instanceof Delay) {
            Delay otherDelay = (Delay) o;
            return this.delay == otherDelay.delay;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash is built from delay alone, matching equals.
        return ObjectsCompat.hash(delay);
    }
}
