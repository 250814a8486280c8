package com.veltanix.smarthome.commons.models.devices;

import java.io.Serializable;

public interface IBatterySensor extends Serializable {

    /**
     * The remaining battery life as a fraction between 0 and 1, or null when unknown.
     */
    Float getBatteryLife();
}
