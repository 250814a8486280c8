package com.veltanix.smarthome.commons.models.components;

import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.conditions.Condition;

import java.io.Serializable;

/**
 * Switch contract whose on and off states are Condition checks and whose turnOn and turnOff return
 * Actions, so one component can be both tested and driven.
 */
public interface SwitchComponent extends Serializable {

    Condition isOn();
    Condition isOff();

    Action turnOn();
    Action turnOff();
}
