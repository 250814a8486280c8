/*
 * A Date of type 1 that selects days of the month and months. The default constructor starts from
 * the days in Collections.range() and all twelve months. copy duplicates both sets, so edits to
 * the copy do not reach the original. The JSON adapter builds a default instance and replaces days
 * or months only where the object holds an array under "day" or "month". Missing, null or
 * non-array members keep the defaults.
 */
package com.veltanix.smarthome.commons.models.time;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.veltanix.smarthome.commons.utils.Collections;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class MonthDate extends Date {

    @SerializedName("day")
    protected Set<Integer> days;

    public MonthDate() {
        this(Collections.range(), Month.getValues());
    }

    private MonthDate(Collection<Integer> days, Collection<Month> months) {
        // The parameters swap order here: this constructor takes days and then months, while the
        // one it calls takes months and then days.
        this(new LinkedHashSet<>(months), new LinkedHashSet<>(days));
    }

    private MonthDate(Set<Month> months, Set<Integer> days) {
        super(1, months);
        this.months = months;
        this.days = days;
    }

    private MonthDate(MonthDate dayDate) {
        this(new LinkedHashSet<>(dayDate.months), new LinkedHashSet<>(dayDate.days));
    }

    @Override
    public final Set<Month> getMonths() {
        return months;
    }

    /**
     * This overloads rather than overrides Date.setMonths(Set) and, unlike it, makes no post;
     * callers holding a LinkedHashSet reach this version.
     */
    public final void setMonths(LinkedHashSet<Month> months) {
        this.months = months;
    }

    public final void setDays(Set<Integer> days) {
        // Every day must lie in 1..31; the first bad value throws and leaves the stored days
        // unchanged, for example {5, 32} throws on 32.
        for (Integer dayOfMonth : days) {
            if (dayOfMonth <= 0 || dayOfMonth > 31) {
                throw new IllegalArgumentException("Invalid day of the month " + dayOfMonth);
            }
        }
        // The set is stored by reference, so later changes by the caller show up here.
        this.days = days;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof MonthDate) {
            MonthDate monthDate = (MonthDate) o;
            // Two instances match only when their day sets, types and month sets are all equal.
            return days.equals(monthDate.days)
                    && super.equals(monthDate);
        }
        return false;
    }

    @Override
    public final Date copy() {
        return new MonthDate(this);
    }
    public static final class Adapter implements
            JsonDeserializer<MonthDate> {

        @Override
        public final MonthDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            if (!(json instanceof JsonObject)) {
                return null;
            }
            JsonObject dateObj = json.getAsJsonObject();
            // Starts from the defaults so that absent members still give a usable date.
            MonthDate dayDate = new MonthDate();
            // extract the days
            if (dateObj.has("day")) {
                JsonElement days = dateObj.get("day");
                if (!(days instanceof JsonNull) && days instanceof JsonArray) {
                    // A day outside 1..31 in the JSON makes setDays throw an
                    // IllegalArgumentException out of deserialize.
                    dayDate.setDays(context.<LinkedHashSet<Integer>>deserialize(dateObj.getAsJsonArray("day"),
                            new TypeToken<LinkedHashSet<Integer>>() {
                            }.getType()));
                }
            }
            // extract the months
            if (dateObj.has("month")) {
                JsonElement months = dateObj.get("month");
                if (!(months instanceof JsonNull) && months instanceof JsonArray) {
                    // The static type is LinkedHashSet, so the non-posting setMonths overload is
                    // chosen.
                    dayDate.setMonths(context.<LinkedHashSet<Month>>deserialize(dateObj.getAsJsonArray("month"),
                            new TypeToken<LinkedHashSet<Month>>() {
                            }.getType()));

                }
            }
            return dayDate;
        }
    }
}
