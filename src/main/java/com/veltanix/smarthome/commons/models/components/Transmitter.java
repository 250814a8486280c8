package com.veltanix.smarthome.commons.models.components;

import com.veltanix.smarthome.commons.models.conditions.Condition;

import java.io.Serializable;

/**
 * Reports a transmitter's channel count and gives a Condition for its pressed state.
 */
public interface Transmitter extends Serializable {
	int getChannelCount();
	Condition isPressed();
}
