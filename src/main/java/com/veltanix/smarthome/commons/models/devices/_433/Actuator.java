/*
 * Models a 433 MHz actuator whose commands are expressed as state writes. Channel 0 carries open
 * or close, channel 1 carries stop, and channel 2 carries the inversion flag. The direct methods
 * write state through the inherited setState. The inner ActuatorComponent builds the same writes
 * as Action objects bound to this device, and actions() returns it. The connect options offer a
 * default pairing and a clone option that waits for the transmitter's on signal.
 */
package com.veltanix.smarthome.commons.models.devices._433;

import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.components.IActuatorComponent;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.ConnectOptionFactory;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.DeviceType;
import com.veltanix.smarthome.commons.models.devices.IActuator;

import java.util.Arrays;
import java.util.List;

/**
 * Implementation of the actuator device type.
 */
public class Actuator extends Device implements IActuator {

    public static final Long VALUE_OPEN = 1L;
    public static final Long VALUE_CLOSE = 0L;
    /**
     * Stop is sent on its own channel 1, so it can reuse the value 1 without clashing with open on
     * channel 0.
     */
    public static final Long VALUE_STOP = VALUE_OPEN;

    /**
     * Possible values of the inversion flag that is kept in entry 4 of info and sent on channel 2.
     */
    public static final Integer VALUE_NOT_INVERTED = 0;
    public static final Integer VALUE_INVERTED = 1;


    /**
     * Registered with the device in each constructor, and also handed out by actions().
     */
    public ActuatorComponent actuatorComponent;

    public Actuator() {
        actuatorComponent = new ActuatorComponent();
        addComponent(actuatorComponent);
    }

    /**
     * The component is an inner class bound to the instance that created it, so the copy needs a
     * fresh one. Reusing the source's component would make its actions target the original device.
     */
    private Actuator(Actuator actuator) {
        super(actuator);

        actuatorComponent = new ActuatorComponent();
        addComponent(actuatorComponent);
    }

    public final void open() {
        setState(0, VALUE_OPEN);
    }

    public final void close() {
        setState(0, VALUE_CLOSE);
    }

    public final void stop() {
        // Writes channel 1 rather than channel 0, so a stop does not overwrite the open or close
        // value stored on channel 0.
        setState(1, VALUE_STOP);
    }

    public final int getInvertedValue() {
        // The flag counts as set only when info has at least five entries and entry 4 equals
        // Integer 1. A shorter list counts as not inverted.
        boolean isInverted = info.size() > 4 && VALUE_INVERTED.equals(info.get(4));

        // Returns the opposite of the current flag, so the invert action toggles it. For example,
        // a stored 1 yields 0, and a missing entry yields 1.
        return isInverted ? VALUE_NOT_INVERTED : VALUE_INVERTED;
    }

    @Override
    public final IActionFactory actions() {
        return actuatorComponent;
    }

    @Override
    public final DeviceType getDeviceType() {
        return DeviceType.ACTUATOR;
    }

    @Override
    public final String getConnectIntroduction(Context context) {
        return context.getString(R.string.connect_asun_650_intro);
    }

    @Override
    public final List<ConnectOption> getConnectOptions() {
        ConnectOption defaultConnectOption = ConnectOptionFactory.createDefault();

        ConnectOption cloneArc433ConnectOption = ConnectOptionFactory.createCloneArc433();
        cloneArc433ConnectOption.setInstruction(R.string.press_the_on_button_on_your_transmitter);
        cloneArc433ConnectOption.setMessage(R.string.waiting_for_on_signal);

        return Arrays.asList(
                defaultConnectOption,
                cloneArc433ConnectOption);
    }

    @Override
    public final Device copy() {
        return createCopy();
    }

    private Actuator createCopy() {
        return new Actuator(this);
    }

    /**
     * Each call returns a new Action that carries this device, a channel and a value. It mirrors
     * open, close and stop above, and adds invert on channel 2.
     */
    public final class ActuatorComponent implements IActuatorComponent, IActionFactory {

        @Override
        public final Action open() {
            return new Action(Actuator.this, 0, VALUE_OPEN);
        }

        @Override
        public final Action close() {
            return new Action(Actuator.this, 0, VALUE_CLOSE);
        }

        @Override
        public final Action stop() {
            return new Action(Actuator.this, 1, VALUE_STOP);
        }

        @Override
        public final Action invert() {
            // The value is computed when the action is built, so it reflects the flag at that
            // moment rather than at execution.
            return new Action(Actuator.this, 2, getInvertedValue());
        }
    }
}
