package com.veltanix.smarthome.ics2000.features.settings;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.devices.virtual.EnergyModule;

/**
 * The smart meter (DSMR) versions offered in the settings spinner, in spinner order. The value is
 * the one kept in state 16 of the energy module.
 */
public enum SmartMeterVersion {
    AUTO(EnergyModule.VALUE_DSMR_AUTO),
    DSMR_2_2(EnergyModule.VALUE_DSMR_2_2),
    DSMR_4(EnergyModule.VALUE_DSMR_4);

    public final long value;

    SmartMeterVersion(long value) {
        this.value = value;
    }

    /**
     * The version at the given spinner position.
     */
    public static SmartMeterVersion parse(int position) {
        return values()[position];
    }

    /**
     * The version with the given state value, or null when no version has it.
     */
    public static SmartMeterVersion parseValue(int value) {
        for (SmartMeterVersion version : values()) {
            if (version.value == value) {
                return version;
            }
        }
        return null;
    }

    @Override
    public final String toString() {
        if (this == AUTO) {
            return ApplicationContext.getInstance().getString(R.string.auto);
        }
        return name().replaceFirst("_", " ").replace('_', '.');
    }
}
