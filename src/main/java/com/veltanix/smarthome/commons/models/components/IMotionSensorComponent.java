package com.veltanix.smarthome.commons.models.components;

import com.veltanix.smarthome.commons.models.conditions.Condition;

import java.io.Serializable;

/**
 * Exposes whether motion is or is not detected as Condition objects usable in condition trees.
 */
public interface IMotionSensorComponent extends Serializable {
	Condition isMotionDetected();
	Condition isMotionNotDetected();
}
