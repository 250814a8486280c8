package com.veltanix.smarthome.ics2000.features.energy;

/**
 * What a history chart measures; one tab of the history screen each, in this order.
 */
public enum EnergyType {
	ELECTRICITY,
	PRODUCTION,
	GAS,
	WATER
}
