package com.veltanix.smarthome.ics2000.features.security;

/**
 * Button actions of the security system screen; delete receives the list position of the device.
 */
public interface SecuritySystemCallback {
	void onArmPressed();
	void onDisarmPressed();
	void onPanicPressed();
	void onCalmPressed();
	
	void onResolvePressed();
	void onAddDevicePressed();
	void onDeletePressed(int position);
}
