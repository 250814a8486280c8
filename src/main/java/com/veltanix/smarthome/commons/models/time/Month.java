/*
 * Months of the year, each with a bit mask that doubles from January (1) to December (2048) and
 * with full and short label resources. NEVER is a placeholder with mask 0. toString returns the
 * ordinal as text. The JSON adapter writes that ordinal and reads it back through parse, which
 * maps out-of-range numbers to NEVER.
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
import java.util.Set;
import java.util.TreeSet;

public enum Month {

    NEVER(0, -1, -1), JANUARY(1, R.string.january, R.string.january_short), FEBRUARY(2, R.string.february, R.string.february_short), MARCH(4, R.string.march, R.string.march_short),
    APRIL(8, R.string.april, R.string.april_short), MAY(16, R.string.may, R.string.may_short), JUNE(32, R.string.june, R.string.june_short), JULY(64, R.string.july, R.string.july_short),
    AUGUST(128, R.string.august, R.string.august_short), SEPTEMBER(256, R.string.september, R.string.september_short), OCTOBER(512, R.string.october, R.string.october_short),
    NOVEMBER(1024, R.string.november, R.string.november_short), DECEMBER(2048, R.string.december, R.string.december_short);

    private final int MASK;

    public final int name;

    final int shortName;

    private static final int MAX_MASK;

    static {
        // The sum covers all twelve bits: 1+2+...+2048 = 4095, with NEVER adding 0.
        int mask = 0;
        for (Month month : values()) {
            mask += month.MASK;
        }
        MAX_MASK = mask;
    }

    Month(int mask, int name, int shortName) {
        this.MASK = mask;
        this.name = name;
        this.shortName = shortName;
    }

    @Override
    public final String toString() {
        // Printing a month yields its number rather than a name, for example JANUARY gives "1" and
        // DECEMBER gives "12"; labels must come from the name resources.
        return String.valueOf(ordinal());
    }

    public static List<Month> getValues() {
        Month[] months = values();
        // Dropping index 0 removes NEVER, leaving exactly the twelve real months in a fixed-size
        // list.
        return Arrays.asList(Arrays.copyOfRange(months, 1, months.length));
    }

    public static Month parse(int ordinal) {
        Month[] values = values();
        // parse(12) gives DECEMBER, while parse(0) and parse(13) both fall back to NEVER.
        if(ordinal > 0 && ordinal < values.length) {
            return values[ordinal];
        }
        //error. Use NEVER instead.
        return NEVER;
    }

    public static Set<Month> getAllMonths() {
        // The TreeSet keeps January to December order whatever order the arguments take, and a new
        // set is returned on each call.
        return new TreeSet<>(Collections.set(
                JANUARY,
                FEBRUARY,
                MARCH,
                APRIL,
                MAY,
                JUNE,
                JULY,
                AUGUST,
                SEPTEMBER,
                OCTOBER,
                NOVEMBER,
                DECEMBER)
        );
    }

    public static final class Adapter implements JsonDeserializer<Month>, JsonSerializer<Month> {

        @Override
        public final JsonElement serialize(Month src, Type typeOfSrc, JsonSerializationContext context) {
            // serialized as the ordinal, not the MASK
            return context.serialize(src.ordinal());
        }

        @Override
        public final Month deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Only numeric elements are accepted; numbers outside 1..12 become NEVER.
            return Month.parse(json.getAsInt());
        }
    }
}
