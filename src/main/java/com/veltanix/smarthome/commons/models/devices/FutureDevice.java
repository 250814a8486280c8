/*
 * Stands in for device ids that have no dedicated class. It keeps the raw id for getType() and for
 * JSON, reports UNKNOWN as its descriptor, and offers no connect options, no introduction and no
 * control.
 */
package com.veltanix.smarthome.commons.models.devices;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class FutureDevice extends Device {
    private final int type;

    public FutureDevice(final int type) {
        super();
        this.type = type;
    }

    /**
     * Used by copy() through duplicate(). The base copy constructor carries over the entity data
     * and the area, and this constructor adds the raw id.
     */
    private FutureDevice(final FutureDevice device) {
        super(device);
        this.type = device.type;
    }

    @Override
    public final int getType() {
        return type;
    }

    @Override
    public final DeviceType getDeviceType() {
        return DeviceType.UNKNOWN;
    }

    @Override
    public final List<ConnectOption> getConnectOptions() {
        return Collections.emptyList();
    }

    @Override
    public final String getConnectIntroduction(final Context context) {
        return null;
    }

    @Override
    public final boolean isControllable() {
        return false;
    }

    private FutureDevice duplicate() {
        return new FutureDevice(this);
    }

    @Override
    public final Device copy() {
        return duplicate();
    }
}
