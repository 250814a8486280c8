/*
 * Models a hidden virtual energy module that exposes meter readings as numbered states. The
 * getters read states 0 through 7 and convert them to float. Pairing is inferred from whether any
 * stored state holds a non-zero value. Copies go through a private constructor that takes over the
 * inherited data.
 */
package com.veltanix.smarthome.commons.models.devices.virtual;

import android.content.Context;

import com.veltanix.smarthome.commons.models.EntityRange;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.DeviceType;

import java.util.Collections;
import java.util.List;

public class EnergyModule extends Device {

    /**
     * The values skip 1: 2, 3 and 4 follow the versions in the constant names, and 0 is the AUTO
     * setting.
     */
    public static final Long VALUE_DSMR_AUTO = 0L;
    public static final Long VALUE_DSMR_2_2 = 2L;
    public static final Long VALUE_DSMR_3 = 3L;
    public static final Long VALUE_DSMR_4 = 4L;

    public EnergyModule() {
        id = EntityRange.P1_MODULE.MIN;
        setName("P1 Module");
        hidden = true;
    }

    private EnergyModule(Device device) {
        super(device);
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.ENERGY_MODULE;
    }

    /**
     * State layout: 0 and 1 hold electricity consumed at low and high tariff, 2 and 3 hold
     * electricity produced, 4 and 5 hold power consumed and produced, 6 holds gas and 7 holds
     * water.
     */
    public float getElectricityConsumedLowTariff() { return getState(0).floatValue(); }

    public float getElectricityConsumedHighTariff() {
        return getState(1).floatValue();
    }

    public float getElectricityProducedLowTariff() {
        return getState(2).floatValue();
    }

    public float getElectricityProducedHighTariff() {
        return getState(3).floatValue();
    }

    public float getPowerConsumed() { return getState(4).floatValue(); }

    public float getPowerProduced() { return getState(5).floatValue(); }

    public float getGasConsumed() { return getState(6).floatValue(); }

    public float getWaterConsumed() { return getState(7).floatValue(); }

    @Override
    public boolean isPaired() {
        // Scans every stored state key and stops at the first non-zero value. With no states, or
        // only zeros, the module counts as unpaired. For example, states {0:0, 6:12} stop at key 6
        // and give true.
        boolean result = false;

        for (final int function : states.keySet()) {
            if (getState(function) != 0) {
                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    public List<ConnectOption> getConnectOptions() {
        return Collections.emptyList();
    }

    @Override
    public Device copy() {
        return createCopy();
    }

    @Override
    public String getConnectIntroduction(Context context) {
        return null;
    }

    private EnergyModule createCopy() {
        return new EnergyModule(this);
    }

}
