/*
 * Describes a Zigbee remote: it reports the light-link remote device type, takes its pairing
 * introduction from Android string resources, and offers exactly one connect option. Copying goes
 * through the private copy constructor, which hands the source to ZigbeeDevice.
 */
package com.veltanix.smarthome.commons.models.devices.zigbee;

import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.ConnectOptionFactory;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.DeviceType;

import java.util.Collections;
import java.util.List;

public class ZigbeeRemote extends ZigbeeDevice {

    public ZigbeeRemote() {
    }
    
    private ZigbeeRemote(ZigbeeRemote copy) {
        super(copy);
    }

    @Override
    public final DeviceType getDeviceType() {
        return DeviceType.ZIGBEE_LIGHT_LINK_REMOTE;
    }
    
    @Override
    public final String getConnectIntroduction(Context context) {
        return context.getString(R.string.connect_zigbee_remote_intro);
    }

    @Override
    public final List<ConnectOption> getConnectOptions() {
        // The factory's option for connecting without a short ID gets its instruction and message
        // string resources set, then is returned in an immutable single-element list.
        ConnectOption connectOption = ConnectOptionFactory.createConnectZigbeeWithoutShortId();
        connectOption.setInstruction(R.string.keep_pressing_the_button);
        connectOption.setMessage(R.string.connecting_device);
        return Collections.singletonList(connectOption);
    }

    @Override
    public final Device copy() {
        return duplicate();
    }
    
    private ZigbeeRemote duplicate() {
        return new ZigbeeRemote(this);
    }
}
