/*
 * Models a Somfy actuator whose open, close, stop and invert commands are encoded as numbered
 * state writes. The device's own methods write the state directly, while the inner component
 * builds matching Action objects without changing any state. Both constructors create a fresh
 * component and register it with addComponent. Because of that, a device produced by copy() gets
 * its own component bound to the copy instead of sharing the original's. Pairing is read from the
 * inherited info list.
 */
package com.veltanix.smarthome.commons.models.devices.somfy;

import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.components.IActuatorComponent;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.ConnectOptionFactory;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.DeviceType;
import com.veltanix.smarthome.commons.models.devices.IActuator;

import java.util.Collections;
import java.util.List;

public class SomfyActuator extends Device implements IActuator {

    /**
     * Press durations are encoded as 0 to 4. The three mode constants below are aliases of the
     * first three values, so a state equal to VALUE_PULSE_MODE also equals VALUE_SHORT_PRESS.
     */
    public static final Long VALUE_SHORT_PRESS = 0L;
    public static final Long VALUE_SHORT_MEDIUM_PRESS = 1L;
    public static final Long VALUE_MEDIUM_PRESS = 2L;
    public static final Long VALUE_LONG_PRESS = 3L;
    public static final Long VALUE_VERY_LONG_PRESS = 4L;
    public static final Long VALUE_PULSE_MODE = VALUE_SHORT_PRESS;
    public static final Long VALUE_MOTOR_DIRECTION_MODE = VALUE_SHORT_MEDIUM_PRESS;
    public static final Long VALUE_WHEEL_DIRECTION_MODE = VALUE_MEDIUM_PRESS;

    public SomfyActuatorComponent actuatorComponent;

    public SomfyActuator() {
        this.actuatorComponent = new SomfyActuatorComponent();
        addComponent(actuatorComponent);
    }

    /**
     * Used only by createCopy. super(device) carries over the inherited data, and a new component
     * is built because an inner-class instance stays tied to the object that created it.
     */
    private SomfyActuator(Device device) {
        super(device);
        actuatorComponent = new SomfyActuatorComponent();
        addComponent(actuatorComponent);
    }

    /**
     * Open, stop and close write state 0, 1 and 2 respectively, each with the short-medium press
     * value. The Action builders in SomfyActuatorComponent use the same mapping.
     */
    public void open() {
        setState(0, VALUE_SHORT_MEDIUM_PRESS);
    }

    public void close() {
        setState(2, VALUE_SHORT_MEDIUM_PRESS);
    }

    public void stop() {
        setState(1, VALUE_SHORT_MEDIUM_PRESS);
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.SOMFY_ACTUATOR;
    }

    @Override
    public boolean isPaired() {
        // index 4 of the device info holds the pairing flag
        List<Integer> info = this.info;
        // The order of the checks matters: the null and size checks guard get(4). A null list, or
        // one with four or fewer entries, reports unpaired instead of throwing.
        return  (info != null)
                && (info.size() > 4)
                &&  info.get(4) == 1;
    }

    @Override
    public String getConnectIntroduction(Context context) {
        return ApplicationContext.getInstance().getString(R.string.connect_somfy_intro);
    }

    @Override
    public List<ConnectOption> getConnectOptions() {
        return Collections.singletonList(ConnectOptionFactory.createDefault());
    }

    @Override
    public Device copy() {
        return createCopy();
    }

    private SomfyActuator createCopy() {
        return new SomfyActuator(this);
    }

    /**
     * Serves both addComponent and actions() through one object. Each method returns a new Action
     * targeting the enclosing device and leaves that device's state untouched until the action is
     * carried out elsewhere.
     */
    public class SomfyActuatorComponent implements IActuatorComponent, IActionFactory {

        @Override
        public Action open() {
            return new Action(SomfyActuator.this, 0, VALUE_SHORT_MEDIUM_PRESS);
        }

        @Override
        public Action close() {
            return new Action(SomfyActuator.this, 2, VALUE_SHORT_MEDIUM_PRESS);
        }

        @Override
        public Action stop() {
            return new Action(SomfyActuator.this, 1, VALUE_SHORT_MEDIUM_PRESS);
        }

        @Override
        public Action invert() {
            // Invert uses state 10, outside the 0 to 2 range that open, stop and close use.
            return new Action(SomfyActuator.this, 10, VALUE_SHORT_MEDIUM_PRESS);
        }

    }

    @Override
    public IActionFactory actions() {
        return actuatorComponent;
    }

}
