package com.veltanix.smarthome.ics1000.views;

/**
 * Implemented by the activity that hosts EventDeviceView rows; told when a row is checked.
 */
public interface EventDeviceViewInterface {
	public void updateChecks(EventDeviceView eventDeviceView);
}
