/*
 * Turns a parsed group record into a Group model. Devices.createGroup picks the concrete class
 * from the device type, and the member ids are resolved through the EntityProvider before id,
 * name, version and smart-device settings are copied. A record without a type yields null.
 */
package com.veltanix.smarthome.commons.parsers.json.objects;

import com.google.gson.annotations.SerializedName;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityProvider;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.Devices;
import com.veltanix.smarthome.commons.utils.Log;

import java.util.ArrayList;
import java.util.List;

public final class GroupJson extends EntityJson {

    /**
     * The {@link Device#id}s of the devices the group contains.
     */
    public List<Long> modules;

    @SerializedName("device")
    public Integer type;

    @Override
    public Entity toEntity(EntityProvider entityProvider) {
        if (type == null) {
            return null;
        }

        Group group = Devices.createGroup(type);

        // Only members the provider already knows are added; an unknown id is logged and dropped.
        // Devices must therefore be converted and made available to the provider before their
        // groups, or the group ends up with fewer members.
        List<Device> devices = new ArrayList<>();
        for (long entityId : modules) {
            Device device = entityProvider.getDevice(entityId);
            if (device == null) {
                Log.e("Group contains unknown device " + entityId);
            } else {
                devices.add(device);
            }
        }
        group.addDevices(devices);

        group.id = id;
        group.setName(name);

        group.dataVersion = version;

        if (smartDeviceInfo != null) {
            group.groupId = smartDeviceInfo.group;
            group.groupType = smartDeviceInfo.groupType;
            group.hidden = smartDeviceInfo.hidden;
            group.disabledInUi = smartDeviceInfo.disabled;
            group.smdVersion = smartDeviceInfo.version;
        }

        return group;
    }

}
