/*
 * Reads a Rule from JSON wrapped as {"scenario": {...}}, copying id, name, interval, active flag,
 * version and cooldown, then the optional smd_info group and visibility fields. Input that is not
 * an object, or that lacks the wrapper, gives null.
 */
package com.veltanix.smarthome.commons.parsers.json.adapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.veltanix.smarthome.commons.models.Rule;

import java.lang.reflect.Type;

public final class RuleDeserializer extends SimpleAdapter implements JsonDeserializer<Rule> {

	@Override
	public Rule deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonObject jsonRule = readWrappedJsonObject(json, "scenario");
		if(jsonRule != null) {
			Rule rule = new Rule();

			rule.id = readLong(jsonRule, "id");
			rule.setName(readString(jsonRule, "name"));
			rule.interval = readInt(jsonRule, "interval");
			// Only a real JSON boolean sets active; the string "true" or the number 1 leave it
			// false.
			rule.active = readBoolean(jsonRule, "active");
			rule.dataVersion = readInt(jsonRule, "version");
			// The cooldown comes from the "timeout" key, not from a key named cooldown.
			rule.cooldown = readInt(jsonRule, "timeout");
			JsonObject smd = readJsonObject(jsonRule, "smd_info");
			if(smd!=null) {
				rule.groupId = readInt(smd, "group");
				rule.groupType = readInt(smd, "group-type");
				rule.hidden = readBoolean(smd, "hidden");
				rule.disabledInUi = readBoolean(smd, "disabled");
				rule.smdVersion = readInt(smd, "smd_version");
			}

			return rule;
		}
		else {
			return null;
		}
	}

}
