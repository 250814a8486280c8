/*
 * Defines an action aimed at a group entity, with a flag that says whether the group's members
 * should be updated too. Its adapter resolves the JSON "id" to an Entity through the
 * EntityProvider given at construction, so the provider must already know that entity when
 * parsing; unknown ids are logged and yield null. Serialization writes the entity id, the action's
 * index as "function", its value and the flag. getStates always gives a 17-element list of state
 * values for an entity.
 */
package com.veltanix.smarthome.commons.models.actions;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * This class represents a group action.
 */
public class GroupAction extends Action {
    // ----------------------------------------------------------------------------------------- //

    public static GroupAction createGroupAction(Entity entity, Action action, boolean updateMembers) {
        // Copies the function index and value of an existing action onto a new group action for
        // the given entity; the source action's own entity is not used.
        return new GroupAction(entity, action.index, action.value, updateMembers);
    }

    public static List<Long> getStates(Entity entity) {
        // A states map is used only when it has exactly 17 entries, with its values taken in the
        // map's iteration order. Any other size yields 17 zeros instead, so callers always get 17
        // elements.
        if (entity.states.size() == 17) {
            return new ArrayList<>(entity.states.values());
        }
        return new ArrayList<>(Collections.nCopies(17, 0L));
    }

    // ----------------------------------------------------------------------------------------- //

    public static final class Adapter extends SimpleAdapter
            implements JsonDeserializer<GroupAction>, JsonSerializer<GroupAction> {
        /**
         * Lookup used during deserialization to turn stored ids into Entity objects.
         */
        private EntityProvider provider;

        public Adapter(final EntityProvider provider) {
            this.provider = provider;
        }

        @Override
        public final GroupAction deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            final JsonObject object = json.getAsJsonObject();
            final long entityId = readLong(object, "id");
            final int function = readInt(object, "function");
            final long value = readLong(object, "value");
            final boolean updateMembers = readBoolean(object, "update_group_members");

            // An id the provider cannot resolve is logged with code 48, and this element is
            // returned as null, so the caller receives null for it.
            final Entity entity = provider.getEntity(entityId);
            if (entity == null) {
                Log.e(String.format(Locale.US, "Error %d: Unknown entity %d (skipped)", 48, entityId));
                return null;
            }

            return new GroupAction(entity, function, value, updateMembers);
        }

        @Override
        public final JsonElement serialize(final GroupAction groupAction, final Type typeOfSrc, final JsonSerializationContext context) {
            JsonObject object = new JsonObject();
            // Requires entity to be set; the JSON keeps only its id, which deserialize resolves
            // back through the provider.
            object.addProperty("id", groupAction.entity.id);
            object.addProperty("function", groupAction.index);
            object.addProperty("value", groupAction.value);
            object.addProperty("update_group_members", groupAction.updateMembers);
            return object;
        }
    }

    // ----------------------------------------------------------------------------------------- //
    // GroupAction fields
    // ----------------------------------------------------------------------------------------- //

    public boolean updateMembers;
    private List<Long> states;

    // ----------------------------------------------------------------------------------------- //
    // Constructor
    // ----------------------------------------------------------------------------------------- //

    public GroupAction() {
    }

    /**
     * The function argument becomes the inherited index that serialize writes back under
     * "function".
     */
    public GroupAction(final Entity entity, final int function, final long value, final boolean updateMembers) {
        super(entity, function, value);
        this.updateMembers = updateMembers;
    }

    /**
     * Copy constructor behind copy(): the Action state comes from the superclass copy constructor,
     * while the states list reference is shared with the source rather than duplicated.
     */
    private GroupAction(final GroupAction groupAction) {
        super(groupAction);
        this.states = groupAction.states;
        this.updateMembers = groupAction.updateMembers;
    }

    // ----------------------------------------------------------------------------------------- //
    // Action ====================================================================================
    // ----------------------------------------------------------------------------------------- //

    @Override
    public final Action copy() {
        return duplicate();
    }

    // ----------------------------------------------------------------------------------------- //
    // Private ===================================================================================
    // ----------------------------------------------------------------------------------------- //

    private GroupAction duplicate() {
        return new GroupAction(this);
    }

    // ----------------------------------------------------------------------------------------- //
}
