/*
 * Sends an area update to the gateway and, on acknowledgement, stores the result locally. The
 * request carries the home's current versions, and the versions in the response replace them on
 * both the area and the home. Member rows, the area row and the home row are then written to the
 * database before onAreaUpdated is called.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.utils.Task;

import java.util.concurrent.Callable;

public final class UpdateAreaTask implements Callable {
	public interface Callback {
		void onAreaUpdated(Area area);

		void onAreaUpdateFailed(int errorCode);
	}

	public static Runnable runnable(Area area, Callback callback) {
		UpdateAreaTask task = new UpdateAreaTask(area, callback);
		return new Task(task) {
			@Override
			public final void onError(int errorCode) {
				callback.onAreaUpdateFailed(errorCode);
			}
		};
	}

	private Area area;
	private Callback callback;

	private UpdateAreaTask(Area area, Callback callback) {
		this.area = area;
		this.callback = callback;
	}

	@Override
	public final Object call() throws Exception {
		// Home, gateway, gateway control and database all come from the shared ApplicationContext
		// singleton.
		Home home = ApplicationContext.getInstance().getSmartHomeContext().home;
		Gateway gateway = ApplicationContext.getInstance().getSmartHomeContext().gateway;

		Message message = new MessageFactory(gateway).update(area);
		message.setVersion(home.versions);

		Message response = ApplicationContext.getInstance().getGatewayControl().send(message);
		// On a non-acknowledged response, the versions and the database stay untouched, and only
		// the error code is reported.
		if (!response.isAcknowledge()) {
			callback.onAreaUpdateFailed(response.getErrorCode());
			return null;
		}

		// The versions are applied to the area and the home before the database writes, so the
		// stored rows carry the new versions.
		area.updateData(response.getVersions());
		home.versions = response.getVersions();

		Database database = ApplicationContext.getInstance().database;

		// One member row is created for each entity, linked to this area and home.
		for (Entity entity : area.entities) {
			database.memberDao.create(home.id, entity, area);
		}

		database.areaDao.update(home.id, area);
		database.homeDao.update(home);

		callback.onAreaUpdated(area);

		return null;
	}
}
