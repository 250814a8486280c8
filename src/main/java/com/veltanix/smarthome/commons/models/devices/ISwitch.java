/*
 * On/off contract: reports whether the device is on and supplies turn-on and turn-off actions.
 */
package com.veltanix.smarthome.commons.models.devices;

import com.veltanix.smarthome.commons.models.actions.Action;

@SuppressWarnings("unused")
@Deprecated
public interface ISwitch extends IEntity {
    interface IActionFactory {
        Action turnOn();
        Action turnOff();
    }

    IActionFactory actions();

    boolean isOn();
}
