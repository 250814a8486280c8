/*
 * Matches a trigger Condition whose entity is of a given class and whose index equals a given
 * function number. Components, operator and value are not checked.
 */
package com.veltanix.smarthome.commons.utils;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.conditions.Condition;

public final class ConditionFunctionMatcher extends Matchers.SimpleMatcher {
    final boolean isTrigger;
    final Class entityType;
    final Integer function;

    public ConditionFunctionMatcher(Class type, Class entityType, Integer function) {
        super(type);
        this.isTrigger = true;
        this.entityType = entityType;
        this.function = function;
    }

    @Override
    final boolean isMatch(Object object) {
        Condition condition = (Condition) object;
        Entity entity = condition.entity;
        // function must not be null, since equals is called on it. equals compares by value, so
        // any index equal to function matches.
        return condition.trigger == this.isTrigger
            && entity != null
            && entityType.isAssignableFrom(entity.getClass())
            && function.equals(condition.index);
    }

}
