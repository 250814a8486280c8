package com.veltanix.smarthome.commons.models.devices;

import com.veltanix.smarthome.commons.models.actions.Action;

/**
 * A device that drives something open and closed, such as a sun blind.
 */
public interface IActuator extends IEntity {

    interface IActionFactory {
        Action open();

        Action close();

        Action stop();

        /**
         * Flips the direction of the actuator.
         */
        Action invert();
    }

    IActionFactory actions();
}
