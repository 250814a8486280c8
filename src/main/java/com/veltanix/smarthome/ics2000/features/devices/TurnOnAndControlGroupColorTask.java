/*
 * Same turn-on-then-control flow as the parent group task, but the requested action is sent with
 * ControlGroupColorTask instead of ControlGroupTask. The state checks, the turn-on step and the
 * local on-marking are inherited unchanged.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.actions.GroupAction;
import com.veltanix.smarthome.commons.utils.Task;

/**
 * @see ControlGroupColorTask
 * @see ControlEntityTask
 */
public final class TurnOnAndControlGroupColorTask extends TurnOnAndControlGroupTask {
	
	/**
	 * Return new instance with Task callback
	 * 
	 * @param callback notified when the task fails
	 */
	public static Runnable newTask(Entity entity, GroupAction turnOn, GroupAction action, final ControlEntityTask.Callback callback) {
		// The constructor is private, so this factory is the only way to build the task, and it
		// always comes with the Task error wrapper.
		TurnOnAndControlGroupColorTask task = new TurnOnAndControlGroupColorTask(entity, turnOn, action, callback);
		return new Task(task) {

			@Override
			public final void onError(int errorCode) {
				callback.onControlFailed(errorCode);
			}

		};
	}

	private TurnOnAndControlGroupColorTask(Entity entity, GroupAction turnOn, GroupAction action, ControlEntityTask.Callback callback) {
		super(entity, turnOn, action, callback);
	}

	@Override
	protected final void controlGroup(Entity entity, GroupAction action, ControlEntityTask.Callback callback) {
		// A Task error code from the color request is forwarded to the same callback, so the
		// caller sees one failure path.
		ControlGroupColorTask task = new ControlGroupColorTask(entity, action, callback);
		new Task(task) {

			@Override
			public void onError(int errorCode) {
				callback.onControlFailed(errorCode);
			}
		}.run();
	}
}
