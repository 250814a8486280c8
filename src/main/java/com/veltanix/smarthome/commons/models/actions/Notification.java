/*
 * Defines a notification action with an optional title and message, stored in JSON as the single
 * string "title|message". The adapter splits that string on the pipe when reading and rebuilds it
 * when writing, cutting the output to 63 characters. A title-only, message-only or empty
 * notification written by serialize reads back with the same fields set. Equality and hashing use
 * both fields, null-safely.
 */
package com.veltanix.smarthome.commons.models.actions;

import android.support.v4.util.ObjectsCompat;
import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.veltanix.smarthome.commons.utils.Strings;

import java.lang.reflect.Type;

/**
 * This class represents a notification action.
 */
public class Notification implements IAction {
    // ----------------------------------------------------------------------------------------- //

    public static final class Adapter implements JsonDeserializer<Notification>, JsonSerializer<Notification> {
        /**
         * The pipe is escaped because String.split takes a regular expression.
         */
        private static final String SEPARATOR_REGEX = "\\|";

        @Override
        public final Notification deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            // Notifications are stored as a string of title and message separated by a single pipe:
            // <title>|<message>
            if (json instanceof JsonPrimitive) {
                final JsonPrimitive primitive = json.getAsJsonPrimitive();
                if (primitive.isString()) {
                    String text = json.getAsString();
                    if (!Strings.isEmpty(text)) {
                        String title = null;
                        String message = null;
                        // Traces: "Alarm|Door" splits into title and message; "Alarm" gives a
                        // title only; "|Door" splits into "" and "Door", so the title is skipped
                        // and the message set; "|" splits into no parts, leaving both null.
                        String[] splitItems = text.split(SEPARATOR_REGEX);
                        // A leading pipe means the title slot is empty, so the first split element
                        // is not taken as the title.
                        if (!text.startsWith("|") && splitItems.length != 0) {
                            title = splitItems[0];
                        }
                        if (splitItems.length == 2) {
                            message = splitItems[1];
                        } else if (text.startsWith("|") && splitItems.length == 1) {
                            message = splitItems[0];
                        }
                        return new Notification(title, message);
                    }
                }
            }
            // Non-string elements, and text that Strings.isEmpty rejects, produce null rather than
            // a Notification.
            return null;
        }

        @Override
        public final JsonElement serialize(final Notification notification, final Type typeOfSrc, final JsonSerializationContext context) {
            String result = buildString(notification.title, notification.message);
            // The output is cut to its first 63 characters, which can drop the end of a long
            // message or the separator itself.
            if (result.length() > 63) {
                result = result.substring(0, 63);
            }
            return context.serialize(result);
        }

        /**
         * Builds the pipe form: the title, then "|message" when there is a message, and a lone "|"
         * when both are empty, so the result is never an empty string. For example ("Alarm",
         * "Door") gives "Alarm|Door" and (null, "Door") gives "|Door".
         */
        private String buildString(String title, String message) {
            StringBuilder string = new StringBuilder();
            if (!Strings.isEmpty(title)) {
                string.append(title);
            }
            if (!Strings.isEmpty(message)) {
                string.append("|");
                string.append(message);
            }
            if (string.length() == 0) {
                string.append("|");
            }
            return string.toString();
        }
    }

    // ----------------------------------------------------------------------------------------- //
    // Notification fields
    // ----------------------------------------------------------------------------------------- //

    public String title;
    public String message;

    // ----------------------------------------------------------------------------------------- //
    // Constructor
    // ----------------------------------------------------------------------------------------- //

    public Notification(final String title, final String message) {
        this.title = title;
        this.message = message;
    }

    private Notification(final Notification notification) {
        this.title = notification.title;
        this.message = notification.message;
    }

    // ----------------------------------------------------------------------------------------- //
    // Public ====================================================================================
    // ----------------------------------------------------------------------------------------- //

    public final boolean isEmpty() {
        // True only when both title and message are null or empty.
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(message);
    }

    // ----------------------------------------------------------------------------------------- //
    // IAction ===================================================================================
    // ----------------------------------------------------------------------------------------- //

    @Override
    public final IAction copy() {
        return new Notification(this);
    }

    // ----------------------------------------------------------------------------------------- //
    // Overrides Object ==========================================================================
    // ----------------------------------------------------------------------------------------- //

    @Override
    public String toString() {
        return String.format("%s, %s", title, message);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o instanceof Notification) {
            Notification otherNotification = (Notification) o;
            // Null-safe field comparison: two nulls match, and a null never matches a non-null
            // value.
            return (title == null && otherNotification.title == null || (title != null && title.equals(otherNotification.title)))
                    && (message == null && otherNotification.message == null || (message != null && message.equals(otherNotification.message)));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(title, message);
    }

    /**
     * The no-argument constructor leaves both fields null.
     */
    public Notification() {
        this.message = null;
    }
}
