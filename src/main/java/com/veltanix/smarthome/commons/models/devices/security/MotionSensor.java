/*
 * Models an ARC motion sensor as four state slots: slot 1 motion, slot 2 tamper, slot 3 battery
 * and slot 4 connection. One registered component per slot builds equality Condition objects, and
 * the boolean getters read the same slots directly. Several constants share the number 0, so a
 * value only has meaning together with its slot. The public ConditionFactory exposes only the
 * motion and tamper conditions by handing off to those components, and copies register fresh
 * components bound to the new instance.
 */
package com.veltanix.smarthome.commons.models.devices.security;

import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.components.BatterySensorSimple;
import com.veltanix.smarthome.commons.models.components.IConnectionComponent;
import com.veltanix.smarthome.commons.models.components.IMotionSensorComponent;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.RelationalOperator;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.ConnectOptionFactory;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.DeviceType;
import com.veltanix.smarthome.commons.models.devices.IConnectible;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Represents an <b>ARC Almdt 2000</b>
 */
public class MotionSensor extends SecurityDevice implements IConnectible {

    public static final Long VALUE_MOTION_DETECTED = 22L;
    /**
     * VALUE_MOTION_NOT_DETECTED, VALUE_BATTERY_LOW and VALUE_DISCONNECTED are all 0; they are told
     * apart only by being compared against slots 1, 3 and 4.
     */
    public static final Long VALUE_MOTION_NOT_DETECTED = 0L;
    public static final Long VALUE_TAMPERED = 25L;
    public static final Long VALUE_BATTERY_LOW = 0L;
    public static final Long VALUE_BATTERY_OK = 1L;
    public static final Long VALUE_DISCONNECTED = 0L;
    public static final Long VALUE_CONNECTED = 1L;

    private IMotionSensorComponent motionSensorComponent = new MotionDetectionComponent();
    /**
     * The interface is named in full because the private inner class TamperSwitch uses the same
     * simple name and would otherwise be picked up.
     */
    private com.veltanix.smarthome.commons.models.components.TamperSwitch tamperDetectionComponent = new TamperSwitch();
    /**
     * The 3 passed here matches the battery slot isBatteryLow reads.
     */
    private BatterySensorSimple batteryIndicatorComponent = new BatterySensorImpl(this, 3);
    private IConnectionComponent connectionComponent = new ConnectionComponent();

    public ConditionFactory conditionFactory = new ConditionFactory();

    /**
     * Creates a new ARC Almdt-2000 motion sensor
     */
    public MotionSensor() {
        addComponent(motionSensorComponent);
        addComponent(tamperDetectionComponent);
        addComponent(batteryIndicatorComponent);
        addComponent(connectionComponent);
    }

    /**
     * Field initializers run again for the copy, so every component registered here is a new inner
     * instance tied to the copy.
     */
    private MotionSensor(MotionSensor sourceDevice) {
        super(sourceDevice);
        addComponent(motionSensorComponent);
        addComponent(tamperDetectionComponent);
        addComponent(batteryIndicatorComponent);
        addComponent(connectionComponent);
    }

    public final boolean isTampered() {
        return VALUE_TAMPERED.equals(getState(2));
    }

    public final boolean isBatteryLow() {
        return VALUE_BATTERY_LOW.equals(getState(3));
    }

    public final boolean isConnected() {
        // isConnected and isDisconnected check 1 and 0 on slot 4 separately, so a null or other
        // value makes both return false.
        return VALUE_CONNECTED.equals(getState(4));
    }

    public final boolean isDisconnected() {
        return VALUE_DISCONNECTED.equals(getState(4));
    }

    public final DeviceType getDeviceType() {
        return DeviceType.ARC_MOTION_SENSOR;
    }

    public final String getConnectIntroduction(Context context) {
        return context.getString(R.string.connect_almdt_2000_intro);
    }

    public final List<ConnectOption> getConnectOptions() {
        ConnectOption option = ConnectOptionFactory.createConnectArc868();
        option.setInstruction(R.string.connecting_motion_sensor);
        return Collections.singletonList(option);
    }

    private MotionSensor copyInstance() {
        return new MotionSensor(this);
    }

    public final Device copy() {
        return copyInstance();
    }

    @SuppressWarnings("unused")
    public final class ConditionFactory implements Serializable {

        /**
         * Only motion detected and tampered are offered here; the not-detected and connection
         * conditions are reached through the registered components.
         */
        public final Condition isMotionDetected() {
            return motionSensorComponent.isMotionDetected();
        }

        public final Condition isTampered() {
            return tamperDetectionComponent.isTampered();
        }
    }

    private final class MotionDetectionComponent implements IMotionSensorComponent {

        @Override
        public final Condition isMotionDetected() {
            // Motion detected is 22 in slot 1; the non-detected check looks for 0 in the same
            // slot.
            return new Condition(MotionSensor.this, 1, RelationalOperator.EQUAL, VALUE_MOTION_DETECTED);
        }

        @Override
        public final Condition isMotionNotDetected() {
            return new Condition(MotionSensor.this, 1, RelationalOperator.EQUAL, VALUE_MOTION_NOT_DETECTED);
        }
    }

    private final class TamperSwitch implements com.veltanix.smarthome.commons.models.components.TamperSwitch {

        @Override
        public final Condition isTampered() {
            // Tamper is signalled by 25 in slot 2, and isTamperedState below reads that slot from
            // the current state instead of building a condition.
            return new Condition(MotionSensor.this, 2, RelationalOperator.EQUAL, VALUE_TAMPERED);
        }

        @Override
        public final boolean isTamperedState() {
            return VALUE_TAMPERED.equals(getState(2));
        }
    }

    private final class ConnectionComponent implements IConnectionComponent {
        @Override
        public final Condition isConnected() {
            // Connection conditions compare slot 4, the same slot the outer isConnected and
            // isDisconnected read.
            return new Condition(MotionSensor.this, 4, RelationalOperator.EQUAL, VALUE_CONNECTED);
        }

        @Override
        public final Condition isDisconnected() {
            return new Condition(MotionSensor.this, 4, RelationalOperator.EQUAL, VALUE_DISCONNECTED);
        }
    }
}
