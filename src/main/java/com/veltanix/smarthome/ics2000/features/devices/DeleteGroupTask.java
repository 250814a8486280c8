/*
 * Deletes a group in two stages: it first removes the group from its area and sends the updated
 * area to the gateway, then runs a DeleteEntityTask for the group itself. A group the home still
 * uses is refused with error code 53 before anything is sent. Home versions and the area's
 * database rows are refreshed between the two stages, so the second message is stamped with the
 * versions returned by the first.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.utils.Task;

import java.util.concurrent.Callable;

final class DeleteGroupTask implements Callable
{
	private Group group;
	private DeleteEntityTask.Callback callback;

	/**
	 * Create a new task for delete group.
	 * 
	 * @param group
	 *            group to delete.
	 * @param callback
	 *            callback
	 * @return task runnable
	 */
	public static Runnable runnable(Group group, DeleteEntityTask.Callback callback)
	{
		return new Task(new DeleteGroupTask(group, callback))
		{
			@Override
			public final void onError(int errorCode)
			{
				callback.onEntityDeleteFailed(errorCode);
			}
		};
	}

	DeleteGroupTask(Group group, DeleteEntityTask.Callback callback)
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
			this.callback.onEntityDeleteFailed(53);
		}
		else
		{
			Gateway gateway = smartHome.gateway;
			Area area = this.group.area;
			// Both values are read before removeMember runs, so the loop below rewrites the
			// members from the group's former index to the end of the list.
			int startIndex = area.entities.indexOf(this.group);
			boolean onOverview = area.contains(this.group);
			// 1. Removed this group from area and send the updated area.
			area.removeMember(this.group);
			Message message = new MessageFactory(gateway)
					.update(area)
					.setVersion(home.versions);
			Message response = ApplicationContext.getInstance().getGatewayControl().send(message);
			// Error code 48 is accepted like an acknowledgement, as it is in DeleteEntityTask.
			if (response.isAcknowledge() || response.getErrorCode() == 48)
			{
				// 2. Update the area.
				area.updateData(response.getVersions());
				home.versions = response.getVersions();
				Database database = ApplicationContext.getInstance().database;
				// Only an area that contained the group gets its member rows and its own row
				// written back.
				if (onOverview)
				{
					for (int i = startIndex; i < area.entities.size(); i++)
					{
						database.memberDao.update(home.id, area.entities.get(i), area);
					}
					database.areaDao.update(home.id, area);
				}

				// 3. Now kill the group itself.
				new Task(new DeleteEntityTask(this.group, this.callback))
				{
					@Override
					public final void onError(int errorCode)
					{
						callback.onEntityDeleteFailed(errorCode);
					}
				}.run();
			}
			else
			{
				this.callback.onEntityDeleteFailed(response.getErrorCode());
			}
		}
		return null;
	}
}
