/*
 * A ZigbeeSensor reporting DeviceType.ZIGBEE_LEAKAGE_SENSOR with its own icon. copy runs the
 * ZigbeeSensor copy constructor and then gives the copy a new ArrayList built from this device's
 * info list.
 */
package com.veltanix.smarthome.commons.models.devices.zigbee;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.DeviceType;

import java.util.ArrayList;

public class ZigbeeLeakageSensor extends ZigbeeSensor {

    @Override
    public final DeviceType getDeviceType() {
        return DeviceType.ZIGBEE_LEAKAGE_SENSOR;
    }
    
    /**
     * This narrows the return type to ZigbeeSensor, so callers holding a sensor need no cast.
     */
    @Override
    public final ZigbeeSensor copy() {
        return copyLeakageSensor();
    }

    public ZigbeeLeakageSensor() {
    }

    private ZigbeeLeakageSensor(ZigbeeLeakageSensor device) {
        super(device);
    }

    private ZigbeeLeakageSensor copyLeakageSensor() {
        ZigbeeLeakageSensor device = new ZigbeeLeakageSensor(this);
        // The copy receives a separate list object holding the same entries, rather than the
        // original list.
        device.setInfo(new ArrayList<Integer>(info));
        return device;
    }

    @Override
    public final int getIcon() {
        return R.drawable.icon_leakage_sensor;
    }

}
