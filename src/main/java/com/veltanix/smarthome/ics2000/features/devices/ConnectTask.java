/*
 * Pairs a device through the gateway on a background thread and reports the outcome on the
 * EventBus as success, failure or abort. It sends a connect message, and on acknowledgement waits
 * for an update of this device newer than the response's device data version. If that update shows
 * the device paired, the update is merged into the device, the home adopts the response versions,
 * and both are saved. An interrupt while sending or waiting counts as an abort; a refusal or any
 * other exception counts as a failure.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import android.os.AsyncTask;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.brel.BrelActuator;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.net.AwaitUpdateEvent;
import com.veltanix.smarthome.commons.utils.Log;

import java.io.InterruptedIOException;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

final class ConnectTask extends AsyncTask<Void, Void, Void> {

	private Device device;
	private ConnectOption method;
	private EventBus bus;

	public ConnectTask(Device device, ConnectOption method, EventBus bus) {
		this.device = device;
		this.method = method;
		this.bus = bus;
	}

	@Override
	protected Void doInBackground(Void[] params) {
		Log.d("onInBackground: " + this + " with params " + Arrays.toString(params), Log.Category.ASYNC_TASKS);
		ApplicationContext appCtx = ApplicationContext.getInstance();
		SmartHomeContext smartHomeCtx = appCtx.getSmartHomeContext();
		Home home = smartHomeCtx.home;
		Gateway gateway = smartHomeCtx.gateway;

		try {
			MessageFactory mf = new MessageFactory(gateway);
			Message connectMessage;
			// BrelActuator devices are connected by the option's channel, and all others by the
			// value 1 with the option's method.
			if (device instanceof BrelActuator) {
				connectMessage = mf.connect(device, method.channel);
			} else {
				connectMessage = mf.connect(device, 1, method.method);
			}
			connectMessage.setVersion(home.versions);
			Message response = ApplicationContext.getInstance().getGatewayControl().send(connectMessage);

			if (response.isAcknowledge()) {
				// The wait is never shorter than 12000: an option timeout of 5000 gives 12000, and
				// one of 20000 gives 20000.
				int timeout = method.timeout > 12000 ? method.timeout : 12000;
				// If the response carries device data version 41, then 42 is passed as the minimum
				// version to wait for.
				int minVersion = response.getVersions().deviceDataVersion + 1;
				AwaitUpdateEvent event = new AwaitUpdateEvent(device.id, minVersion);
				Entity entity = ApplicationContext.getInstance().getGatewayControl().await(event, timeout).entity;
				// An update that is not a Device, or not yet paired, is reported as a failure and
				// nothing is saved.
				if (entity instanceof Device && ((Device) entity).isPaired()) {
					device.consume(entity);
					home.versions = response.getVersions();

					Database db = ApplicationContext.getInstance().database;
					db.deviceDao.update(home.id, device);
					db.homeDao.update(home);

					bus.post(new ConnectSuccessEvent());
				} else {
					bus.post(new ConnectFailedEvent());
				}
			} else {
				bus.post(new ConnectFailedEvent());
			}
		} catch (InterruptedException | InterruptedIOException e) {
			bus.post(new ConnectAbortedEvent());
		} catch (Exception e) {
			e.printStackTrace();
			bus.post(new ConnectFailedEvent());
		}
		return null;
	}

	public static final class ConnectSuccessEvent {
	}

	public static final class ConnectFailedEvent {
	}

	public static final class ConnectAbortedEvent {
	}
}
