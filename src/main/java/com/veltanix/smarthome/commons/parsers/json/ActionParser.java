/*
 * Converts entity actions to and from JSON. Reading goes through a Gson instance built on each
 * call, whose action adapters look up entities through the given EntityProvider. The two nested
 * serializers each write an Action or an ActionSequence as a single-key object. The key names the
 * entity's id range, and the value holds the id and the function data. rangeName is the step both
 * serializers share to map an id's range to that key.
 */
package com.veltanix.smarthome.commons.parsers.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.veltanix.smarthome.commons.models.EntityProvider;
import com.veltanix.smarthome.commons.models.EntityRange;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.ActionSequence;
import com.veltanix.smarthome.commons.models.actions.EntityAction;
import com.veltanix.smarthome.commons.models.actions.GroupAction;

import java.lang.reflect.Type;

public final class ActionParser {

    /**
     * Deserializes an {@link EntityAction} from a JSON string.
     *
     * @param json Contains a JSON representation of an {@link EntityAction}.
     * @param provider An {@link EntityProvider} which will be used to retrieve entities.
     * @return {@link EntityAction Action} as specified in the JSON string.
     */
    @SuppressWarnings("unused")
    public static EntityAction fromJson(String json, EntityProvider provider) {
        // A fresh Gson is built on every call, so the provider is bound only for this one parse.
        return getGsonInstance(provider)
                .fromJson(json, EntityAction.class);
    }


    /**
     * Several ranges share one key: alarm modules, devices and P1 modules all map to module.
     */
    private static String rangeName(long id) {
        switch (EntityRange.rangeOf(id)) {
            case RULE:
                return "scenario";
            case AREA:
                return "room";
            case ZONE:
                return "zone";
            case ALARM_MODULE:
            case DEVICE:
            case P1_MODULE:
                return "module";
            case GROUP:
                return "group";
            case SCENE:
                return "scene";
        }

        // Reached for any range without a case above, so such ids are written under the key
        // Unknown.
        return "Unknown";
    }

    @SuppressWarnings("unused")
    public static final class ActionAdapter implements JsonSerializer<Action> {

        public @Override
        JsonElement serialize(Action action, Type typeOfSrc, JsonSerializationContext context) {
            // Example: a device id with index 2 and value 50 gives
            // {"module":{"id":<id>,"function":2,"value":50}}.
            long id = action.entity.id;

            JsonObject inner = new JsonObject();
            inner.addProperty("id", id);
            inner.addProperty("function", action.index);
            inner.addProperty("value", action.value);

            JsonObject outer = new JsonObject();
            // The object is wrapped under the range key, so one id always produces exactly one
            // top-level property.
            outer.add(rangeName(id), inner);

            return outer;
        }
    }

    @SuppressWarnings("unused")
    public static final class ActionSequenceAdapter implements JsonSerializer<ActionSequence> {

        public @Override
        JsonElement serialize(ActionSequence sequence, Type typeOfSrc, JsonSerializationContext context) {
            long id = sequence.entity.id;

            // Only each action's value goes into the array, in list order. The index each Action
            // carries is not written, so a reader sees the values by position only.
            JsonArray array = new JsonArray();
            for (Action action : sequence.actions) {
                array.add(new JsonPrimitive(action.value));
            }

            JsonObject inner = new JsonObject();
            inner.addProperty("id", id);
            inner.add("functions", array);

            // Example: a group id whose actions have values 1 and 0 gives
            // {"group":{"id":<id>,"functions":[1,0]}}.
            JsonObject outer = new JsonObject();
            outer.add(rangeName(id), inner);

            return outer;
        }

    }

    /**
     * Fields annotated with Exclude are skipped and HTML characters are left unescaped. The
     * Action, GroupAction and ActionSequence adapters receive the provider, while EntityAction's
     * adapter takes none.
     */
    private static Gson getGsonInstance(EntityProvider provider) {
        return new GsonBuilder()
                .setExclusionStrategies(new AnnotationExclusionStrategy())
                .disableHtmlEscaping()
                .registerTypeAdapter(EntityAction.class, new EntityAction.Adapter())
                .registerTypeAdapter(Action.class, new Action.Adapter(provider))
                .registerTypeAdapter(GroupAction.class, new GroupAction.Adapter(provider))
                .registerTypeAdapter(ActionSequence.class, new ActionSequence.Adapter(provider))
                .create();
    }


}
