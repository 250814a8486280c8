/*
 * Turns a parsed module record into a Device model. The type picks the concrete class through
 * Devices.createDevice. Group capacity, groups, raw info, an IEEE address decoded from eight
 * bytes, the inherited id, name and version, and the smart-device settings are then copied onto
 * it. A record without a type yields null instead of a device.
 */
package com.veltanix.smarthome.commons.parsers.json.objects;

import com.google.gson.annotations.SerializedName;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityProvider;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.Devices;
import com.veltanix.smarthome.commons.utils.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public final class DeviceJson extends EntityJson {

    /**
     * The device type, see {@link Devices}.
     */
    @SerializedName("device")
    public Integer type;

    /**
     * Raw device info, passed to {@link Device#setInfo}.
     */
    public List<Integer> info;

    /**
     * Additional raw information: the IEEE address of the device as 8 bytes in little endian
     * order.
     */
    @SerializedName("additional_info")
    public List<Integer> additionalInfo;

    /**
     * The groups the device belongs to.
     */
    public List<Long> groups;

    /**
     * The maximum group size of the device.
     */
    @SerializedName("group_capacity")
    public Integer groupSize;

    @Override
    public Entity toEntity(EntityProvider entityProvider) {
        if (type == null) {
            return null;
        }

        Device device = Devices.createDevice(type);
        device.setMaximumGroupSize(groupSize);

        device.groups = groups;
        device.setInfo(info);

        // The address stays 0 both when additional_info is absent and when it has the wrong
        // length, so callers see the same value in either case.
        long ieeeAddress = 0;
        if (additionalInfo != null) {
            if (additionalInfo.size() != 8) {
                Log.e("Invalid IEEE address!");
            } else {
                // Each entry is cut to its low byte. Little-endian order makes the first entry the
                // least significant, so entries [1, 2, 0, 0, 0, 0, 0, 0] give 0x0201 = 513.
                ByteBuffer buf = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
                for (int b : additionalInfo) {
                    buf.put((byte) b);
                }
                ((Buffer) buf).rewind();
                ieeeAddress = buf.getLong();
            }
        }

        device.ieeeAddress = ieeeAddress;

        device.id = id;
        device.setName(name);

        device.dataVersion = version;

        if (smartDeviceInfo != null) {
            device.groupId = smartDeviceInfo.group;
            device.groupType = smartDeviceInfo.groupType;
            device.hidden = smartDeviceInfo.hidden;
            device.disabledInUi = smartDeviceInfo.disabled;
            device.smdVersion = smartDeviceInfo.version;
        }

        return device;
    }

}
