/*
 * Days of the week, each with a bit mask that doubles from Monday (1) to Sunday (64) and with full
 * and short label string resources. NEVER is a placeholder with mask 0 and resources -1. The
 * static helpers return new sorted sets of day groups. The JSON adapter writes each day as its
 * ordinal (MONDAY is 1, SUNDAY is 7) and reads it back through parse, which turns any out-of-range
 * number into NEVER.
 */
package com.veltanix.smarthome.commons.models.time;

import com.calex.smarthome.R;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.veltanix.smarthome.commons.utils.Collections;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public enum Day {

    NEVER(0, -1, -1), MONDAY(1, R.string.monday, R.string.monday_short), TUESDAY(2, R.string.tuesday, R.string.tuesday_short), WEDNESDAY(4, R.string.wednesday, R.string.wednesday_short),
    THURSDAY(8, R.string.thursday, R.string.thursday_short), FRIDAY(16, R.string.friday, R.string.friday_short),
    SATURDAY(32, R.string.saturday, R.string.saturday_short), SUNDAY(64, R.string.sunday, R.string.sunday_short);

    /**
     * A single bit per real day, so several days can be combined into one int without overlap.
     */
    private final int MASK;

    public final int name;
    final int shortName;

    private static final int MAX_MASK;

    static {
        // Runs after all constants exist, so values() is complete; the sum is 0+1+2+4+8+16+32+64 =
        // 127, the mask of every day together.
        int mask = 0;
        for (Day day : values()) {
            mask += day.MASK;
        }
        MAX_MASK = mask;
    }

    Day(int mask, int name, int shortName) {
        this.MASK = mask;
        this.name = name;
        this.shortName = shortName;
    }

    public static SortedSet<Day> getAllDays() {
        // A TreeSet orders enums by declaration, so Monday always comes first; a new set is built
        // on each call, so callers can change it freely.
        return new TreeSet<>(Collections.set(
                MONDAY,
                TUESDAY,
                WEDNESDAY,
                THURSDAY,
                FRIDAY,
                SATURDAY,
                SUNDAY)
        );
    }

    public static SortedSet<Day> getWeekDays() {
        return new TreeSet<>(Collections.set(
                MONDAY,
                TUESDAY,
                WEDNESDAY,
                THURSDAY,
                FRIDAY)
        );
    }

    public static SortedSet<Day> getWeekendDays() {
        return new TreeSet<>(Collections.set(
                SATURDAY,
                SUNDAY)
        );
    }

    public static List<Day> getValues() {
        Day[] days = values();
        // Skipping index 0 drops NEVER and leaves the seven real days; Arrays.asList returns a
        // fixed-size list.
        return Arrays.asList(Arrays.copyOfRange(days, 1, days.length));
    }

    public static Day parse(int ordinal) {
        Day[] values = values();
        // Ordinal 0 is excluded on purpose, so parse(0) gives NEVER through the fallback, just
        // like parse(8) or parse(-1); parse(3) gives WEDNESDAY.
        if(ordinal > 0 && ordinal < values.length) {
            return values[ordinal];
        }
        //error. Use NEVER instead.
        return NEVER;
    }

    public static final class Adapter implements JsonDeserializer<Day>, JsonSerializer<Day> {

        @Override
        public final JsonElement serialize(Day src, Type typeOfSrc, JsonSerializationContext context) {
            // serialized as the ordinal, not the MASK
            return context.serialize(src.ordinal());
        }

        @Override
        public final Day deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // The element must be numeric for getAsInt; numbers outside 1..7 become NEVER.
            return Day.parse(json.getAsInt());
        }
    }
}
