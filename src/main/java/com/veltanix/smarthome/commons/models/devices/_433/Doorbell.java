/*
 * Models a 433 MHz doorbell that works only as a trigger source. Its transmitter component builds
 * a condition that is true when channel 0 equals the pressed value, and it reports one channel.
 * The caller supplies the concrete device type, and copies keep it. Pairing offers a single
 * transmitter option that waits for the doorbell button to be pressed.
 */
package com.veltanix.smarthome.commons.models.devices._433;

import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.components.Transmitter;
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
 * Generic implementation of the doorbell device type.
 */
public class Doorbell extends Device {

    /**
     * State values on channel 0; only VALUE_PRESSED is used by the condition below.
     */
    public static final Long VALUE_RELEASED = 0L;
    public static final Long VALUE_PRESSED = 1L;

    private Transmitter transmitterComponent;
    private ActionFactory actionFactory;
    private ConditionFactory conditionFactory;

    /**
     * Chosen by the caller and returned unchanged by getDeviceType.
     */
    private final DeviceType type;

    /**
     * Only the transmitter component is registered with the device; the action and condition
     * factories are created but not registered.
     */
    public Doorbell(DeviceType type) {
        transmitterComponent = new TransmitterImpl();
        actionFactory = new ActionFactory();
        conditionFactory = new ConditionFactory();

        this.type = type;

        addComponent(transmitterComponent);
    }

    /**
     * Rebuilds each inner object so that it is bound to the copy rather than to the source
     * doorbell; the type is carried over.
     */
    private Doorbell(Doorbell doorbell) {
        super(doorbell);

        transmitterComponent = new TransmitterImpl();
        actionFactory = new ActionFactory();
        conditionFactory = new ConditionFactory();

        type = doorbell.type;

        addComponent(transmitterComponent);
    }

    @Override
    public final DeviceType getDeviceType() {
        return type;
    }

    @Override
    public final String getConnectIntroduction(Context context) {
        return context.getString(R.string.connect_doorbell_intro);
    }

    @Override
    public final List<ConnectOption> getConnectOptions() {
        // This is the only pairing path, so a singleton list is returned and it cannot be resized.
        ConnectOption connectArcTransmitter433ConnectOption =
                ConnectOptionFactory.createConnectArcTransmitter433();
        connectArcTransmitter433ConnectOption.setInstruction(R.string.press_the_doorbell);
        connectArcTransmitter433ConnectOption.setMessage(R.string.waiting_for_button_press);
        return Collections.singletonList(connectArcTransmitter433ConnectOption);
    }

    @Override
    public final Device copy() {
        return createCopy();
    }

    private Doorbell createCopy() {
        return new Doorbell(this);
    }

    public final class ActionFactory implements Serializable {

    }

    public final class ConditionFactory implements Serializable {

    }

    /**
     * Reports one channel, and its condition always watches channel 0.
     */
    private final class TransmitterImpl implements Transmitter {

        @Override
        public final Condition isPressed() {
            return new Condition(Doorbell.this, 0, RelationalOperator.EQUAL, VALUE_PRESSED);
        }

        @Override
        public final int getChannelCount() {
            return 1;
        }
    }
}
