package com.veltanix.smarthome.commons.models.components;

import com.veltanix.smarthome.commons.models.conditions.Condition;

import java.io.Serializable;

/**
 * The tamper state, as a condition for condition trees and as the current value.
 */
public interface TamperSwitch extends Serializable {

    Condition isTampered();

    boolean isTamperedState();
}
