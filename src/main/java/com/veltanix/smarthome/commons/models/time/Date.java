package com.veltanix.smarthome.commons.models.time;

import android.support.v4.util.ObjectsCompat;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;
import com.veltanix.smarthome.commons.models.SimpleObservable;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Base of the date patterns; equality depends only on type and the month set.
 */
public abstract class Date extends SimpleObservable implements Serializable {

    /**
     * The type of this date instance.
     * <pre>
     * 1 : {@link MonthDate} instance.
     * 2 : {@link WeekDate} instance.
     * </pre>
     */
    protected final int type;

    /**
     * A set which contains the months
     */
    @SerializedName("month")
    protected Set<Month> months;


    protected Date(Collection<Month> months) {
        // The type defaults to 2, and the months are copied into an insertion-ordered set, so
        // later changes to the caller's collection do not reach this date.
        this(2, new LinkedHashSet<>(months));
    }

    protected Date(int type, Set<Month> months) {
        this.type = type;
        // setMonths stores the set itself, not a copy, and notifies observers even during
        // construction.
        setMonths(months);
    }

    protected Date(Date date) {
        // The copy keeps the type and gets its own month set.
        this(date.type, new LinkedHashSet<>(date.months));
    }

    /**
     * Returns the months
     *
     * @return returns the months
     */
    public Set<Month> getMonths() {
        // Returns the live set; changes made through it skip post, so observers are not told.
        return months;
    }

    /**
     * Adds the selected month in the list if it is not already
     *
     * @param month This month should be added if the same does not already exists in the list
     */
    public final void add(Month month) {
        // A month already present is ignored by the set, but observers are still notified.
        months.add(month);
        post(this);
    }

    /**
     * Removes the selected month from the list
     *
     * @param month This month should be removed from the list
     */
    public final void remove(Month month) {
        months.remove(month);
        post(this);
    }

    /**
     * Sets the set which holds the months
     *
     * @param months a set containing the months
     */
    public final void setMonths(Set<Month> months) {
        this.months = months;
        post(this);
    }

    /**
     * Checks if the month is included in the list of the months
     *
     * @param month the month that will be checked if it is in the list
     * @return true if the list contains the specific month or false otherwise
     */
    public final boolean contains(Month month) {
        return months.contains(month);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof Date) {
            Date date = (Date) o;
            // Set equality ignores order: the same months in a different order are equal.
            return type == date.type
                    && months.equals(date.months);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares.
        return ObjectsCompat.hash(type, months);
    }

    /**
     * Returns a copy of this Date object
     *
     * @return a copy instance of this Date
     */
    public abstract Date copy();

    public static final class Adapter implements
            JsonDeserializer<Date> {

        @Override
        public final Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Non-object input, including JSON null, yields null instead of an exception.
            if (!(json instanceof JsonObject)) {
                return null;
            }
            JsonObject dateObj = json.getAsJsonObject();
            if (dateObj.has("type")) {
                JsonElement type = dateObj.get("type");
                // A missing, non-numeric or unknown "type" also yields null; only 1 and 2 are
                // dispatched.
                if (type instanceof JsonNull
                        || !(type instanceof JsonPrimitive)
                        || !type.getAsJsonPrimitive().isNumber()) {
                    return null;
                }
                switch (dateObj.get("type").getAsInt()) {
                    case 1:
                        // The whole object, type field included, is handed to whatever is
                        // registered for the concrete class.
                        return context.deserialize(dateObj, MonthDate.class);
                    case 2:
                        return context.deserialize(dateObj, WeekDate.class);
                    default:
                }
            }
            return null;
        }
    }
}
