package com.veltanix.smarthome.commons.models.devices._433;

import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.components.SwitchComponent;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.RelationalOperator;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.ConnectOptionFactory;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.DeviceType;
import com.veltanix.smarthome.commons.models.devices.ISwitch;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * A 433 switch whose on/off value lives in state index 0; the query, setter and action/condition
 * methods must all use that same index.
 */
public class Switch extends Device implements ISwitch {

    public static final Long VALUE_ON = 1L;
    public static final Long VALUE_OFF = 0L;

    /**
     * Created by the field initializer after super(), so every instance, copies included, gets its
     * own component bound to itself.
     */
    SwitchComponentImpl switchComponent = new SwitchComponentImpl();

    private ConditionFactory conditionFactory = new ConditionFactory();

    public Switch() {
        addComponent(switchComponent);
    }

    protected Switch(Switch sourceDevice) {
        super(sourceDevice);
        // Registers this copy's own component rather than the source's, so actions and conditions
        // it builds refer to the copy.
        addComponent(switchComponent);
    }

    /**
     * @return TRUE if this switches state is ON. Note that this is the state according to the information
     * contained in the object and not necessarily the physical state of the switch.
     */
    public final boolean isOn() {
        // equals is called on the constant, so a null state gives false instead of throwing; any
        // value other than 1 also gives false.
        return VALUE_ON.equals(getState(0));
    }

    /**
     * Sets this switches state to ON. Note that this is not the physical state of the
     * switch, but just the state contained in the object.
     */
    public final void turnOnNow() {
        setState(0, VALUE_ON);
    }

    /**
     * @return TRUE if this switches state is OFF. Note that this is the state according to the information
     * contained in the object and not necessarily the physical state of the switch.
     */
    public final boolean isOff() {
        // isOn and isOff are not complements: a state that is neither 1 nor 0 makes both return
        // false.
        return VALUE_OFF.equals(getState(0));
    }

    /**
     * Sets this switches state to OFF. Note that this is not the physical state of the
     * switch, but just the state contained in the object.
     */
    public final void turnOffNow() {
        setState(0, VALUE_OFF);
    }

    public DeviceType getDeviceType() {
        return DeviceType.SWITCH;
    }

    public ISwitch.IActionFactory actions() {
        return switchComponent;
    }

    public List<ConnectOption> getConnectOptions() {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove options.
        return Arrays.asList(ConnectOptionFactory.createDefault(), ConnectOptionFactory.createCloneArc433());
    }

    public String getConnectIntroduction(Context context) {
        return context.getString(R.string.connect_switch_intro);
    }

    public Switch copy() {
        return new Switch(this);
    }

    /**
     * Actions and conditions here target Switch.this at index 0 with the same values the direct
     * setters use.
     */
    final class SwitchComponentImpl implements SwitchComponent, IActionFactory {
        public final Action turnOn() {
            return new Action(Switch.this, 0, VALUE_ON);
        }

        public final Action turnOff() {
            return new Action(Switch.this, 0, VALUE_OFF);
        }

        public final Condition isOn() {
            return new Condition(Switch.this, 0, RelationalOperator.EQUAL, VALUE_ON);
        }

        public final Condition isOff() {
            return new Condition(Switch.this, 0, RelationalOperator.EQUAL, VALUE_OFF);
        }
    }

    @SuppressWarnings("unused")
    public final class ConditionFactory implements Serializable {

    }
}
