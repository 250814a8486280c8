/*
 * Selection state of one device while a group is being edited. It tracks the current choice and
 * the choice the device started with. A device can only change its choice when it is connected
 * over Zigbee and still has room for another group.
 */
package com.veltanix.smarthome.ics2000.features.devices.groups;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.SimpleObservable;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeDevice;

import java.io.Serializable;

class CheckedDeviceViewModel extends SimpleObservable implements Serializable {

    /**
     * `checked` is the user's current choice and `checkedOriginally` is the state the device
     * started with.
     */
    boolean checked, checkedOriginally;

    Device device;

    public final boolean isConnected() {
        return device != null &&
               device.has(ZigbeeDevice.ZigbeeComponentImpl.class) &&
               device.get(ZigbeeDevice.ZigbeeComponentImpl.class).isConnected().isTrue();
    }

    public final boolean isEnabled() {
        return isConnected() && !hasReachedMaximumGroups();
    }

    public final boolean isChecked() {
        // For a disconnected device the original state is reported, so any change in `checked` is
        // ignored.
        return isConnected() ? checked : checkedOriginally;
    }

    public final boolean hasReachedMaximumGroups() {
        // A device that was already in the group never counts as full, since keeping it adds no
        // group.
        if (checkedOriginally) {
            return false;
        }
        // Needs a non-null device, unlike `isConnected`. For example, a maximum of 4 with 4 groups
        // gives 0 available, so the device is full. A maximum of null or 0 gives 1, so it is never
        // full.
        Entity entity = device;
        // Without a known maximum group size there is always room for another group
        int availableGroups = entity.maximumGroupSize != null && entity.maximumGroupSize.intValue() != 0
                ? entity.maximumGroupSize.intValue() - entity.groups.size() : 1;
        return availableGroups <= 0;
    }
}
