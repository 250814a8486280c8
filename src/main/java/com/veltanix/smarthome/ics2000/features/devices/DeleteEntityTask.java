/*
 * Deletes a home entity through the gateway, then removes it from the in-memory home and the local
 * database, and reports the outcome to a Callback. newTask wraps a DeleteTaskDecorator in a Task.
 * The decorator's constructor visits the entity and picks the worker: DeleteDeviceTask for
 * devices, DeleteGroupTask for groups, and a plain DeleteEntityTask for zones, areas, scenes and
 * rules. The plain task reads the shared home and gateway from ApplicationContext and sends a
 * delete message stamped with the home's current versions. On success it stores the versions
 * returned by the gateway.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityVisitor;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.Zone;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeDevice;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.SendOptions;
import com.veltanix.smarthome.commons.utils.Task;

import java.util.concurrent.Callable;

public final class DeleteEntityTask implements Callable<Void>
{
	/**
	 * Receives the outcome of a deletion: the deleted entity, or an error code from the gateway
	 * response or from the wrapping Task.
	 */
	public static interface Callback
	{
		void onEntityDeleted(Entity entity);

		void onEntityDeleteFailed(int errorCode);
	}


	private Entity entity;
	private Callback callback;


	/**
	 * Creates a new task for delete an entity from the Smart Home.
	 * 
	 * @param entity
	 *            entity to delete
	 * @param callback
	 *            callback
	 * @return task runnable
	 */
	public static Runnable newTask(Entity entity, Callback callback)
	{
		// The anonymous Task forwards its onError codes to the callback, so errors reported by
		// Task reach the same failure method as gateway rejections.
		return new Task(
				new DeleteTaskDecorator(entity, callback))
		{
			@Override
			public final void onError(int errorCode)
			{
				callback.onEntityDeleteFailed(errorCode);
			}
		};
	}

	DeleteEntityTask(Entity entity, Callback callback)
	{
		this.entity = entity;
		this.callback = callback;
	}

	@Override
	public final Void call() throws Exception
	{
		SmartHomeContext smartHome = ApplicationContext.getInstance().getSmartHomeContext();
		Home home = smartHome.home;
		Gateway gateway = smartHome.gateway;

		SendOptions options = new SendOptions();
		// Zigbee devices get 30-second UDP and HTTP timeouts (30 * 1000 ms), while every other
		// entity keeps the SendOptions defaults.
		if (this.entity instanceof ZigbeeDevice)
		{
			options.udpTimeout = 30 * 1000;
			options.httpTimeout = 30 * 1000;
		}
		// The message carries the home's current versions, which are replaced by the versions in
		// the response once the delete goes through.
		Message message = new MessageFactory(gateway)
				.delete(this.entity)
				.setVersion(home.versions);
		Message response = ApplicationContext.getInstance().getGatewayControl().send(message, options);
		if (!response.isAcknowledge())
		{
			// error 48: the entity is removed through the web service instead
			if (response.getErrorCode() == 48)
			{
				// After the web-service call, execution falls through to the same local cleanup as
				// an acknowledged delete.
				HttpFactory.deleteEntity(smartHome, this.entity.id).execute();
			}
			else
			{
				// Any other error returns here, so the home, its versions and the database stay
				// unchanged.
				this.callback.onEntityDeleteFailed(response.getErrorCode());
				return null;
			}
		}

		this.entity.update(response.getVersions());

		// The in-memory home is changed first, so homeDao.update then persists the home without
		// the entity and with the new versions.
		home.delete(this.entity);
		home.versions = response.getVersions();

		Database database = ApplicationContext.getInstance().database;
		database.homeDao.update(home);
		database.entityDao.delete(home.id, this.entity.id);

		this.callback.onEntityDeleted(this.entity);

		return null;
	}


	// ensures that when deleting specific type of entity,
	// proper task is performed for that entity
	private static final class DeleteTaskDecorator implements EntityVisitor, Callable
	{
		private Callable callable;
		private Entity entity;
		private Callback callback;

		DeleteTaskDecorator(Entity entity, Callback callback)
		{
			this.entity = entity;
			this.callback = callback;
			// accept dispatches to one of the visit overloads below, which chooses the task before
			// call() can run.
			this.entity.accept(this);
		}

		@Override
		public final void visit(Zone entity)
		{
			this.callable = newSafeDelete();
		}

		@Override
		public final void visit(Area entity)
		{
			this.callable = newSafeDelete();
		}

		@Override
		public final void visit(Device entity)
		{
			this.callable = new DeleteDeviceTask(entity, callback);
		}

		@Override
		public final void visit(Scene entity)
		{
			this.callable = newSafeDelete();
		}

		@Override
		public final void visit(Rule entity)
		{
			this.callable = newSafeDelete();
		}

		@Override
		public final void visit(Group entity)
		{
			this.callable = new DeleteGroupTask(entity, callback);
		}

		private Callable<Void> newSafeDelete()
		{
			return new DeleteEntityTask(entity, callback);
		}

		@Override
		public Object call() throws Exception
		{
			// runs the selected task
			callable.call();
			return null;
		}
	}
}
