/*
 * Matches an Action whose entity is of the given class, whose index is 1 and whose value falls in
 * an inclusive range. Matchers.action(Class, long, long) creates it with Action.class.
 */
package com.veltanix.smarthome.commons.utils;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.actions.Action;

final class ActionEntityTypeValueMatcher extends Matchers.SimpleMatcher {

    final Class entityType;
    final int index;
    final long valueFrom;
    final long valueTo;

    ActionEntityTypeValueMatcher(Class type, Class entityType, long valueFrom, long valueTo) {
        super(type);
        this.entityType = entityType;
        this.index = 1;
        this.valueFrom = valueFrom;
        this.valueTo = valueTo;
    }

    @Override
    final boolean isMatch(Object object) {
        Action action = (Action) object;
        Entity otherEntity = action.entity;
        // Both bounds are inclusive: with valueFrom 10 and valueTo 20, values 10 and 20 match and
        // 21 does not.
        return (otherEntity != null)
            && (entityType.isAssignableFrom(otherEntity.getClass()))
            && (action.index == this.index)
            && (action.value >= valueFrom)
            && (action.value <= valueTo);
    }

}
