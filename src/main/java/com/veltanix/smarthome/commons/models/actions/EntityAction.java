/*
 * Base class for actions that target an entity and can be executed; it holds the target entity and
 * compares actions by that entity. The nested adapter picks the concrete type from the JSON shape.
 * A flat object with an "id" becomes an Action. Otherwise the first wrapped object found under one
 * of Keys.JSON_KEYS becomes an ActionSequence when it has "functions", and an Action when it does
 * not. On output, an ActionSequence is written as such and every other EntityAction as an Action.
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
import com.veltanix.smarthome.commons.parsers.json.Exclude;
import com.veltanix.smarthome.commons.parsers.json.Keys;
import com.veltanix.smarthome.commons.parsers.json.adapters.SimpleAdapter;

import java.lang.reflect.Type;

/**
 * This class represents an entity action. EntityAction is an abstract class and all actions
 * that hold an entity should inherit from it.
 */
public abstract class EntityAction implements IAction {
    // ----------------------------------------------------------------------------------------- //

    public static final class Adapter extends SimpleAdapter
            implements JsonDeserializer<EntityAction>, JsonSerializer<EntityAction> {
        @Override
        public final EntityAction deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            // The "id" test runs first, so a flat action object is never searched for wrapper
            // keys.
            if (json instanceof JsonObject && json.getAsJsonObject().has("id")) {
                return context.deserialize(json, Action.class);
            }
            // Keys are tried in the order Keys.JSON_KEYS lists them, and the first one that yields
            // a wrapped object wins; if none match, null is returned.
            for (String key : Keys.JSON_KEYS) {
                final JsonObject action = readWrappedJsonObject(json, key);
                if (action != null) {
                    if (action.has("functions")) {
                        // A "functions" member marks the wrapped object as a sequence rather than
                        // a single action.
                        return context.deserialize(action, ActionSequence.class);
                    }
                    return context.deserialize(action, Action.class);
                }
            }
            return null;
        }

        @Override
        public final JsonElement serialize(final EntityAction entityAction, final Type typeOfSrc, final JsonSerializationContext context) {
            if (entityAction instanceof ActionSequence) {
                return context.serialize(entityAction, ActionSequence.class);
            }

            return context.serialize(entityAction, Action.class);
        }
    }

    // ----------------------------------------------------------------------------------------- //
    // EntityAction fields
    // ----------------------------------------------------------------------------------------- //

    @Exclude
    public Entity entity;

    // ----------------------------------------------------------------------------------------- //
    // Constructor
    // ----------------------------------------------------------------------------------------- //

    public EntityAction() {
    }

    /**
     * Stores the given entity reference as it is, unlike the copy constructor.
     */
    public EntityAction(final Entity entity) {
        this.entity = entity;
    }

    /**
     * Copy constructor for subclasses: when the source has an entity, the new object holds the
     * result of entity.copy() instead of the same reference; with no entity the field stays null.
     */
    protected EntityAction(final EntityAction entityAction) {
        if (entityAction.hasEntity()) {
            this.entity = entityAction.entity.copy();
        }
    }

    // ----------------------------------------------------------------------------------------- //
    // IAction ===================================================================================
    // ----------------------------------------------------------------------------------------- //

    @Override
    public abstract EntityAction copy();

    /**
     * Executes this action.
     */
    public abstract void execute();

    // ----------------------------------------------------------------------------------------- //
    // Public ====================================================================================
    // ----------------------------------------------------------------------------------------- //
    protected final boolean hasEntity() {
        // Null check used by the copy constructor and available to subclasses.
        return entity != null;
    }

    // ----------------------------------------------------------------------------------------- //
    // Overrides Object ==========================================================================
    // ----------------------------------------------------------------------------------------- //

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Equality depends only on the entity, compared null-safely through ObjectsCompat; the
        // concrete subclass is not compared.
        if (o instanceof EntityAction) {
            EntityAction otherEntityAction = (EntityAction) o;
            return ObjectsCompat.equals(entity, otherEntityAction.entity);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash comes from the entity alone, matching equals.
        return ObjectsCompat.hash(entity);
    }
}
