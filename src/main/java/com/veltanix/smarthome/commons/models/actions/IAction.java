/*
 * Common type for everything that can appear as an action; each one can be copied. The nested
 * adapter dispatches by JSON shape. A string becomes a Notification, and an object with "delay" or
 * "random" goes to Delay. Any other object goes to EntityAction, and all other input yields null.
 * Serialization mirrors this: Notification and Delay instances, RandomDelay included, go to their
 * own types, and everything else goes to EntityAction.
 */
package com.veltanix.smarthome.commons.models.actions;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * An interface representing an action.
 */
public interface IAction extends Serializable {
    // ----------------------------------------------------------------------------------------- //

    final class Adapter implements JsonDeserializer<IAction>, JsonSerializer<IAction> {
        @Override
        public final IAction deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            if (json instanceof JsonPrimitive) {
                JsonPrimitive primitive = json.getAsJsonPrimitive();
                if (primitive.isString()) {
                    return context.deserialize(json, Notification.class);
                }
            }
            if (json instanceof JsonObject) {
                JsonObject object = json.getAsJsonObject();
                // Both keys map to Delay because Delay's own adapter hands objects without "delay"
                // on to RandomDelay.
                if (object.get("delay") != null || object.get("random") != null) {
                    return context.deserialize(json, Delay.class);
                }
                return context.deserialize(json, EntityAction.class);
            }
            return null;
        }

        @Override
        public final JsonElement serialize(final IAction action, final Type typeOfSrc, final JsonSerializationContext context) {
            if (action instanceof Notification) {
                return context.serialize(action, Notification.class);
            }
            if (action instanceof Delay) {
                return context.serialize(action, Delay.class);
            }
            return context.serialize(action, EntityAction.class);
        }
    }

    // ----------------------------------------------------------------------------------------- //

    IAction copy();
}
