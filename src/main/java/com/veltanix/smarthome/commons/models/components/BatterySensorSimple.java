package com.veltanix.smarthome.commons.models.components;

import com.veltanix.smarthome.commons.models.conditions.Condition;

import java.io.Serializable;

/**
 * Battery low/ok states as conditions; the "becomes" variants are the same checks as triggers.
 */
public interface BatterySensorSimple extends Serializable {

    Condition isBatteryLow();

    Condition becomesBatteryLow();

    Condition isBatteryOk();

    Condition becomesBatteryOk();
}
