package com.veltanix.smarthome.commons.models.components;

import com.veltanix.smarthome.commons.models.conditions.Condition;

import java.io.Serializable;

/**
 * Exposes connected and disconnected states as Condition objects usable in condition trees.
 */
public interface IConnectionComponent extends Serializable {
	Condition isConnected();
	Condition isDisconnected();
}
