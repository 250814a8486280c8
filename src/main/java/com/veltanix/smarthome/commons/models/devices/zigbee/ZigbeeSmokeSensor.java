/*
 * Fixes the multi-purpose sensor to the smoke device type and icon, while its components still
 * come from the inherited final setInfo, so the zone type in info decides the alarm mapping.
 */
package com.veltanix.smarthome.commons.models.devices.zigbee;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class ZigbeeSmokeSensor extends ZigbeeSensor {
	
	public ZigbeeSmokeSensor() {}
	
	private ZigbeeSmokeSensor(ZigbeeSmokeSensor device) {
		super(device);
	}
	
	@Override
	public final DeviceType getDeviceType() {
		return DeviceType.ZIGBEE_SMOKE_SENSOR;
	}
	
	@Override
	public final int getIcon() {
		return R.drawable.icon_smoke_sensor;
	}
	
	/**
	 * Delegates to a private helper, so the copy keeps the ZigbeeSmokeSensor type and gets its own
	 * copy of the info list.
	 */
	@Override
	public final ZigbeeSensor copy() {
		return createCopySmoke();
	}
	
	private ZigbeeSmokeSensor createCopySmoke() {
		ZigbeeSmokeSensor copy = new ZigbeeSmokeSensor(this);
		List<Integer> sensorInfo = new ArrayList<Integer>(this.info);
		copy.setInfo(sensorInfo);
		return copy;
	}
}
