/*
 * Group control whose expected states also set state index 10 to the action's index, on top of the
 * group states and action value that ControlGroupTask computes.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.actions.GroupAction;

import java.util.Map;

public final class ControlGroupColorTask extends ControlGroupTask {

	ControlGroupColorTask(
			Entity entity,
			GroupAction action,
			ControlEntityTask.Callback callback) {
		super(entity, action, callback);
	}

	@Override
	protected Map<Integer, Long> getExpectedStates() {
		Map<Integer, Long> newStates = super.getExpectedStates();
		newStates.put(10, (long) action.index);
		return newStates;
	}
}
