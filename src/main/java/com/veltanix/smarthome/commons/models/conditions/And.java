/*
 * Binary conjunction node of the condition tree that keeps exactly two children in Node's two
 * slots and copies itself through Node's copy constructor. Its Gson adapter writes the children as
 * a JSON array under the key "&" and reads that array back as a list of ICondition, building a new
 * And from its first two entries.
 */
package com.veltanix.smarthome.commons.models.conditions;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class And extends Node {

	public And() {
		super(2);
	}

	public And(ICondition leftCondition, ICondition rightCondition) {
		super(2);
		set(0, leftCondition);
		set(1, rightCondition);
	}

	private And(And copy) {
		super(copy);
	}

	@Override
	public final ICondition copy() {
		return new And(this);
	}

	public static final class Adapter implements JsonDeserializer, JsonSerializer {

		@Override
		public final JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
			And and = (And) src;
			JsonObject json = new JsonObject();

			// context.serialize hands each child back to Gson, so nested conditions are written by
			// whichever adapter handles their own type.
			json.add("&", context.serialize(and.conditions));

			return json;
		}

		@Override
		public final Object deserialize(JsonElement json, Type o, JsonDeserializationContext context) throws JsonParseException {
			final Type type = new TypeToken<List<ICondition>>() {}.getType();
			JsonElement element = json.getAsJsonObject().get("&");
			List<ICondition> conditions = context.deserialize(element, type);

			// Entries past the second are dropped; a list with fewer than two entries makes
			// List.get throw.
			return new And(conditions.get(0), conditions.get(1));
		}
	}
}
