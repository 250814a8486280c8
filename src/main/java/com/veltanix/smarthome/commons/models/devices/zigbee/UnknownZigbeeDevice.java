/*
 * The fallback device that both profiles return for unmapped device ids. It reports
 * DeviceType.UNKNOWN and copies itself through the ZigbeeDevice copy constructor.
 */
package com.veltanix.smarthome.commons.models.devices.zigbee;

import android.content.Context;

import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.DeviceType;

public class UnknownZigbeeDevice extends ZigbeeDevice {

    @Override
    public final DeviceType getDeviceType() {
        return DeviceType.UNKNOWN;
    }
    
    @Override
    public final Device copy() {
        return copyUnknown();
    }

    public UnknownZigbeeDevice() {
    }

    /**
     * This accepts any ZigbeeDevice but is only called with this from copyUnknown.
     */
    private UnknownZigbeeDevice(ZigbeeDevice device) {
        super(device);
    }

    private UnknownZigbeeDevice copyUnknown() {
        return new UnknownZigbeeDevice(this);
    }

    /**
     * Returns null instead of the resource text the superclass supplies, so any caller showing the
     * introduction must handle null.
     */
    @Override
    public final String getConnectIntroduction(Context context) {
        return null;
    }
    
}
