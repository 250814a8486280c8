/*
 * A profile pairs its numeric id with a factory that turns a device id into a ZigbeeDevice.
 */
package com.veltanix.smarthome.commons.models.devices.zigbee;

import java.io.Serializable;

public interface Profile extends Serializable {

    int getId();

    ZigbeeDevice createDevice(int deviceId);

}
