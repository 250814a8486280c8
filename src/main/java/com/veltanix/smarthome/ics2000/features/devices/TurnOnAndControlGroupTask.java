/*
 * Sends an action to a device group, first sending a turn-on group action when the group's devices
 * are not all known to be on. The turn-on step always uses ControlGroupTask, while the requested
 * action goes through controlGroup, which subclasses override. After a successful turn-on, the
 * cached state of each group device is set to on before the action is sent; failures from either
 * step reach callback.onControlFailed.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.actions.GroupAction;
import com.veltanix.smarthome.commons.models.components.SwitchComponent;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLight;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.commons.utils.Task;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * @see ControlGroupTask
 * @see ControlEntityTask
 */
public class TurnOnAndControlGroupTask implements Callable {
	Entity entity;
	private GroupAction turnOn;

	/**
	 * Return new instance with Task callback
	 * 
	 * @param callback notified when the task fails
	 */
	public static Runnable newTask(Entity entity, GroupAction turnOn, GroupAction action, final ControlEntityTask.Callback callback) {
		TurnOnAndControlGroupTask task = new TurnOnAndControlGroupTask(entity, turnOn, action, callback);
		return new Task(task) {

			@Override
			public final void onError(int errorCode) {
				callback.onControlFailed(errorCode);
			}

		};
	}

	GroupAction action;
	ControlEntityTask.Callback callback;

	protected TurnOnAndControlGroupTask(Entity entity, GroupAction turnOn, GroupAction action, ControlEntityTask.Callback callback) {
		this.entity = entity;
		this.turnOn = turnOn;
		this.action = action;
		this.callback = callback;
	}

	/**
	 * Overridden by TurnOnAndControlGroupColorTask to send the action with ControlGroupColorTask.
	 */
	protected void controlGroup(Entity entity, GroupAction action, ControlEntityTask.Callback callback) {
		ControlGroupTask.newTask(entity, action, callback).run();
	}

	@Override
	public Object call() throws Exception {
		boolean isNotTurnedOn = false;
		if (entity.has(SwitchComponent.class)) {	 // device has switch component
			// The turn-on step is needed only when the entity has both a SwitchComponent and a
			// GroupSwitchComponent and isOn finds a device that is not on.
			isNotTurnedOn = entity.has(ZigbeeLightGroup.GroupSwitchComponent.class) && false == isOn();
		}
		if (isNotTurnedOn) {
			ControlGroupTask.newTask(entity, turnOn, new ControlEntityTask.Callback() {

				@Override
				public final void onControlSuccess() {
					// Marks the devices on locally, so the cached state matches the group after
					// turn-on without reading fresh state from the gateway.
					setOn();
					controlGroup(entity, action, callback);
				}

				@Override
				public final void onControlFailed(int errorCode) {
					callback.onControlFailed(errorCode);
				}

			}).run();
		} else {
			controlGroup(entity, action, callback);
		}
		return null;
	}

	// True unless a device in the group reports a state other than on
	private boolean isOn() {
		// Starting at true makes an entity without a GroupSwitchComponent, or with an empty device
		// list, count as on; the loop stops at the first device whose state 3 does not equal
		// VALUE_ON.
		boolean turnedOn = true;
		if (entity.has(ZigbeeLightGroup.GroupSwitchComponent.class)) {
			List<Device> deviceList = entity.get(ZigbeeLightGroup.GroupSwitchComponent.class).group.devices;
			for (Device device : deviceList) {
				Long value = device.getState(3);
				if (!ZigbeeLight.VALUE_ON.equals(value)) {
					turnedOn = false;
					break;
				} else {
					turnedOn = true;
				}
			}
		}
		return turnedOn;
	}

	/**
	 * Writes VALUE_ON into state 3 of every device in the group, the same slot isOn reads.
	 */
	private void setOn() {
		if (entity.has(ZigbeeLightGroup.GroupSwitchComponent.class)) {
			List<Device> deviceList = entity.get(ZigbeeLightGroup.GroupSwitchComponent.class).group.devices;
			for (Device device : deviceList) {
				device.setState(3, ZigbeeLight.VALUE_ON);
			}
		}
	}

}
