package com.veltanix.smarthome.commons.models.components;

import com.veltanix.smarthome.commons.models.actions.Action;

import java.io.Serializable;

/**
 * Returns the temperature as a nullable Float and builds an Action that requests a new reading.
 */
public interface Thermometer extends Serializable {

    Float getTemperature();

	Action requestTemperature();
}
