/*
 * Deletes a device by first removing it from its area on the gateway, then running
 * DeleteEntityTask with the same callback on the current thread. If the home still uses the
 * device, the callback gets code 53 and nothing is sent.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;

import java.util.concurrent.Callable;

final class DeleteDeviceTask implements Callable {
	private Device device;
	private DeleteEntityTask.Callback callback;

	DeleteDeviceTask(Device device, DeleteEntityTask.Callback callback) {
		this.device = device;
		this.callback = callback;
	}

	@Override
	public final Object call() throws Exception {
		SmartHomeContext smartHomeCtx = ApplicationContext.getInstance().getSmartHomeContext();
		Home home = smartHomeCtx.home;
		Gateway gateway = smartHomeCtx.gateway;

		if (home.uses(device)) {
			callback.onEntityDeleteFailed(53);
		} else {
			Area area = device.area;
			// Read before the removal, so the rows to rewrite start where the device stood.
			int deviceIndex = area.entities.indexOf(device);
			area.removeMember(device);
			Message updateAreaMessage =
					new MessageFactory(gateway)
							.update(area)
							.setVersion(home.versions);

			Message response = ApplicationContext.getInstance().getGatewayControl().send
					(updateAreaMessage);
			// Error code 48 is handled like an acknowledgement, and the deletion continues.
			if (response.isAcknowledge() || response.getErrorCode() == 48) {
				area.updateData(response.getVersions());
				home.versions = response.getVersions();

				Database db = ApplicationContext.getInstance().database;
				// Members from the old index to the end are saved again. For example, a device at
				// index 2 means rows from index 2 onward are rewritten, and earlier rows are left
				// as they are.
				for (int i = deviceIndex; i < area.entities.size(); i++) {
					db.memberDao.update(home.id, area.entities.get(i), area);
				}
				db.areaDao.update(home.id, area);
				new DeleteEntityTask(device, callback).call();
			} else {
				callback.onEntityDeleteFailed(response.getErrorCode());
			}
		}
		return null;
	}
}
