/*
 * Represents an action that sets one indexed function of an entity to a value, such as setting
 * function 0 of entity 12 to 1. execute applies it through setState, but only when an entity is
 * attached. The nested Gson adapter reads and writes the flat id, function and value fields. An
 * object carrying update_group_members is passed on to GroupAction instead.
 */
package com.veltanix.smarthome.commons.models.actions;

import android.support.v4.util.ObjectsCompat;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityProvider;
import com.veltanix.smarthome.commons.parsers.json.adapters.SimpleAdapter;
import com.veltanix.smarthome.commons.utils.Log;

import java.lang.reflect.Type;
import java.util.Locale;

public class Action extends EntityAction {
    public int index;

    public long value;

    protected Action() {
    }

    public Action(Entity entity, int index, long value) {
        super(entity);
        this.index = index;
        this.value = value;
    }

    protected Action(Action action) {
        super(action);

        this.index = action.index;
        this.value = action.value;
    }

    @Override
    public final void execute() {
        if (hasEntity()) {
            entity.setState(index, value);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Action)) return false;
        Action action = (Action) o;
        // Two actions are equal only when index and value match and EntityAction.equals also
        // passes; hashCode combines entity, index and value.
        return index == action.index && value == action.value && super.equals(o);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(entity, index, value);
    }

    @Override
    public Action copy() {
        return new Action(this);
    }

    @Override
    public String toString() {
        // A missing entity is passed as null, which %d prints as "null", so the result reads
        // "null:0 -> 1"; with entity 12 it reads "12:0 -> 1".
        return String.format(Locale.US, "%d:%d -> %d", hasEntity() ? entity.id : null, index, value);
    }

    public static final class Adapter extends SimpleAdapter implements JsonDeserializer, JsonSerializer {
        private EntityProvider provider;

        public Adapter(EntityProvider provider) {
            this.provider = provider;
        }

        @Override
        public final Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            // Any object that has update_group_members is deserialized as a GroupAction through
            // the context instead of here.
            if (element instanceof JsonObject && element.getAsJsonObject().has("update_group_members")) {
                return context.deserialize(element, GroupAction.class);
            } else {
                JsonObject json = element.getAsJsonObject();
                long id = readLong(json, "id");
                int index = readInt(json, "function");
                long value = readLong(json, "value");

                // For an unknown id the error is logged and null is returned in place of an
                // action.
                Entity entity = provider.getEntity(id);
                if (entity != null) {
                    return new Action(entity, index, value);
                } else {
                    Log.e(String.format(Locale.US, "Error %d: Unknown entity %d (skipped)", 48, id));
                    return null;
                }
            }
        }

        @Override
        public final JsonElement serialize(Object source, Type type, JsonSerializationContext context) {
            Action action = (Action) source;

            JsonObject json = new JsonObject();
            // Requires an attached entity, because entity.id is read here without the hasEntity
            // check that execute and toString use.
            json.addProperty("id", action.entity.id);
            json.addProperty("function", action.index);
            json.addProperty("value", action.value);
            return json;
        }
    }
}
