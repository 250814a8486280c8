/*
 * Applies an action to an entity, first sending a turn-on action when the entity has a switch
 * component that does not report on. Both steps go through ControlEntityTask runnables that are
 * run inline on the calling thread. The requested action is sent only from the turn-on success
 * callback, and a failure in either step reaches the caller's onControlFailed.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.components.SwitchComponent;
import com.veltanix.smarthome.commons.utils.Task;

import java.util.concurrent.Callable;

public class TurnOnAndControlEntityTask implements Callable {
	Entity entity;
	private Action turnOn;

	/**
	 * Wrapping in Task routes an error code from call into callback.onControlFailed, the same path
	 * as a failed control request.
	 */
	public static Runnable runnable(Entity entity, Action turnOn, Action action, ControlEntityTask.Callback callback) {
		TurnOnAndControlEntityTask task = new TurnOnAndControlEntityTask(entity, turnOn, action, callback);
		return new Task(task) {
			@Override
			public final void onError(int errorCode) {
				callback.onControlFailed(errorCode);
			}
		};
	}

	Action action;
	ControlEntityTask.Callback callback;

	public TurnOnAndControlEntityTask(Entity entity, Action turnOn, Action action, ControlEntityTask.Callback callback) {
		this.entity = entity;
		this.turnOn = turnOn;
		this.action = action;
		this.callback = callback;
	}

	/**
	 * Only the requested action goes through this protected hook; the turn-on step in call always
	 * uses ControlEntityTask directly.
	 */
	protected void controlEntity(Entity entity, Action action, ControlEntityTask.Callback callback) {
		ControlEntityTask.runnable(entity, action, callback).run();
	}

	@Override
	public Object call() throws Exception {
		// True only when a SwitchComponent exists and its isOn is not true; entities without a
		// switch skip the turn-on step entirely.
		boolean isTurnedOff = entity.has(SwitchComponent.class) // device has switch component
				&& (entity.has(SwitchComponent.class) ? !entity.get(SwitchComponent.class).isOn().isTrue() : false); // not turned on
		if (!isTurnedOff) {
			controlEntity(entity, action, callback);
			return null;
		}
		
		// Turn the entity on first, then apply the requested action
		ControlEntityTask.runnable(entity, turnOn, new ControlEntityTask.Callback() {

			@Override
			public final void onControlSuccess() {
				// Sending the action here orders it after a successful turn-on; if turn-on fails,
				// the action is never sent.
				controlEntity(entity, action, callback);
			}

			@Override
			public final void onControlFailed(int errorCode) {
				callback.onControlFailed(errorCode);
			}

		}).run();

		return null;
	}

}
