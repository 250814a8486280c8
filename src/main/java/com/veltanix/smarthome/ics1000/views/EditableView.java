/*
 * Callbacks a device row implements to switch between pairing, editing and control.
 */
package com.veltanix.smarthome.ics1000.views;

public interface EditableView {
	public void endPairing();

	public void startPairing();

	public void startEdit(boolean isFirst);
	
	public void endEdit();

	public void checkPairing();
}
