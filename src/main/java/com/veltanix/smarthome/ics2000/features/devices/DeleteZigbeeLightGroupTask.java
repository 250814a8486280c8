package com.veltanix.smarthome.ics2000.features.devices;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.commons.utils.Task;
import com.veltanix.smarthome.ics2000.features.devices.groups.GroupAndUngroupDevicesTask;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Deletes a light group by first ungrouping all of its devices, then deleting it as a plain group
 * through DeleteGroupTask.
 */
final class DeleteZigbeeLightGroupTask implements Callable
{
	private ZigbeeLightGroup group;
	DeleteZigbeeLightGroupTask.Callback callback;

	/**
	 * Create a new task for delete light group.
	 * 
	 * @param group
	 *            virtual light group to delete.
	 * @param callback
	 *            callback for success or failure
	 * @return task runnable
	 */
	public static Runnable runnable(ZigbeeLightGroup group, DeleteZigbeeLightGroupTask.Callback callback)
	{
		return new Task(new DeleteZigbeeLightGroupTask(group, callback))
		{
			@Override
			public final void onError(int errorCode)
			{
				callback.onEntityDeleteFailed(errorCode);
			}
		};
	}

	private DeleteZigbeeLightGroupTask(ZigbeeLightGroup group, DeleteZigbeeLightGroupTask.Callback callback)
	{
		this.group = group;
		this.callback = callback;
	}

	@Override
	public Object call() throws Exception
	{
		SmartHomeContext smartHome = ApplicationContext.getInstance().getSmartHomeContext();
		Home home = smartHome.home;
		// the group may not be deleted while it is in use
		if (home.uses(this.group))
		{
			// 53 is reported when the group is in use, and nothing is sent.
			this.callback.onEntityDeleteFailed(53);
		}
		else
		{
			// 1 remove devices from group (send empty collection of device addresses)
			GroupAndUngroupDevicesTask task = new GroupAndUngroupDevicesTask(this.group, Collections.emptyList(), new GroupAndUngroupDevicesTask.Callback()
			{
				// The group itself is deleted only when every device was removed without error.
				@Override
				public void onZigbeeGroupUpdated(ZigbeeLightGroup group)
				{
					// 2 send delete group message
					DeleteGroupTask.runnable(group, callback).run();
				}

				@Override
				public void onZigbeeGroupUpdatedWithErrors(ZigbeeLightGroup group, Map<Device, Integer> deviceErrors)
				{
					// On partial failure the group is kept and the per-device error codes are
					// passed up.
					callback.onGroupDeleteFailed(group, deviceErrors);
				}

				@Override
				public void onZigbeeGroupUpdateFailed(int errorCode)
				{
					callback.onEntityDeleteFailed(errorCode);
				}
			});
			// Called directly rather than through a Task, so its exceptions propagate to whatever
			// runs this call().
			task.call();
		}
		return null;
	}


	/**
	 * Extends DeleteEntityTask.Callback so the same instance can be handed on to DeleteGroupTask.
	 */
	public static interface Callback extends DeleteEntityTask.Callback
	{
		void onGroupDeleteFailed(ZigbeeLightGroup group, Map<Device, Integer> deviceErrors);
	}
}
