/*
 * Maps an Android Location to a JSON object holding only latitude and longitude, and back again.
 * Every other Location property, such as altitude, accuracy or time, is dropped when writing and
 * absent after reading.
 */
package com.veltanix.smarthome.commons.parsers.json.adapters;

import android.location.Location;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class LocationAdapter extends SimpleAdapter implements JsonDeserializer<Location>, JsonSerializer<Location> {

    @Override
    public JsonElement serialize(Location src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject result = new JsonObject();

        result.addProperty("latitude", src.getLatitude());
        result.addProperty("longitude", src.getLongitude());

        return result;
    }

	@Override
	public Location deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if(json != null && json instanceof JsonObject) {
            JsonObject jsonObject = json.getAsJsonObject();
            // A missing or non-numeric coordinate is replaced by this fixed fallback rather than
            // failing, and each axis falls back independently of the other.
            double latitude = readDouble(jsonObject, "latitude", 51.77524);
            double longitude = readDouble(jsonObject, "longitude", 4.65141);

            // The string is only the provider name recorded on the new Location.
            Location location = new Location("reverseGeocoded");
            location.setLatitude(latitude);
            location.setLongitude(longitude);

            return location;
        }
		return null;
	}

}
