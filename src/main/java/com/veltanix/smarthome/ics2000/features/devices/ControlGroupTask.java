/*
 * Controls a group by sending the gateway a hand-built CONTROL_ENTITY message whose JSON data
 * lists the group's full expected states. On acknowledgement it mirrors those states into the
 * local entity, the versions and the database, as ControlEntityTask does. The expected states are
 * computed before sending, since they form the payload. The message addresses action.entity.id,
 * while local updates go to the entity field. A refusal reaches onControlFailed with the response
 * error code, and newTask wraps the task in a Task whose onError forwards there too.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.actions.GroupAction;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageType;
import com.veltanix.smarthome.commons.net.SendOptions;
import com.veltanix.smarthome.commons.parsers.json.JsonUtil;
import com.veltanix.smarthome.commons.parsers.json.objects.StateContainerJson;
import com.veltanix.smarthome.commons.parsers.json.objects.StateJson;
import com.veltanix.smarthome.commons.utils.Bytes;
import com.veltanix.smarthome.commons.utils.Collections;
import com.veltanix.smarthome.commons.utils.Task;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

public class ControlGroupTask implements Callable<Void> {

	/**
	 * Receives the states and versions locally; it plays no part in building the message.
	 */
	private Entity entity;
	protected GroupAction action;
	private ControlEntityTask.Callback callback;

	public static Runnable newTask(
			final Entity entity,
			final GroupAction action,
			final ControlEntityTask.Callback actionCallback) {
		return new Task(new ControlGroupTask(entity, action, actionCallback)) {
			@Override
			public void onError(int errorCode) {
				actionCallback.onControlFailed(errorCode);
			}
		};
	}

	public ControlGroupTask(
			Entity entity,
			GroupAction action) {
		this(entity, action, ControlEntityTask.newEmptyCallback());
	}

	public ControlGroupTask(
			Entity entity,
			GroupAction action,
			ControlEntityTask.Callback callback) {
		this.entity = entity;
		this.action = action;
		this.callback = callback;
	}

	@Override
	public final Void call() throws Exception {
		ApplicationContext appCtx = ApplicationContext.getInstance();
		SmartHomeContext smartHomeCtx = appCtx.getSmartHomeContext();
		Home home = smartHomeCtx.home;
		Gateway gateway = smartHomeCtx.gateway;

		Map<Integer, Long> newStates = getExpectedStates();

		// Build the JSON payload with the expected states of the group
		StateJson stateJson = new StateJson();
		stateJson.id = action.entity.id;
		stateJson.function = action.index;
		// Only the values are sent, in the map's iteration order, so each state is identified by
		// its position rather than its index.
		stateJson.states = new ArrayList<>(newStates.values());
		stateJson.updateMembers = action.updateMembers;
		StateContainerJson container = new StateContainerJson();
		container.groupStates = stateJson;
		String data = JsonUtil.getGsonInstance().toJson(container);

		Message message = new Message();
		message.setFrameNumber(1);
		message.setMessageType(MessageType.CONTROL_ENTITY);
		message.setMacAddress(Bytes.macAddressToBytes(gateway.macAddress));
		message.setMagicNumber();
		message.setEntityId(action.entity.id);
		message.setData(data);
		message.setVersion(home.versions);
		SendOptions options = new SendOptions();
		// Both retry counts are set to 0 for this send, whereas ControlEntityTask sends without
		// options.
		options.busyRetries = 0;
		options.retries = 0;
		Message response = appCtx.getGatewayControl().send(message, options);
		if (response.isAcknowledge()) {
			// Only after acknowledgement do the local entity and home change; a refusal leaves
			// both as they were.
			entity.putAll(newStates);
			entity.update(response.getVersions());
			home.versions = response.getVersions();

			Database db = appCtx.database;
			// One state row is written for each expected state, including entries that come only
			// from nMap(0L).
			for (int stateIndex : newStates.keySet()) {
				db.stateDao.create(home.id, entity.id, stateIndex, newStates.get(stateIndex));
			}
			db.entityDao.updateStateVersion(home.id, entity.id, entity.stateVersion);
			db.homeDao.update(home);

			callback.onControlSuccess();
		} else {
			callback.onControlFailed(response.getErrorCode());
		}

		return null;
	}

	protected Map<Integer, Long> getExpectedStates() {
		// Starts from the map returned by nMap(0L). The entity's states overwrite it, and
		// the action value then wins at its index.
		Map<Integer, Long> newStates = Collections.nMap(0L);
		newStates.putAll(entity.states);
		newStates.put(action.index, action.value);
		return newStates;
	}
}
