package com.veltanix.smarthome.ics2000.features.energy;

/**
 * Whether a history chart shows the amount used or its cost.
 */
public enum Subject {
	USAGE,
	COST
}
