package com.veltanix.smarthome.commons.models.components;

import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.conditions.Condition;

import java.io.Serializable;

/**
 * Raises a panic alarm as an action, and the panic state as a condition.
 */
public interface PanicButton extends Serializable {

    Action panic();

    Condition isPanicking();
}
