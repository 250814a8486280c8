/*
 * Models an ARC remote control that keeps only a battery level, in state slot 1, through one
 * registered battery component and the isBatteryLow getter. Its ConditionFactory builds arm and
 * disarm conditions from armDisarmComponent, which is not declared here and comes from the
 * supertype. Copies go through a private constructor that registers a fresh battery component.
 */
package com.veltanix.smarthome.commons.models.devices.security;

import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.components.BatterySensorSimple;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.ConnectOptionFactory;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.DeviceType;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Represents an <b>ARC Alkct 2000<b/>
 */
public class RemoteControl extends SecurityDevice {
    /**
     * The 1 passed here matches the slot isBatteryLow reads, so both must change together.
     */
    private BatterySensorSimple batteryIndicatorComponent = new BatterySensorImpl(this, 1);

    public ConditionFactory conditionFactory = new ConditionFactory();

    public RemoteControl() {
        addComponent(batteryIndicatorComponent);
    }

    /**
     * Takes any Device, not just a RemoteControl, and passes it straight to the supertype
     * constructor.
     */
    private RemoteControl(Device sourceDevice) {
        super(sourceDevice);
        addComponent(batteryIndicatorComponent);
    }

    public final boolean isBatteryLow() {
        // True only when slot 1 equals the inherited VALUE_BATTERY_LOW; a null state gives false.
        return VALUE_BATTERY_LOW.equals(getState(1));
    }

    public final DeviceType getDeviceType() {
        return DeviceType.ARC_REMOTE;
    }

    public final String getConnectIntroduction(Context context) {
        return context.getString(R.string.connect_alkct_2000_intro);
    }

    public final List<ConnectOption> getConnectOptions() {
        // One option only, the ARC 868 pairing option with a remote-control instruction.
        ConnectOption connectOption = ConnectOptionFactory.createConnectArc868();
        connectOption.setInstruction(R.string.connecting_remote_control);
        return Collections.singletonList(connectOption);
    }

    private RemoteControl copyInstance() {
        return new RemoteControl(this);
    }

    public final Device copy() {
        return copyInstance();
    }

    @SuppressWarnings("unused")
    public final class ConditionFactory implements Serializable {
        public final Condition isArmed() {
            // Arm and disarm conditions come from the inherited armDisarmComponent, not from a
            // component registered in this class.
            return armDisarmComponent.isArmed();
        }

        public final Condition isDisarmed() {
            return armDisarmComponent.isDisarmed();
        }
    }
}
