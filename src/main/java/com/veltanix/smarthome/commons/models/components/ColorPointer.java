package com.veltanix.smarthome.commons.models.components;

import java.io.Serializable;

/**
 * Tells which colour model is active and gives the current colour as an ARGB int.
 */
public interface ColorPointer extends Serializable {
	boolean isTemperature();
	boolean isXy();
	boolean isHsv();

	int getCurrentColorInArgb();
}
