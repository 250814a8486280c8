package com.veltanix.smarthome.commons.models.devices;

import com.veltanix.smarthome.commons.models.actions.Action;

import java.io.Serializable;

public interface IHumiditySensor extends Serializable {

    /**
     * The relative humidity in percent.
     */
    Float getHumidity();

    Action requestHumidity();
}
