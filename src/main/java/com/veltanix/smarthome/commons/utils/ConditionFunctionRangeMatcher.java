/*
 * Matches a trigger Condition whose entity is of a given class, whose index lies in an inclusive
 * range, and whose operator and value equal the given ones. Matchers.condition with an index range
 * builds it.
 */
package com.veltanix.smarthome.commons.utils;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.RelationalOperator;

final class ConditionFunctionRangeMatcher extends Matchers.SimpleMatcher {
    final boolean isTrigger;
    final Class entityType;
    final Integer minIndex;
    final Integer maxIndex;
    final RelationalOperator operator;
    final Long value;

    ConditionFunctionRangeMatcher(Class type, Class entityType, Integer minIndex, Integer maxIndex,
                                         RelationalOperator operator, Long value) {
        super(type);
        this.isTrigger = true;
        this.entityType = entityType;
        this.minIndex = minIndex;
        this.maxIndex = maxIndex;
        this.operator = operator;
        this.value = value;
    }

    @Override
    final boolean isMatch(Object object) {
        Condition condition = (Condition) object;
        Entity entity = condition.entity;
        // minIndex and maxIndex are unboxed for the comparisons, so neither may be null; with 2
        // and 5, indexes 2 through 5 pass. operator and value are compared with equals called on
        // them, so they must be non-null too.
        return condition.trigger == this.isTrigger
            && (entity != null)
            && entityType.isAssignableFrom(entity.getClass())
            && (condition.index >= minIndex)
            && (condition.index <= maxIndex)
            && operator.equals(condition.operator)
            && value.equals(condition.value);
    }

}
