/*
 * Converts EnergyMeasuringMode to and from its enum ordinal, written as a bare JSON number in both
 * directions, so reordering or inserting constants changes what already stored values mean.
 */
package com.veltanix.smarthome.commons.parsers.json.adapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.veltanix.smarthome.commons.models.settings.EnergyMeasuringMode;

import java.lang.reflect.Type;

/**
 * Type adapter for parsing of {@link com.veltanix.smarthome.commons.models.settings.EnergyMeasuringMode}.
 */
public final class EnergyMeasuringModeAdapter implements JsonDeserializer<EnergyMeasuringMode>, JsonSerializer<EnergyMeasuringMode> {

    @Override
    public JsonElement serialize(EnergyMeasuringMode src, Type typeOfSrc, JsonSerializationContext context) {
        // The value written is the constant's position in the enum declaration, so the first
        // constant becomes 0.
        return new JsonPrimitive(src.ordinal());
    }

    @Override
    public EnergyMeasuringMode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json instanceof JsonPrimitive && json.getAsJsonPrimitive().isNumber()) {

            int ordinal = json.getAsInt();
            EnergyMeasuringMode[] values = EnergyMeasuringMode.values();

            // Out-of-range numbers such as -1 or values.length, and any input that is not a
            // number, return null instead of throwing.
            if(ordinal >= 0 && ordinal < values.length) {
                return values[ordinal];
            }

        }
        return null;
    }
}
