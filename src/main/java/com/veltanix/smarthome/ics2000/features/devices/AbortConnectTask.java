/*
 * Sends the gateway a connect message for the device on a background thread, then posts
 * AbortTaskFinishedEvent on the given EventBus. The message is built with the value 2 where
 * ConnectTask uses 1, and is stamped with the home's current versions before sending. Any
 * exception from building or sending is printed and swallowed. The finished event is therefore
 * posted whether or not the send worked, and the response is never inspected.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import android.os.AsyncTask;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.utils.Log;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

final class AbortConnectTask extends AsyncTask<Void, Void, Void> {

	private Device device;
	private ConnectOption method;
	private EventBus bus;

	public AbortConnectTask(Device device, ConnectOption method, EventBus bus) {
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
			Message abortConnectMessage = mf.connect(device, 2, method.method);
			abortConnectMessage.setVersion(home.versions);
			ApplicationContext.getInstance().getGatewayControl().send(abortConnectMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		bus.post(new AbortTaskFinishedEvent());
		return null;
	}

	/**
	 * Posted at the end of each doInBackground run and carries no data.
	 */
	public static final class AbortTaskFinishedEvent {
	}
}
