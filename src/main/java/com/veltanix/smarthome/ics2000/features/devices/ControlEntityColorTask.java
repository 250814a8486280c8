package com.veltanix.smarthome.ics2000.features.devices;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.actions.Action;

import java.util.Map;

public final class ControlEntityColorTask extends ControlEntityTask {

	/**
	 * Hides ControlEntityTask.runnable, so callers of this class run a ControlEntityColorTask and
	 * state 10 is recorded. Errors raised while running reach actionCallback.onControlFailed.
	 */
	public static Runnable runnable(
			Entity entity,
			Action action,
			Callback actionCallback) {
		return new ControlEntityColorCallbackTask(new ControlEntityColorTask(entity, action, actionCallback), actionCallback);
	}

	public ControlEntityColorTask(
			Entity entity,
			Action action,
			Callback callback) {
		super(entity, action, callback);
	}

	@Override
	protected Map<Integer, Long> getExpectedStates() {
		Map<Integer, Long> newStates = super.getExpectedStates();
		// Besides the action's own state, the action index is also recorded under state 10.
		newStates.put(10, (long) action.index);
		return newStates;
	}
}
