package com.veltanix.smarthome.commons.models.components;

import com.veltanix.smarthome.commons.models.conditions.Condition;

import java.io.Serializable;

/**
 * Exposes water detected and not detected as Condition objects usable in condition trees.
 */
public interface WaterSensor extends Serializable {

	Condition isWaterDetected();
	Condition isWaterNotDetected();
}
