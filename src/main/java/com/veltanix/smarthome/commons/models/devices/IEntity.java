package com.veltanix.smarthome.commons.models.devices;

/**
 * Marks the device capability interfaces (switch, dimmer, actuator).
 */
public interface IEntity {
}
