/*
 * Base for devices reached over Zigbee. State index 0 holds the link status, which both conditions
 * and isOffline compare with VALUE_ONLINE and VALUE_OFFLINE. The inherited info list is read as
 * byte pairs combined by Bytes.toInt: entries 0-1 give the short id, 2-3 a profile id checked
 * against Profiles, 4-5 a value that must be nonzero for pairing, and 12-13 a function mask. The
 * accessors index info directly, so it must be filled before they are called.
 */
package com.veltanix.smarthome.commons.models.devices.zigbee;

import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.components.ZigbeeComponent;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.RelationalOperator;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.ConnectOptionFactory;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.utils.Bytes;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Devices of this type are identifiable by Zigbee.
 */
public abstract class ZigbeeDevice extends Device {

    /**
     * These are the values expected at state index 0.
     */
    public static final Long VALUE_ONLINE = 1L;
    public static final Long VALUE_OFFLINE = 0L;

    /**
     * Only the no-argument constructor passes this to addComponent.
     */
    protected ZigbeeComponent zigbeeComponent = new ZigbeeComponentImpl();

    public ZigbeeDevice() {
        addComponent(zigbeeComponent);
    }

    protected ZigbeeDevice(ZigbeeDevice device) {
        super(device);
    }

    /**
     * This is an inner class, so each condition it builds refers to its enclosing device through
     * ZigbeeDevice.this and tests that device's state index 0.
     */
    public class ZigbeeComponentImpl implements ZigbeeComponent {
        @Override
        public final Condition isConnected() {
            return new Condition(ZigbeeDevice.this, 0, RelationalOperator.EQUAL,
                    VALUE_ONLINE);
        }

        @Override
        public final Condition isDisconnected() {
            return new Condition(ZigbeeDevice.this, 0, RelationalOperator.EQUAL,
                    VALUE_OFFLINE);
        }
    }

    @Override
    public String getConnectIntroduction(Context context) {
        return context.getString(R.string.connect_zigbee_intro);
    }

    /**
     * Offers one option, to connect without a short id, and sets its message to the please-wait
     * text.
     */
    @Override
    public List<ConnectOption> getConnectOptions() {
        ConnectOption option = ConnectOptionFactory.createConnectZigbeeWithoutShortId();
        option.setMessage(R.string.please_wait);
        return Collections.singletonList(option);
    }

    /**
     * Calling equals on the constant means a null state counts as not offline rather than
     * throwing.
     */
    public final boolean isOffline() {
        return VALUE_OFFLINE.equals(getState(0));
    }

    /**
     * Each of entries 0 and 1 is narrowed to a byte before combining, so info needs at least two
     * entries.
     */
    public final int getShortId() {
        List<Integer> info = this.info;
        return Bytes.toInt(info.get(0).byteValue(), info.get(1).byteValue());
    }

    /**
     * The four light types use fixed sets; every other type reads its mask from info. The fixed
     * masks are shifted right by one, and the return line shifts left and ORs in (1 << 1) - 1 = 1,
     * so bit 0 is always set in the result.
     */
    public final Set<Integer> getFunctions() {
        int functions;
        switch (getDeviceType()) {
            case ZIGBEE_RGB:
                functions = Bytes.toBitMask(com.veltanix.smarthome.commons.utils.Collections.set(new Integer[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12})) >> 1;
                break;
            case ZIGBEE_TUNABLE:
                functions = Bytes.toBitMask(com.veltanix.smarthome.commons.utils.Collections.set(new Integer[]{0, 1, 2, 3, 4, 9, 10})) >> 1;
                break;
            case ZIGBEE_DIMMER:
                functions = Bytes.toBitMask(com.veltanix.smarthome.commons.utils.Collections.set(new Integer[]{0, 1, 2, 3, 4})) >> 1;
                break;
            case ZIGBEE_SWITCH:
                functions = Bytes.toBitMask(com.veltanix.smarthome.commons.utils.Collections.set(new Integer[]{0, 1, 2, 3})) >> 1;
                break;
            default:
                // Other devices report their functions in the info bytes.
                List<Integer> info = this.info;
                // This needs at least 14 info entries. The reported mask moves up one bit before
                // bit 0 is added: for example, 5 (binary 101) becomes (5 << 1) | 1 = 11 (binary
                // 1011).
                functions = Bytes.toInt(info.get(12).byteValue(), info.get(13).byteValue());
        }
        return Bytes.toIntegerSet((functions << 1) | ((1 << 1) - 1));
    }

    /**
     * Paired means the profile id in entries 2-3 is one Profiles knows and entries 4-5 are
     * nonzero. For example, 0xC05E with 4-5 equal to 0 gives false.
     */
    @Override
    public final boolean isPaired() {
        List<Integer> info = this.info;
        if (Profiles.getProfile(Bytes.toInt(info.get(2).byteValue(), info.get(3).byteValue())) != null) {
            info = this.info;
            if (Bytes.toInt(info.get(4).byteValue(), info.get(5).byteValue()) != 0) {
                return true;
            }
        }
        return false;
    }

}
