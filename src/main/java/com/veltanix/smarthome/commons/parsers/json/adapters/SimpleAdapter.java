/*
 * Shared lenient readers for Gson deserializers. Each one looks up a single member of a JsonObject
 * and returns it only when it has the expected JSON type; otherwise it returns a default instead
 * of throwing, namely null, 0, false, an empty list or array, or a value the caller passes.
 * Subclasses chain readWrappedJsonObject with the scalar readers to fill model fields one at a
 * time.
 */
package com.veltanix.smarthome.commons.parsers.json.adapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public abstract class SimpleAdapter {

	/**
	 * Unwraps the single-key form {"name": {...}} used by the entity readers; a top level that is
	 * not an object returns null.
	 */
	protected static JsonObject readWrappedJsonObject(JsonElement json, String name) {
		if(json instanceof JsonObject) {
			return readJsonObject((JsonObject) json, name);
		}
		else {
			return null;
		}
	}

	protected static JsonObject readJsonObject(JsonObject json, String name) {
		JsonElement jsonElement = json.get(name);
		if(jsonElement != null && jsonElement instanceof JsonObject){
			return (JsonObject) jsonElement;
		}
		else {
			return null;
		}
	}

	/**
	 * Only a missing key gives null here. An explicit JSON null is a JsonNull element and is
	 * passed on to context.deserialize, and unlike the other readers this one accepts any element
	 * type.
	 */
	protected static <T> T readObject(JsonObject json, String name, JsonDeserializationContext context, Type typeOfT) {
		JsonElement jsonElement = json.get(name);
		if(jsonElement != null) {
			return context.deserialize(jsonElement, typeOfT);
		}
		else {
			return null;
		}
	}

	protected static long[] readLongArray(JsonObject json, String name, JsonDeserializationContext context) {
		JsonElement jsonElement = json.get(name);
		if(jsonElement != null && jsonElement  instanceof JsonArray){
			return context.deserialize(jsonElement, long[].class);
		}
		else {
			// Returns a fresh zero-length array, so callers can iterate without a null check.
			return new long[0];
		}
	}

	protected static double readDouble(JsonObject json, String name, double defaultValue) {
		JsonElement jsonElement = json.get(name);
		// JsonNull is not a JsonPrimitive, so an explicit null takes the default just like a
		// missing key.
		if(jsonElement != null && jsonElement instanceof JsonPrimitive){
			JsonPrimitive primitive = jsonElement.getAsJsonPrimitive();
			if(primitive.isNumber()) {
				return primitive.getAsDouble();
			}
		}
		return defaultValue;
	}

	protected static boolean readBoolean(JsonObject json, String name) {
		JsonElement jsonElement = json.get(name);
		if(jsonElement != null && jsonElement instanceof JsonPrimitive){
			JsonPrimitive primitive = jsonElement.getAsJsonPrimitive();
			if(primitive.isBoolean()) {
				// Strings such as "true" fail isBoolean and read as false.
				return jsonElement.getAsBoolean();
			}
		}
		return false;
	}

	protected static String readString(JsonObject json, String name) {
		return readString(json, name, null);
	}

	protected static String readString(JsonObject json, String name, String defaultValue) {
		JsonElement jsonElement = json.get(name);
		if(jsonElement != null && jsonElement instanceof JsonPrimitive){
			JsonPrimitive primitive = jsonElement.getAsJsonPrimitive();
			// A number like 5 is not accepted as the string "5"; it yields defaultValue.
			if(primitive.isString()) {
				return primitive.getAsString();
			}
		}
		return defaultValue;
	}

	protected static <T> List<T> readList(JsonObject json, String name, JsonDeserializationContext context, Type typeOfT) {
		JsonElement jsonElement = json.get(name);
		if(jsonElement != null && jsonElement  instanceof JsonArray){
			return context.deserialize(jsonElement, typeOfT);
		}
		else {
			// Collections.emptyList() is immutable, so callers must not add to a list obtained
			// from this fallback.
			return Collections.emptyList();
		}
	}

	protected static <T> List<T> readList(JsonObject json, String name, JsonDeserializationContext context, Type typeOfT, List<T> defaultValue) {
		JsonElement jsonElement = json.get(name);
		if(jsonElement != null && jsonElement  instanceof JsonArray){
			return context.deserialize(jsonElement, typeOfT);
		}
		else {
			return defaultValue;
		}
	}

	protected static long readLong(JsonObject json, String name) {
		JsonElement jsonElement = json.get(name);
		if(jsonElement != null && jsonElement instanceof JsonPrimitive){
			JsonPrimitive primitive = jsonElement.getAsJsonPrimitive();
			if(primitive.isNumber()) {
				// A string such as "42" is not converted; only JSON numbers are read, and anything
				// else gives 0, which cannot be told apart from a real 0.
				return primitive.getAsLong();
			}
		}
		return 0;
	}

	protected static int readInt(JsonObject json, String name) {
		JsonElement jsonElement = json.get(name);
		if(jsonElement != null && jsonElement instanceof JsonPrimitive){
			JsonPrimitive primitive = jsonElement.getAsJsonPrimitive();
			if(primitive.isNumber()) {
				return primitive.getAsInt();
			}
		}
		return 0;
	}

}
