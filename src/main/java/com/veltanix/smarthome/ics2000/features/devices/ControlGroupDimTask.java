/*
 * Group control without a callback. Its expected states also set index 3 to ZigbeeLight.VALUE_ON,
 * so the states sent and stored include it alongside the action value.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.actions.GroupAction;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLight;

import java.util.Map;

public final class ControlGroupDimTask extends ControlGroupTask {

	ControlGroupDimTask(Entity entity, GroupAction action) {
		super(entity, action, ControlEntityTask.newEmptyCallback());
	}

	@Override
	protected Map<Integer, Long> getExpectedStates() {
		Map<Integer, Long> newStates = super.getExpectedStates();
		newStates.put(3, ZigbeeLight.VALUE_ON);
		return newStates;
	}
}
