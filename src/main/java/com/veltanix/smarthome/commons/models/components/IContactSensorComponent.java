package com.veltanix.smarthome.commons.models.components;

import com.veltanix.smarthome.commons.models.conditions.Condition;

import java.io.Serializable;

/**
 * Exposes a contact sensor's open and closed states as Condition objects for condition trees.
 */
public interface IContactSensorComponent extends Serializable {
	Condition isClosed();
	Condition isOpen();
}
