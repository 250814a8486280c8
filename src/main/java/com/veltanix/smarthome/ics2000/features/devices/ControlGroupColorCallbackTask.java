/*
 * Wraps a callable in a Task whose onError forwards the error code to the control callback's
 * onControlFailed.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import com.veltanix.smarthome.commons.utils.Task;

import java.util.concurrent.Callable;

final class ControlGroupColorCallbackTask extends Task {
	final ControlEntityTask.Callback callback;

	ControlGroupColorCallbackTask(Callable<?> callable, ControlEntityTask.Callback actionCallback) {
		super(callable);
		this.callback = actionCallback;
	}

	@Override
	public void onError(int errorCode) {
		callback.onControlFailed(errorCode);
	}
}
