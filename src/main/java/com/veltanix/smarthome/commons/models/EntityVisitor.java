package com.veltanix.smarthome.commons.models;

import com.veltanix.smarthome.commons.models.devices.Device;

/**
 * Visitor over the entity types; each entity calls the overload for its own type from
 * {@link Entity#accept(EntityVisitor)}.
 */
public interface EntityVisitor {

    void visit(Area area);

    void visit(Device device);

    void visit(Group group);

    void visit(Rule rule);

    void visit(Scene scene);

    void visit(Zone zone);
}
