/*
 * Base for entities that hold an ordered list of actions, serialized under the "entities" key.
 * Actions are appended one at a time, and nulls are logged and dropped. consume replaces the list
 * with copies of another container's actions, so the two containers never share action objects.
 */
package com.veltanix.smarthome.commons.models;

import com.google.gson.annotations.SerializedName;
import com.veltanix.smarthome.commons.models.actions.EntityAction;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ActionContainer extends Entity {

    @SerializedName("entities")
    protected List<IAction> actions = new ArrayList<>();

    protected ActionContainer() {
    }

    public final void addAction(final IAction action) {
        if (action != null) {
            actions.add(action);
        } else {
            // Null is logged instead of stored, so the list gains no null through this path.
            Log.e("Attempt to add null-action to " + this);
        }
    }

    public final void addActions(final Collection<IAction> actions) {
        for (final IAction action : actions) {
            addAction(action);
        }
    }

    public final void setActions(final List<IAction> actions) {
        this.actions = actions;
    }

    public final List<IAction> getActions() {
        return actions;
    }

    public boolean isEmpty() {
        return actions.isEmpty();
    }

    public final boolean isMaximumActionsReached() {
        // True once 128 or more actions are held; addAction does not check this limit itself.
        return actions.size() >= 128;
    }

    public boolean uses(final Entity entity) {
        final List<EntityAction> usages = new ArrayList<>();
        for (final IAction action : actions) {
            // Matches by id, not by reference. An action that points at entity id 7 makes this
            // true for any instance whose id is 7.
            if (action instanceof EntityAction && ((EntityAction) action).entity.id == entity.id) {
                usages.add((EntityAction) action);
            }
        }
        return !usages.isEmpty();
    }

    // region Java Object implementation

    @Override
    public void consume(final Entity entity) {
        super.consume(entity);
        if (entity instanceof ActionContainer) {
            final List<IAction> source = ((ActionContainer) entity).actions;
            final List<IAction> destination = new ArrayList<>(source.size());
            for (final IAction action : source) {
                // Each action is copied, so later edits to this container's actions leave the
                // source untouched.
                destination.add(action.copy());
            }
            actions = destination;
        }
    }

    @Override
    public boolean isEqualTo(final Object obj) {
        if (obj instanceof ActionContainer) {
            final ActionContainer another = (ActionContainer) obj;
            return actions.equals(another.actions) && super.isEqualTo(another);
        }
        return false;
    }

    // endregion
}
