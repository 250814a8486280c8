package com.veltanix.smarthome.commons.models.devices;

/**
 * Marks the device capability interfaces (switch, dimmer, actuator). Implemented by entities, so
 * their name is reachable through these interfaces.
 */
public interface IEntity {
    String getName();
}
