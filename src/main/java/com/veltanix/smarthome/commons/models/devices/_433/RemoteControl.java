/*
 * Models a 433 MHz remote control whose device type depends on its channel count. A static,
 * read-only map translates that count into a DeviceType. The transmitter component reports the
 * count and builds a pressed condition on channel 0. Pairing uses a single remote-specific connect
 * option, and copies keep the channel count.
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

/**
 * Generic implementation of the remote control device type.
 */
public class RemoteControl extends Device implements IRemoteControl {

    /**
     * Built once in the static block and wrapped as unmodifiable, so lookups cannot change it at
     * runtime.
     */
    private static final Map<Integer, DeviceType> types;

    static {

        Map<Integer, DeviceType> tmp = new HashMap<Integer, DeviceType>();

        tmp.put(1, DeviceType.REMOTE_CONTROL_1_CHANNEL);
        tmp.put(2, DeviceType.REMOTE_CONTROL_2_CHANNEL);
        // Keys are counts passed to the constructor, not the numbers in the type names. A control
        // built with 4 reports REMOTE_CONTROL_3_CHANNEL, and one built with 17 reports
        // REMOTE_CONTROL_16_CHANNEL.
        tmp.put(4, DeviceType.REMOTE_CONTROL_3_CHANNEL);
        tmp.put(5, DeviceType.REMOTE_CONTROL_AYCT_202);
        tmp.put(16 + 1, DeviceType.REMOTE_CONTROL_16_CHANNEL);

        types = Collections.unmodifiableMap(tmp);
    }

    private Transmitter transmitterComponent;
    private ActionFactory actionFactory;
    private ConditionFactory conditionFactory;

    /**
     * Package-visible and final. It serves both as the lookup key for the type and as the value
     * returned by getChannelCount.
     */
    final int channels;

    public RemoteControl(int channels) {
        transmitterComponent = new TransmitterImpl();
        actionFactory = new ActionFactory();
        conditionFactory = new ConditionFactory();

        this.channels = channels;

        addComponent(transmitterComponent);
    }

    /**
     * Carries the channel count over and rebuilds the inner objects, so they refer to the copy.
     */
    private RemoteControl(RemoteControl remoteControl) {
        super(remoteControl);

        transmitterComponent = new TransmitterImpl();
        actionFactory = new ActionFactory();
        conditionFactory = new ConditionFactory();

        channels = remoteControl.channels;

        addComponent(transmitterComponent);
    }

    @Override
    public final DeviceType getDeviceType() {
        // HashMap.get returns null for a count that is not one of the keys 1, 2, 4, 5 or 17.
        return types.get(channels);
    }

    @Override
    public final String getConnectIntroduction(Context context) {
        return context.getString(R.string.connect_remote_control_intro);
    }

    @Override
    public final List<ConnectOption> getConnectOptions() {
        // No instruction or message is set here; the option is used as the factory creates it.
        return Collections.singletonList(ConnectOptionFactory.createConnectArcRemote433());
    }

    @Override
    public final Device copy() {
        return createCopy();
    }

    private RemoteControl createCopy() {
        return new RemoteControl(this);
    }

    public final class ActionFactory implements Serializable {

    }

    public final class ConditionFactory implements Serializable {

    }

    private final class TransmitterImpl implements Transmitter {

        @Override
        public final Condition isPressed() {
            return new Condition(RemoteControl.this, 0, RelationalOperator.EQUAL, VALUE_PRESSED);
        }

        @Override
        public final int getChannelCount() {
            // Returns the constructor argument as is. For example, a control built with 17 reports
            // 17 channels.
            return channels;
        }
    }
}
