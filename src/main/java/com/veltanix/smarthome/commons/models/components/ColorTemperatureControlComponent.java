package com.veltanix.smarthome.commons.models.components;

import com.veltanix.smarthome.commons.models.actions.Action;

import java.io.Serializable;

/**
 * Exposes a light's colour temperature and builds an Action that sets a new temperature.
 */
public interface ColorTemperatureControlComponent extends Serializable {

    float getColorTemperature();

	Action setColor(float colorTemperature);
}
