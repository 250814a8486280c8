/*
 * Security devices expose arm and disarm actions, conditions testing either state, and a
 * low-battery flag.
 */
package com.veltanix.smarthome.commons.models.devices;

import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.conditions.Condition;

@SuppressWarnings("unused")
public interface ISecurityDevice {
    Condition isArmedCondition();
    Condition isDisarmedCondition();

    Action arm();
    Action disarm();

    boolean isBatteryLow();
}
