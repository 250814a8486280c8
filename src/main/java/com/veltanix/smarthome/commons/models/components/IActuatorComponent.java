package com.veltanix.smarthome.commons.models.components;

import java.io.Serializable;

/**
 * Has no methods; implementing it only tags a component as an actuator.
 */
public interface IActuatorComponent extends Serializable {

    /* An actuator is an electromechanical device for moving
       or controlling a mechanism or system. It is operated by a source of energy,
       usually in the form of an electric current, hydraulic fluid pressure or
       pneumatic pressure, and converts that energy into motion. */
}
