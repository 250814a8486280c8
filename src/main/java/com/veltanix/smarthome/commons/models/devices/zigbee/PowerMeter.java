package com.veltanix.smarthome.commons.models.devices.zigbee;

import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.components.DimmerComponent;
import com.veltanix.smarthome.commons.models.components.SwitchComponent;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.RelationalOperator;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.DeviceType;
import com.veltanix.smarthome.commons.models.devices.IDimmer;
import com.veltanix.smarthome.commons.models.devices.ISwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * A Zigbee power socket. It supports the following states:
 * <ul>
 * <li>SWITCH = [{@link #VALUE_OFF} | {@link #VALUE_ON}]</li>
 * <li>DIM (up to 254), only when the socket reports the dim function</li>
 * </ul>
 * The states use the same indices as a {@link ZigbeeLight}.
 */
public class PowerMeter extends ZigbeeDevice implements IDimmer {

    /** The switch state that indicates OFF. */
    public static final Long VALUE_OFF = 0L;

    /** The switch state that indicates ON. */
    public static final Long VALUE_ON = 1L;

    /** The switch state attribute. */
    private static final int STATE_SWITCH = 3;

    /** The dimmer level attribute. */
    private static final int STATE_DIM = 4;

    private SwitchComponent switchComponent = new SwitchComponentImpl();

    private DimmerComponent dimmerComponent = new DimmerComponentImpl();

    /** Generates the actions of this socket. */
    public ActionFactory actionFactory = new ActionFactory();

    public PowerMeter() {
        super();
    }

    private PowerMeter(PowerMeter device) {
        super(device);
    }

    @Override
    public final Device copy() {
        // Components are rebuilt for the copy from its own info, so its actions target the copy.
        PowerMeter copy = new PowerMeter(this);
        copy.setInfo(new ArrayList<>(info));
        return copy;
    }

    @Override
    public final void setInfo(List<Integer> info) {
        super.setInfo(info);
        // The copy constructor reaches this before the component fields are initialised; copy()
        // calls it again afterwards.
        if (switchComponent != null) {
            // Keeps only the components whose states are among the socket's functions.
            Map<Integer, Object> stateComponentMap = new HashMap<>();
            stateComponentMap.put(0, zigbeeComponent);
            stateComponentMap.put(1, zigbeeComponent);
            stateComponentMap.put(STATE_SWITCH, switchComponent);
            stateComponentMap.put(STATE_DIM, dimmerComponent);
            stateComponentMap.keySet().retainAll(getFunctions());
            components = new HashSet<Object>(stateComponentMap.values());
        }
    }

    @Override
    public final DeviceType getDeviceType() {
        return DeviceType.ZIGBEE_POWER_METER;
    }

    /**
     * An unknown switch state reads as off.
     */
    @Override
    public final boolean isOn() {
        return VALUE_ON.equals(getState(STATE_SWITCH));
    }

    @Override
    public final ISwitch.IActionFactory actions() {
        return actionFactory;
    }

    /**
     * The dim level between 0 and 254; an unknown state reads as 0.
     */
    @Override
    public final int getLevel() {
        Long dimValue = getState(STATE_DIM);
        return dimValue == null ? 0 : dimValue.intValue();
    }

    @Override
    public final int getMaxLevel() {
        return 254;
    }

    private final class SwitchComponentImpl implements SwitchComponent {
        @Override
        public Action turnOn() {
            return new Action(PowerMeter.this, STATE_SWITCH, VALUE_ON);
        }

        @Override
        public Action turnOff() {
            return new Action(PowerMeter.this, STATE_SWITCH, VALUE_OFF);
        }

        @Override
        public Condition isOn() {
            return new Condition(PowerMeter.this, STATE_SWITCH, RelationalOperator.EQUAL, VALUE_ON);
        }

        @Override
        public Condition isOff() {
            return new Condition(PowerMeter.this, STATE_SWITCH, RelationalOperator.EQUAL, VALUE_OFF);
        }
    }

    /**
     * Public so views can ask {@code has(PowerMeter.DimmerComponentImpl.class)} whether the socket
     * dims.
     */
    public final class DimmerComponentImpl implements DimmerComponent {
        @Override
        public Action dim(int level) {
            return new Action(PowerMeter.this, STATE_DIM, level);
        }

        @Override
        public int getMaxDimLevel() {
            return 254;
        }

        @Override
        public int getDimLevelInPercent() {
            // Maps 0..254 onto 1..255 before scaling to percent, as for Zigbee lights.
            return Math.round((getLevel() + 1) * (100f / 255f));
        }
    }

    /**
     * Creates the actions of this socket by delegating to its components.
     */
    public final class ActionFactory implements DimmerComponent, IDimmer.IActionFactory {
        @Override
        public Action turnOn() {
            return switchComponent.turnOn();
        }

        @Override
        public Action turnOff() {
            return switchComponent.turnOff();
        }

        @Override
        public Action dim(int level) {
            return dimmerComponent.dim(level);
        }

        @Override
        public int getMaxDimLevel() {
            return dimmerComponent.getMaxDimLevel();
        }

        @Override
        public int getDimLevelInPercent() {
            return dimmerComponent.getDimLevelInPercent();
        }
    }
}
