/*
 * Sends one control action for an entity to the gateway and, when it is acknowledged, mirrors the
 * result locally. The expected states go into the entity, and the response versions go into both
 * the entity and the home. Each state, the entity state version and the home are then saved. On
 * refusal the callback gets onControlFailed with the response error code, and runnable wraps the
 * task in a Task whose onError forwards there too.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.utils.Task;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public class ControlEntityTask implements Callable<Void> {

	protected Entity entity;
	protected Action action;

	private Callback callback;

	public static Runnable runnable(
			final Entity entity,
			final Action action,
			final Callback actionCallback) {
		return new Task(new ControlEntityTask(entity, action, actionCallback)) {
			@Override
			public void onError(int errorCode) {
				actionCallback.onControlFailed(errorCode);
			}
		};
	}

	public ControlEntityTask(
			Entity entity,
			Action action) {
		this(entity, action, newEmptyCallback());
	}

	public ControlEntityTask(
			Entity entity,
			Action action,
			Callback callback) {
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
		Message message =
				new MessageFactory(gateway)
						.createControlMessage(action)
						.setVersion(home.versions);

		Message response = appCtx.getGatewayControl().send(message);

		if (response.isAcknowledge()) {

			Map<Integer, Long> newStates = getExpectedStates();
			entity.putAll(newStates);
			entity.update(response.getVersions());
			home.versions = response.getVersions();

			Database db = appCtx.database;
			int stateIndex;
			// The create call sits in the loop's update clause, so it runs after each key is read,
			// writing one state row per key.
			for (Iterator<Integer> keys = newStates.keySet().iterator(); keys.hasNext(); db.stateDao.create(home.id, entity.id, stateIndex, newStates.get(stateIndex))) {
				stateIndex = keys.next();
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
		// The TreeMap copy leaves entity.states untouched until putAll and orders the states by
		// index. For example, states {1=0, 3=5} with action index 3 and value 100 give {1=0,
		// 3=100}.
		Map<Integer, Long> newStates = new TreeMap<>(entity.states);
		newStates.put(action.index, action.value);
		return newStates;
	}

	public static Callback newEmptyCallback() {
		return new Callback() {
			@Override
			public void onControlSuccess() {
			}

			@Override
			public void onControlFailed(int errorCode) {
			}
		};
	}

	public interface Callback {
		void onControlSuccess();

		void onControlFailed(int errorCode);
	}
}
