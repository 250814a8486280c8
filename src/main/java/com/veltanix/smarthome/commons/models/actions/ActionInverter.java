/*
 * Finds the opposite of an action, such as off for on, close for open, or disabled for an enabled
 * rule. A table built in the instance initializer pairs criteria with inverters. Criteria match on
 * entity class, function index, and either an exact value or an inclusive range. invert returns
 * the result of the first inverter whose criteria match, or null when none does. Only Action
 * instances with a non-null entity can match, so any other IAction gets null.
 */
package com.veltanix.smarthome.commons.models.actions;

import android.support.annotation.NonNull;

import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.devices._433.Actuator;
import com.veltanix.smarthome.commons.models.devices._433.Dimmer;
import com.veltanix.smarthome.commons.models.devices._433.Switch;
import com.veltanix.smarthome.commons.models.devices.brel.BrelActuator;
import com.veltanix.smarthome.commons.models.devices.security.SecurityDevice;
import com.veltanix.smarthome.commons.models.devices.somfy.SomfyActuator;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLight;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;

import java.util.HashMap;
import java.util.Map;

public final class ActionInverter {
    public static ActionInverter instance;

    private HashMap<Criteria, Inverter> map = new HashMap<>();

    {
        // Subclasses of a listed class also match, because the criteria use isAssignableFrom. Some
        // pairs swap the function and keep the value: for Brel and Somfy actuators, functions 0
        // and 2 map onto each other.
        map.put(criteria(Actuator.class, 0, Actuator.VALUE_OPEN), new SimpleInverter(0, Actuator.VALUE_CLOSE));
        map.put(criteria(Actuator.class, 0, Actuator.VALUE_CLOSE), new SimpleInverter(0, Actuator.VALUE_OPEN));
        map.put(criteria(BrelActuator.class, 0, BrelActuator.VALUE_LONG_PRESS_CHANNEL_1), new SimpleInverter(2, BrelActuator.VALUE_LONG_PRESS_CHANNEL_1));
        map.put(criteria(BrelActuator.class, 2, BrelActuator.VALUE_LONG_PRESS_CHANNEL_1), new SimpleInverter(0, BrelActuator.VALUE_LONG_PRESS_CHANNEL_1));
        map.put(criteria(Dimmer.class, 0, Dimmer.VALUE_ON), new SimpleInverter(0, Dimmer.VALUE_OFF));
        map.put(criteria(Dimmer.class, 0, Dimmer.VALUE_OFF), new SimpleInverter(0, Dimmer.VALUE_ON));
        // A Dimmer action on function 1 with a value from 1 to 15, for example 8, becomes function
        // 0 off. Function 1 with the off value becomes function 0 on.
        map.put(criteria(Dimmer.class, 1, Dimmer.VALUE_OFF), new SimpleInverter(0, Dimmer.VALUE_ON));
        map.put(criteriaRange(Dimmer.class, 1, 1, 15), new SimpleInverter(0, Dimmer.VALUE_OFF));
        map.put(criteria(Rule.class, 0, Rule.VALUE_ENABLED), new SimpleInverter(0, Rule.VALUE_DISABLED));
        map.put(criteria(Rule.class, 0, Rule.VALUE_DISABLED), new SimpleInverter(0, Rule.VALUE_ENABLED));
        map.put(criteria(SecurityModule.class, 15, SecurityDevice.VALUE_ARM), new SimpleInverter(15, SecurityDevice.VALUE_DISARM));
        map.put(criteria(SecurityModule.class, 15, SecurityDevice.VALUE_DISARM), new SimpleInverter(15, SecurityDevice.VALUE_ARM));
        map.put(criteria(SomfyActuator.class, 0, SomfyActuator.VALUE_SHORT_MEDIUM_PRESS), new SimpleInverter(2, SomfyActuator.VALUE_SHORT_MEDIUM_PRESS));
        map.put(criteria(SomfyActuator.class, 2, SomfyActuator.VALUE_SHORT_MEDIUM_PRESS), new SimpleInverter(0, SomfyActuator.VALUE_SHORT_MEDIUM_PRESS));
        map.put(criteria(Switch.class, 0, Switch.VALUE_ON), new SimpleInverter(0, Switch.VALUE_OFF));
        map.put(criteria(Switch.class, 0, Switch.VALUE_OFF), new SimpleInverter(0, Switch.VALUE_ON));
        map.put(criteria(ZigbeeLight.class, 3, ZigbeeLight.VALUE_ON), new SimpleInverter(3, ZigbeeLight.VALUE_OFF));
        map.put(criteria(ZigbeeLight.class, 3, ZigbeeLight.VALUE_OFF), new SimpleInverter(3, ZigbeeLight.VALUE_ON));
        // Function 4 at value 0 inverts to function 3 on, and any value from 1 to 254 inverts to
        // function 3 off.
        map.put(criteriaRange(ZigbeeLight.class, 4, 0, 0), new SimpleInverter(3, ZigbeeLight.VALUE_ON));
        map.put(criteriaRange(ZigbeeLight.class, 4, 1, 254), new SimpleInverter(3, ZigbeeLight.VALUE_OFF));
        // Function 11 matches any value, and the color effect inverter decides from the decoded
        // effect.
        map.put(criteria(ZigbeeLight.class, 11), new ColorEffectInverter());
        map.put(criteria(ZigbeeLightGroup.class, 3, ZigbeeLight.VALUE_ON), new SimpleInverter(3, ZigbeeLight.VALUE_OFF));
        map.put(criteria(ZigbeeLightGroup.class, 3, ZigbeeLight.VALUE_OFF), new SimpleInverter(3, ZigbeeLight.VALUE_ON));
        map.put(criteriaRange(ZigbeeLightGroup.class, 4, 0, 0), new SimpleInverter(3, ZigbeeLight.VALUE_ON));
        map.put(criteriaRange(ZigbeeLightGroup.class, 4, 1, 254), new SimpleInverter(3, ZigbeeLight.VALUE_OFF));
        map.put(criteria(ZigbeeLightGroup.class, 11), new ColorEffectInverter());
    }

    public final IAction invert(@NonNull IAction action) {
        // Entries are visited in HashMap order, which is unspecified because the criteria use
        // identity hashing, so an action matching two criteria could get either inverter.
        for (Map.Entry<Criteria, Inverter> e : map.entrySet()) {
            if (e.getKey().matches(action)) {
                return e.getValue().invert(action);
            }
        }
        return null;
    }

    /**
     * Matches on entity class and function index only, for inverters that read the value
     * themselves.
     */
    private Criteria criteria(@NonNull Class type, @NonNull Integer function) {
        return new Criteria() {
            @Override
            public boolean matches(@NonNull IAction action) {
                if (action instanceof Action) {
                    Action a = (Action) action;
                    // function.equals(a.index) boxes the int index, so the index is compared by
                    // value.
                    return a.entity != null
                            && type.isAssignableFrom(a.entity.getClass())
                            && function.equals(a.index);
                }
                return false;
            }
        };
    }

    private Criteria criteria(@NonNull Class type, @NonNull Integer function, @NonNull Long value) {
        return new Criteria() {
            @Override
            public boolean matches(@NonNull IAction action) {
                if (action instanceof Action) {
                    Action a = (Action) action;
                    return a.entity != null
                            && type.isAssignableFrom(a.entity.getClass())
                            && function.equals(a.index)
                            && value.equals(a.value);
                }
                return false;
            }
        };
    }

    /**
     * Both bounds are inclusive and are compared against the action's long value.
     */
    private Criteria criteriaRange(@NonNull Class type, @NonNull Integer function, final int min, final int max) {
        return new Criteria() {
            @Override
            public boolean matches(@NonNull IAction action) {
                if (action instanceof Action) {
                    Action a = (Action) action;
                    return a.entity != null
                            && type.isAssignableFrom(a.entity.getClass())
                            && function.equals(a.index)
                            && a.value >= min
                            && a.value <= max;
                }
                return false;
            }
        };
    }

    /**
     * Criteria and inverters are private, so the table can only be extended in the initializer
     * above.
     */
    private interface Criteria {
        boolean matches(@NonNull IAction action);
    }

    private interface Inverter {
        IAction invert(@NonNull IAction action);
    }

    private static final class SimpleInverter implements Inverter {
        private int index;

        private long value;

        SimpleInverter(int index, long value) {
            this.index = index;
            this.value = value;
        }

        @Override
        public final IAction invert(@NonNull IAction action) {
            if (action instanceof Action) {
                // Works on a copy, so the given action is left unchanged; the copy keeps its
                // entity and gets the new index and value.
                Action a = ((Action) action).copy();
                a.index = index;
                a.value = value;
                return a;
            }
            return null;
        }
    }

    private static final class ColorEffectInverter implements Inverter {
        @Override
        public final IAction invert(@NonNull IAction action) {
            if (action instanceof Action) {
                // Only the value changes, so the copy keeps index 11: the effect is decoded, its
                // duration rewritten, and the result re-encoded.
                ColorEffectValue reset = ColorEffectValue.fromValue(((Action) action).value);
                // A running effect is stopped; a stopped one is restarted (disco 2, others 30)
                reset.duration = (reset.duration > 0) ? 0 : (reset.type == ColorEffectValue.Type.DISCO) ? 2 : 30;
                Action a = ((Action) action.copy());
                a.value = reset.toValue();
                return a;
            }
            return null;
        }
    }
}
