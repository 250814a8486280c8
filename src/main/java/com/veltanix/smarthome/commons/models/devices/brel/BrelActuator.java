/*
 * Models a Brel motorised actuator that is driven by writing encoded press values into fixed state
 * slots: open uses slot 0, stop slot 1 and close slot 2, with favourite also on slot 1. The
 * instance methods set these states directly, and BrelActuatorComponent builds Action objects with
 * the same slot and value pairs, so the two sets must change together. Values are built by
 * toValue, which keeps the low 16 bits of a press code and sets bit 16. Pairing status is read
 * from the device's info list.
 */
package com.veltanix.smarthome.commons.models.devices.brel;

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

public class BrelActuator extends Device implements IActuator {

    public static final Long VALUE_SHORT_PRESS = 0L;
    public static final Long VALUE_MEDIUM_PRESS = 1L;
    public static final Long VALUE_LONG_PRESS = 2L;
    public static final Long VALUE_LONGER_PRESS = 3L;
    /**
     * Several named values are aliases that share a number; for example VALUE_PULSE_MODE,
     * VALUE_END_POSITION_INIT and VALUE_FAVORITE_POSITION_RESET are all 0.
     */
    public static final Long VALUE_PULSE_MODE = VALUE_SHORT_PRESS;
    public static final Long VALUE_END_POSITION_INIT = VALUE_SHORT_PRESS;
    public static final Long VALUE_END_POSITION_SET = VALUE_MEDIUM_PRESS;
    public static final Long VALUE_END_POSITION_RESET = VALUE_LONG_PRESS;
    public static final Long VALUE_FAVORITE_POSITION_RESET = VALUE_SHORT_PRESS;
    /**
     * Evaluated through toValue at class load: 2 becomes 65538 here, and 3 becomes 65539 for the
     * longer-press constant below.
     */
    public static final Long VALUE_LONG_PRESS_CHANNEL_1 = toValue(VALUE_LONG_PRESS);
    public static final Long VALUE_LONGER_PRESS_CHANNEL_1 = toValue(VALUE_LONGER_PRESS);

    public BrelActuatorComponent actuatorComponent = new BrelActuatorComponent();

    public BrelActuator() {
        addComponent(actuatorComponent);
    }

    private BrelActuator(BrelActuator sourceDevice) {
        super(sourceDevice);
        addComponent(actuatorComponent);
    }

    public final void open() {
        // Open, close and stop differ only in the slot they write, and all three use the same
        // long-press value.
        setState(0, VALUE_LONG_PRESS_CHANNEL_1);
    }

    public final void close() {
        setState(2, VALUE_LONG_PRESS_CHANNEL_1);
    }

    public final void stop() {
        setState(1, VALUE_LONG_PRESS_CHANNEL_1);
    }

    public final void favourite() {
        // Favourite shares slot 1 with stop and is told apart only by the longer-press value
        // 65539.
        setState(1, VALUE_LONGER_PRESS_CHANNEL_1);
    }

    public final DeviceType getDeviceType() {
        return DeviceType.BREL_ACTUATOR;
    }

    public final boolean isPaired() {
        // Reads the info field once into a local so the null check, size check and get all use the
        // same list.
        List<Integer> info = this.info;
        // Needs at least five entries, since index 4 is read; a null or shorter list reports not
        // paired.
        return info != null && info.size() > 4 && info.get(4) == 1;
    }

    public final String getConnectIntroduction(Context context) {
        // Ignores the context argument and resolves the string through the ApplicationContext
        // singleton instead.
        return ApplicationContext.getInstance().getString(R.string.connect_brel_intro);
    }

    public final List<ConnectOption> getConnectOptions() {
        ConnectOption connectOption = ConnectOptionFactory.createDefault();
        // Uses the default connect option but overrides its channel to 1.
        connectOption.channel = 1;
        return Collections.singletonList(connectOption);
    }

    private BrelActuator copyInstance() {
        return new BrelActuator(this);
    }

    public final Device copy() {
        return copyInstance();
    }

    public final IActionFactory actions() {
        return actuatorComponent;
    }

    public static long toValue(long state) {
        // Masks the state to its low 16 bits and ORs in 0x10000; for example 2 gives 2 | 65536 =
        // 65538, and any higher bits in the input are dropped.
        return (state & 0b0000_0000_0000_0000_1111_1111_1111_1111L) | 0b0000_0000_0000_0001_0000_0000_0000_0000L;
    }

    public final class BrelActuatorComponent implements IActuatorComponent, IActionFactory {

        @Override
        public final Action open() {
            return new Action(BrelActuator.this, 0, VALUE_LONG_PRESS_CHANNEL_1);
        }

        @Override
        public final Action close() {
            return new Action(BrelActuator.this, 2, VALUE_LONG_PRESS_CHANNEL_1);
        }

        @Override
        public final Action stop() {
            return new Action(BrelActuator.this, 1, VALUE_LONG_PRESS_CHANNEL_1);
        }

        @Override
        public final Action invert() {
            // not implemented, currently
            return null;
        }

        public final Action favourite() {
            return new Action(BrelActuator.this, 1, VALUE_LONGER_PRESS_CHANNEL_1);
        }
    }
}
