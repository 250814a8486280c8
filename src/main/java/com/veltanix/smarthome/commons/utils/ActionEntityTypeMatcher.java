/*
 * Matches an Action whose entity is an instance of the given entity class and whose index is the
 * fixed value 4.
 */
package com.veltanix.smarthome.commons.utils;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.actions.Action;

final class ActionEntityTypeMatcher extends Matchers.SimpleMatcher {

    final Class entityType;
    final int index;

    ActionEntityTypeMatcher(Class type, Class entityType) {
        super(type);
        this.entityType = entityType;
        this.index = 4;
    }

    @Override
    final boolean isMatch(Object object) {
        Action action = (Action) object;
        Entity otherEntity = action.entity;
        // A null entity fails the match before getClass is reached, and subclasses of entityType
        // also match.
        return (otherEntity != null)
            && entityType.isAssignableFrom(otherEntity.getClass())
            && (action.index == this.index);
    }
}
