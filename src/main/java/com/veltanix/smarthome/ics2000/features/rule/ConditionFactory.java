package com.veltanix.smarthome.ics2000.features.rule;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.conditions.Condition;

/**
 * Builds the condition of one ConditionType for one entity; Conditions.getFactory hands out one
 * per type. Returns null for an entity that cannot take the condition.
 */
public interface ConditionFactory {
    Condition createCondition(Entity entity);
}
