/*
 * Reads a Scene from JSON wrapped as {"scene": {...}}: id, name and version, plus group,
 * visibility and smd_version from the optional smd_info object.
 */
package com.veltanix.smarthome.commons.parsers.json.adapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.veltanix.smarthome.commons.models.Scene;

import java.lang.reflect.Type;

public final class SceneDeserializer extends SimpleAdapter implements JsonDeserializer<Scene> {

	@Override
	public Scene deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// Null here, from input that is not an object or from a missing or non-object "scene"
		// member, makes the whole method return null.
		JsonObject jsonScene = readWrappedJsonObject(json, "scene");
		if(jsonScene != null) {
			Scene scene = new Scene();

			scene.id = readLong(jsonScene, "id");
			scene.setName(readString(jsonScene, "name"));
			scene.dataVersion = readInt(jsonScene, "version");
			JsonObject smd = readJsonObject(jsonScene, "smd_info");
			// When smd_info is absent, these fields keep their values in the fresh Scene.
			if(smd!=null) {
				scene.groupId = readInt(smd, "group");
				scene.groupType = readInt(smd, "group-type");
				scene.hidden = readBoolean(smd, "hidden");
				scene.disabledInUi = readBoolean(smd, "disabled");
				scene.smdVersion = readInt(smd, "smd_version");
			}

			return scene;
		}
		else {
			return null;
		}
	}

}
