/*
 * Models a wall-mounted transmitter whose channel count depends on which DeviceType it is built
 * with. The constructor looks the count up in a fixed map and registers a TransmitterImpl, which
 * reports that count and builds a "pressed" condition on state index 0. The copy path goes through
 * the private copy constructor, which carries over type and channels and registers a fresh
 * transmitter bound to the new instance.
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
import com.veltanix.smarthome.commons.models.devices.IRemoteControl;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WallSwitch extends Device implements IRemoteControl {

    /**
     * Maps each supported wall-control type to its channel count; for example
     * WALL_SWITCH_AGST_8802 maps to 2. It is wrapped unmodifiable once in the static block, so the
     * constructors only read it.
     */
    private static final Map<DeviceType, Integer> types;

    static {
        Map<DeviceType, Integer> temp = new HashMap<DeviceType, Integer>();
        temp.put(DeviceType.WALL_CONTROL_1_CHANNEL, 1);
        temp.put(DeviceType.WALL_CONTROL_2_CHANNEL, 2);
        temp.put(DeviceType.AWMT, 2);
        temp.put(DeviceType.WALL_SWITCH_AGST_8800, 1);
        temp.put(DeviceType.WALL_SWITCH_AGST_8802, 2);
        types = Collections.unmodifiableMap(temp);
    }

    private final DeviceType type;
    final int channels;

    private Transmitter transmitterComponent = new TransmitterImpl();
    private ActionFactory actionFactory = new ActionFactory();
    private ConditionFactory conditionFactory = new ConditionFactory();

    public WallSwitch(DeviceType type) {
        super();
        this.type = type;
        // Any type not in the map makes get return null, and unboxing that into the int field
        // throws a NullPointerException, so only the five listed types can be constructed.
        this.channels = types.get(type);
        addComponent(transmitterComponent);
    }

    /**
     * Field initializers run again for the copy, so transmitterComponent here is a new inner
     * instance tied to the copy rather than to sourceDevice.
     */
    private WallSwitch(WallSwitch sourceDevice) {
        super(sourceDevice);
        this.type = sourceDevice.type;
        this.channels = sourceDevice.channels;
        addComponent(transmitterComponent);
    }

    @Override
    public final DeviceType getDeviceType() {
        return type;
    }

    @Override
    public final String getConnectIntroduction(Context context) {
        return context.getString(R.string.connect_wall_switch_intro);
    }

    @Override
    public final List<ConnectOption> getConnectOptions() {
        // Returns exactly one option, the ARC 433 remote pairing option, with an instruction to
        // press the transmitter's ON button.
        ConnectOption option = ConnectOptionFactory.createConnectArcRemote433();
        option.setInstruction(R.string.press_the_on_button_on_your_transmitter);
        return Collections.singletonList(option);
    }

    private WallSwitch copyInstance() {
        return new WallSwitch(this);
    }

    public final Device copy() {
        return copyInstance();
    }

    private final class TransmitterImpl implements Transmitter {

        @Override
        public final Condition isPressed() {
            // A press is detected by state index 0 being equal to IRemoteControl.VALUE_PRESSED.
            return new Condition(WallSwitch.this, 0, RelationalOperator.EQUAL, IRemoteControl.VALUE_PRESSED);
        }

        @Override
        public final int getChannelCount() {
            return channels;
        }
    }

    @SuppressWarnings("unused")
    public final class ConditionFactory implements Serializable {

    }

    @SuppressWarnings("unused")
    public final class ActionFactory implements Serializable {

    }
}
