/*
 * Serializes LedsState as its value field and deserializes it from a JSON string through
 * LedsState.parse.
 */
package com.veltanix.smarthome.commons.parsers.json.adapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.veltanix.smarthome.commons.models.settings.LedsState;

import java.lang.reflect.Type;

/**
 * Type adapter for parsing of {@link LedsState}.
 */
public final class LedsStateAdapter extends SimpleAdapter implements JsonDeserializer<LedsState>, JsonSerializer<LedsState> {

    @Override
    public JsonElement serialize(LedsState src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.value);
    }

    @Override
    public LedsState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Only string primitives reach LedsState.parse; numbers, booleans, arrays, objects and
        // JSON null all return null without throwing, so whatever serialize writes must be a
        // string to read back through this path.
        if (json instanceof JsonPrimitive && json.getAsJsonPrimitive().isString()) {
            return LedsState.parse(json.getAsString());
        }
        return null;
    }
}
