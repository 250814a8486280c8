package com.veltanix.smarthome.ics2000.features.energy;

/**
 * The span a history chart covers.
 */
public enum TimePeriod {
	DAY,
	WEEK,
	MONTH
}
