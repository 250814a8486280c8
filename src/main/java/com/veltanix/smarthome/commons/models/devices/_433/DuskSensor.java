/*
 * Models a 433 MHz dusk sensor that reports dusk as 1 and dawn as 0 on channel 0. Like the other
 * sensors, it offers only equality Conditions on that channel and no commands. Its device type is
 * fixed at DUSK_SENSOR. Pairing uses one transmitter option that asks the user to toggle the learn
 * switch and waits for the set signal.
 */
package com.veltanix.smarthome.commons.models.devices._433;

import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.components.IDuskSensorComponent;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.RelationalOperator;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.ConnectOptionFactory;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.DeviceType;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of the dusk sensor device type.
 */
public class DuskSensor extends Device {

    public static final Long VALUE_DAWN = 0L;
    public static final Long VALUE_DUSK = 1L;

    /**
     * Declared as the interface type and registered with the device in both constructors.
     */
    private IDuskSensorComponent duskSensorComponent;
    private ConditionFactory conditionFactory;

    public DuskSensor() {
        duskSensorComponent = new DuskSensorComponent();
        conditionFactory = new ConditionFactory();

        addComponent(duskSensorComponent);
    }

    /**
     * Builds a new component for the copy, because the inner class stays bound to the sensor that
     * created it.
     */
    private DuskSensor(DuskSensor duskSensor) {
        super(duskSensor);

        duskSensorComponent = new DuskSensorComponent();
        conditionFactory = new ConditionFactory();

        addComponent(duskSensorComponent);
    }

    @Override
    public final DeviceType getDeviceType() {
        return DeviceType.DUSK_SENSOR;
    }

    @Override
    public final String getConnectIntroduction(Context context) {
        return context.getString(R.string.connect_abst_604_intro);
    }

    @Override
    public final List<ConnectOption> getConnectOptions() {
        // Uses the same instruction and message resources as the motion sensor.
        ConnectOption connectArcTransmitter433ConnectOption =
                ConnectOptionFactory.createConnectArcTransmitter433();
        connectArcTransmitter433ConnectOption.setInstruction(R.string.toggle_the_learn_switch_to_set);
        connectArcTransmitter433ConnectOption.setMessage(R.string.waiting_for_set_signal);

        return Collections.singletonList(connectArcTransmitter433ConnectOption);
    }

    @Override
    public final Device copy() {
        return createCopy();
    }

    private DuskSensor createCopy() {
        return new DuskSensor(this);
    }

    public final class ConditionFactory implements Serializable {

    }

    /**
     * Both conditions test channel 0 with RelationalOperator.EQUAL, one against VALUE_DUSK and one
     * against VALUE_DAWN.
     */
    private final class DuskSensorComponent implements IDuskSensorComponent {

        @Override
        public final Condition isDusk() {
            return new Condition(DuskSensor.this, 0, RelationalOperator.EQUAL, VALUE_DUSK);
        }

        @Override
        public final Condition isDawn() {
            return new Condition(DuskSensor.this, 0, RelationalOperator.EQUAL, VALUE_DAWN);
        }
    }
}
