/*
 * Models a hidden virtual camera module. The public constructor pins its id to the lowest id of
 * its entity range, names it and hides it. copy() instead goes through a private constructor that
 * takes over the inherited data, so the copy keeps the source's values.
 */
package com.veltanix.smarthome.commons.models.devices.virtual;

import android.content.Context;

import com.veltanix.smarthome.commons.models.EntityRange;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.DeviceType;

import java.util.Collections;
import java.util.List;

public final class CameraModule extends Device {

    public CameraModule() {
        id = EntityRange.CAMERA_MODULE.MIN;
        setName("Camera Module");
        hidden = true;
    }

    private CameraModule(Device device) {
        super(device);
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.CAMERA_MODULE;
    }

    @Override
    public List<ConnectOption> getConnectOptions() {
        return Collections.emptyList();
    }

    @Override
    public Device copy() {
        return createCopy();
    }

    @Override
    public String getConnectIntroduction(Context context) {
        // No introduction text exists for this module, and it offers no connect options, so
        // callers must handle null.
        return null;
    }

    private CameraModule createCopy() {
        return new CameraModule(this);
    }

}
