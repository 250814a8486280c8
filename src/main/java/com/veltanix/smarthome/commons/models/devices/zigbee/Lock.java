/*
 * A ZigbeeDevice that reports DeviceType.ZIGBEE_LOCK. copy goes through a private constructor that
 * passes the source to the ZigbeeDevice copy constructor, so the copy carries whatever that
 * constructor transfers.
 */
package com.veltanix.smarthome.commons.models.devices.zigbee;

import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.DeviceType;

public final class Lock extends ZigbeeDevice {

    @Override
    public final DeviceType getDeviceType() {
        return DeviceType.ZIGBEE_LOCK;
    }

    @Override
    public final Device copy() {
        return copyLock();
    }

    /**
     * This runs the ZigbeeDevice no-argument constructor, which registers a fresh zigbee
     * component.
     */
    public Lock() {
    }

    private Lock(Lock device) {
        super(device);
    }

    private Lock copyLock() {
        return new Lock(this);
    }

}
