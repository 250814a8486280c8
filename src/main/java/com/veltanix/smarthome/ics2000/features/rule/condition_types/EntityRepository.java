package com.veltanix.smarthome.ics2000.features.rule.condition_types;

import com.veltanix.smarthome.commons.models.Entity;

import java.util.List;

/**
 * Source of the entities of a home that the condition and trigger lists are built from.
 */
public interface EntityRepository {
    List<Entity> getEntities(long homeId);
}
