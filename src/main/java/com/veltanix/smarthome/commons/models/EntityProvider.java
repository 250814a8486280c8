/*
 * Looks up entities by id, either untyped or as Area or Device.
 */
package com.veltanix.smarthome.commons.models;

import com.veltanix.smarthome.commons.models.devices.Device;

public interface EntityProvider {

    Entity getEntity(long id);

    Area getArea(long id);

    Device getDevice(long id);
}
