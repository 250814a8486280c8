/*
 * Models a 433 MHz motion sensor that reports detection as 1 and no detection as 0 on channel 0.
 * The inner component turns these into equality Conditions that automations can test, and the
 * sensor exposes no actions. Copies get fresh components bound to the new instance. Pairing offers
 * a single transmitter option based on the learn switch.
 */
package com.veltanix.smarthome.commons.models.devices._433;

import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.components.IMotionSensorComponent;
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
 * Implementation of the motion sensor device type.
 */
public class MotionSensor extends Device {

    public static final Long VALUE_MOTION_NOT_DETECTED = 0L;
    public static final Long VALUE_MOTION_DETECTED = 1L;

    /**
     * Declared as the interface but holds a MotionDetectionComponent. It is registered with the
     * device in both constructors.
     */
    private IMotionSensorComponent motionSensorComponent;
    private ConditionFactory conditionFactory;

    public MotionSensor() {
        motionSensorComponent = new MotionDetectionComponent();
        conditionFactory = new ConditionFactory();

        addComponent(motionSensorComponent);
    }

    /**
     * The inner component cannot be shared between instances, because its conditions refer to
     * MotionSensor.this. So the copy builds its own.
     */
    private MotionSensor(MotionSensor motionSensor) {
        super(motionSensor);

        motionSensorComponent = new MotionDetectionComponent();
        conditionFactory = new ConditionFactory();

        addComponent(motionSensorComponent);
    }

    @Override
    public final DeviceType getDeviceType() {
        return DeviceType.MOTION_SENSOR;
    }

    @Override
    public final String getConnectIntroduction(Context context) {
        return context.getString(R.string.connect_motion_sensor_intro);
    }

    @Override
    public final List<ConnectOption> getConnectOptions() {
        // Uses the same instruction and message resources as the dusk sensor.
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

    private MotionSensor createCopy() {
        return new MotionSensor(this);
    }

    public final class ConditionFactory implements Serializable {

    }

    /**
     * Each call returns a new Condition on channel 0. Callers choose the detected or not-detected
     * variant, and no other value is matched.
     */
    private final class MotionDetectionComponent implements IMotionSensorComponent {

        @Override
        public final Condition isMotionDetected() {
            return new Condition(MotionSensor.this, 0, RelationalOperator.EQUAL, VALUE_MOTION_DETECTED);
        }

        @Override
        public final Condition isMotionNotDetected() {
            return new Condition(MotionSensor.this, 0, RelationalOperator.EQUAL, VALUE_MOTION_NOT_DETECTED);
        }
    }
}
