package com.veltanix.smarthome.commons.models.components;

import com.veltanix.smarthome.commons.models.conditions.Condition;

import java.io.Serializable;

/**
 * Exposes smoke detected and not detected as Condition objects usable in condition trees.
 */
public interface SmokeSensor extends Serializable {

	Condition isSmokeDetected();
	Condition isSmokeNotDetected();
}
