/*
 * Matches a trigger Condition whose entity is of a given class and holds a given component type,
 * and whose index equals a given function number. Matchers.condition(Class, Class, Integer) builds
 * it.
 */
package com.veltanix.smarthome.commons.utils;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.conditions.Condition;

final class ConditionComponentFunctionMatcher extends Matchers.SimpleMatcher {
    final boolean isTrigger;
    final Class entityType;
    final Class componentType;
    final Integer function;

    ConditionComponentFunctionMatcher(Class type, Class entityType,
                                      Class componentType, Integer function) {
        super(type);
        // Fixed to true, so non-trigger conditions never match.
        this.isTrigger = true;
        this.entityType = entityType;
        this.componentType = componentType;
        this.function = function;
    }

    @Override
    final boolean isMatch(Object object) {
        Condition condition = (Condition) object;
        Entity entity = condition.entity;
        // The checks run left to right, so entity.has is only called on a non-null entity of the
        // right class.
        return condition.trigger == this.isTrigger
            && (entity != null)
            && entityType.isAssignableFrom(entity.getClass())
            && (entity.has(componentType))
            && function.equals(condition.index);
    }

}
