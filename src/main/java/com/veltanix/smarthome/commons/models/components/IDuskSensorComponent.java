package com.veltanix.smarthome.commons.models.components;

import com.veltanix.smarthome.commons.models.conditions.Condition;

import java.io.Serializable;

/**
 * Exposes dusk and dawn states of a light sensor as Condition objects for condition trees.
 */
public interface IDuskSensorComponent extends Serializable {
	Condition isDusk();
	Condition isDawn();
}
