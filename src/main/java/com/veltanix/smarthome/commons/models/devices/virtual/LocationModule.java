/*
 * Models a hidden virtual location module. The public constructor pins its id to the lowest id of
 * its entity range, names it and hides it. copy() goes through a private constructor that takes
 * over the inherited data.
 */
package com.veltanix.smarthome.commons.models.devices.virtual;

import android.content.Context;

import com.veltanix.smarthome.commons.models.EntityRange;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.DeviceType;

import java.util.Collections;
import java.util.List;

public final class LocationModule extends Device {

    public LocationModule() {
        id = EntityRange.GEO_FENCING_MODULE.MIN;
        setName("Location Module");
        hidden = true;
    }

    private LocationModule(Device device) {
        super(device);
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.LOCATION_MODULE;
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
        // No introduction text exists for this module, and its option list is empty, so callers
        // must handle null.
        return null;
    }

    private LocationModule createCopy() {
        return new LocationModule(this);
    }

}
