/*
 * Models a set of member lights that is addressed as one unit. State is read through getState with
 * a fixed integer function index per feature, and every command is returned as a GroupAction with
 * updateMembers set to true. updateComponents rebuilds the exposed components after construction,
 * copying, adding devices and consuming an update. It keeps only the components whose indices some
 * member ZigbeeDevice reports, plus switch (3) and dim level (4) in every case. The inner
 * component classes read back through the group's getters, and ActionFactory forwards to the
 * switch and dimmer components; most getters fall back to warm-white defaults or zero when a state
 * is absent.
 */
package com.veltanix.smarthome.commons.models.devices.zigbee;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.GroupAction;
import com.veltanix.smarthome.commons.models.actions.HueSaturationValue;
import com.veltanix.smarthome.commons.models.actions.HueValue;
import com.veltanix.smarthome.commons.models.actions.LightnessValue;
import com.veltanix.smarthome.commons.models.actions.XyValue;
import com.veltanix.smarthome.commons.models.components.ColorControlComponent;
import com.veltanix.smarthome.commons.models.components.ColorEffects;
import com.veltanix.smarthome.commons.models.components.ColorEffectsImpl;
import com.veltanix.smarthome.commons.models.components.ColorPointer;
import com.veltanix.smarthome.commons.models.components.ColorTemperatureControlComponent;
import com.veltanix.smarthome.commons.models.components.DimmerComponent;
import com.veltanix.smarthome.commons.models.components.SwitchComponent;
import com.veltanix.smarthome.commons.models.components.ZigbeeComponent;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.RelationalOperator;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.DeviceType;
import com.veltanix.smarthome.commons.models.devices.IDimmer;
import com.veltanix.smarthome.commons.models.devices.ISwitch;
import com.veltanix.smarthome.commons.utils.color.ColorTemperature;
import com.veltanix.smarthome.commons.utils.color.Hsl;
import com.veltanix.smarthome.commons.utils.color.Hsv;
import com.veltanix.smarthome.commons.utils.color.Yxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A group of lights.
 */
public class ZigbeeLightGroup extends Group implements IDimmer {
    
    /**
     * Each component is created once per instance and never reassigned, so updateComponents only
     * decides which of them appear in the inherited components set.
     */
    private ZigbeeComponent zigbeeComponent = new ZigbeeComponentImpl();
    private SwitchComponent switchComponent = new GroupSwitchComponent();
    private DimmerComponent dimmerComponent = new DimmerComponentImpl();
    /**
     * ColorControlComponentImpl and ColorTemperatureControlComponentImpl are static nested
     * classes, so the group is passed in for them to read state and address actions.
     */
    private ColorControlComponent colorControlComponent = new ColorControlComponentImpl(this);
    private ColorTemperatureControlComponent colorTemperatureControlComponent = new ColorTemperatureControlComponentImpl(this);
    private ColorPointer colorPointer = new ColorPointerImpl();
    private ColorEffects colorEffects = new ColorEffectsImpl(this);
    
    /**
     * Field initializers have already created the components before this body runs, so
     * updateComponents can map them; if there are no members yet, only switch and dimmer are kept.
     */
    public ZigbeeLightGroup() {
        updateComponents();
    }

    /**
     * Copies the base state through the Group copy constructor, then derives a component set for
     * this new instance from the members the copy now holds, instead of taking the source's set.
     */
    private ZigbeeLightGroup(ZigbeeLightGroup copy) {
        super(copy);
        updateComponents();
    }

    @Override
    public final DeviceType getDeviceType() {
        return DeviceType.ZIGBEE_LIGHT_GROUP;
    }
    
    /**
     * Each membership change re-derives the components, because a new member can report function
     * indices the group did not expose before.
     */
    @Override
    public final void addDevice(Device device) {
        super.addDevice(device);
        updateComponents();
    }

    /**
     * Runs the same rebuild as addDevice, once the whole collection has been handed to Group.
     */
    @Override
    public final void addDevices(Collection<Device> devices) {
        super.addDevices(devices);
        updateComponents();
    }
    
    /**
     * Maps each function index to a component, with several indices sharing one (0 and 1 for
     * Zigbee, 5 to 8 for color control, 11 and 12 for effects), then drops the keys that no member
     * reports. The HashSet of the remaining values collapses shared components to one entry. For
     * example, members reporting {0, 5, 9} keep keys 0, 3, 4, 5 and 9 and yield five components:
     * Zigbee, switch, dimmer, color control and color temperature.
     */
    private void updateComponents() {
        Map map = new HashMap();
        
        // Zigbee
        map.put(0, zigbeeComponent);
        map.put(1, zigbeeComponent);
        
        // Switch
        map.put(3, switchComponent);
        
        // Dimmer
        map.put(4, dimmerComponent);
        
        // ColorControl
        map.put(5, colorControlComponent);
        map.put(6, colorControlComponent);
        map.put(7, colorControlComponent);
        map.put(8, colorControlComponent);
        
        // ColorTemperateControl
        map.put(9, colorTemperatureControlComponent);
        
        // ColorPointer
        map.put(10, colorPointer);
        
        // ColorEffects
        map.put(11, colorEffects);
        map.put(12, colorEffects);
        
        // Filter the components to only those the group might have
        Set<Integer> functions = getFunctions();
        // Switch and dim level are added regardless of members, so those two components exist even
        // in an empty group, matching isControllable, which returns true unconditionally.
        functions.add(3);
        functions.add(4);
        // Removing from the key-set view also removes the map entries, so only mapped indices
        // present in functions survive; reported indices with no mapping, such as 2, have no
        // effect.
        map.keySet().retainAll(functions);
        
        // Replaces the inherited set wholesale instead of modifying it, so a component whose last
        // supporting member is gone disappears.
        components = new HashSet<>(map.values());
    }
    
    private Set<Integer> getFunctions() {
        Set<Integer> functions = new HashSet<Integer>();
        // Unions the function indices of the members that findAll returns as ZigbeeDevice; the
        // member list is passed to findAll wrapped read-only.
        for (ZigbeeDevice device : com.veltanix.smarthome.commons.utils.Collections.findAll(Collections.unmodifiableList(devices), ZigbeeDevice.class)) {
            functions.addAll(device.getFunctions());
        }
        return functions;
    }
    
    /**
     * Compares from the constant's side, so a group with no switch state yet reads as off instead
     * of failing on null.
     */
    @Override
    public final boolean isOn() {
        // We expect the group functions to be 'switch' and 'dimlevel' and both implement the state field.
        return ZigbeeLight.VALUE_ON.equals(getState(3));
    }

    /**
     * A missing dim-level state counts as level 0.
     */
    @Override
    public final int getLevel() {
        Long level = getState(4);
        return level == null ? 0 : level.intValue();
    }
    
    /**
     * Both an absent value and an encoded 0 count as unset and give the warm-white xy color; any
     * other value is decoded by XyValue.
     */
    public final Yxy getColorYxy() {
        Long xyValue = getState(5);
        if (xyValue == null || xyValue == 0) return ZigbeeLight.COLOR_WARM_WHITE_YXY;
        return XyValue.fromValue(xyValue).color;
    }
    
    /**
     * Unlike the xy getter, a stored 0 is decoded normally; only a missing state falls back to the
     * warm-white hue.
     */
    public final float getHue() {
        float hue = ZigbeeLight.COLOR_WARM_WHITE_HSV.hue;
        
        Long value = getState(6);
        if (value != null) hue = HueValue.fromValue(value).hue;
        
        return hue;
    }
    
    /**
     * The value channel of the warm-white HSV color serves as the default lightness when state 7
     * is absent.
     */
    public final float getLightness() {
        float lightness = ZigbeeLight.COLOR_WARM_WHITE_HSV.value;
        
        Long value = getState(7);
        if (value != null) lightness = LightnessValue.fromValue(value).lightness;
        
        return lightness;
    }
    
    /**
     * Returns null instead of a default when no HSV state exists, so callers must check, as
     * getCurrentColorInArgb does.
     */
    public final Hsv getColorHsv() {
        Long value = getState(8);
        return value == null ? null : HueSaturationValue.fromValue(value).getColor();
    }
    
    public final ColorTemperature getColorTemperature() {
        // State 9 holds a mired value that fromMiredTemperature converts; without it, the
        // warm-white temperature constant is returned.
        Long miredTemperature = getState(9);
        ColorTemperature temperature;
        if (miredTemperature == null) {
            temperature = ZigbeeLight.WARM_WHITE_COLOR_TEMPERATURE;
        } else {
            temperature = ColorTemperature.fromMiredTemperature(miredTemperature);
        }
        return temperature;
    }
    
    /**
     * Returns the last set color of this group.
     * @param defaultColorPointer Value returned if no color pointer exists for this group yet.
     */
    public final Integer getColorPointer(Integer defaultColorPointer) {
        // ColorPointerImpl reads this stored value as a function index: 5 for xy, 6 or 7 for hue
        // and lightness, 8 for HSV and 9 for temperature.
        Long value = getState(10);
        return value == null ? defaultColorPointer : value.intValue();
    }
    
    @Override
    public final ISwitch.IActionFactory actions() {
        return actionFactory;
    }
    
    /**
     * The dimmer component and the action factory both report this as the maximum dim level.
     */
    @Override
    public final int getMaxLevel() {
        return 254;
    }
    
    @Override
    public final boolean isControllable() {
        // If this group has switch and dimlevel functions, it's going to be Controllable.
        return true;
    }
    
    /**
     * Applies the update through Group first, then re-derives the components from the members as
     * they stand afterwards.
     */
    @Override
    public final void consume(Entity update) {
        super.consume(update);
        updateComponents();
    }
    
    /**
     * Both conditions are built on index 0 with the online or offline value but override isTrue
     * with a constant, so evaluation never reads state: connected is always true and disconnected
     * is always false.
     */
    public final class ZigbeeComponentImpl implements ZigbeeComponent {
        
        @Override
        public final Condition isConnected() {
            return new Condition(ZigbeeLightGroup.this, 0, RelationalOperator.EQUAL, ZigbeeDevice.VALUE_ONLINE) {
                @Override
                public boolean isTrue() {
                    // A Light Link group doesn't have explicit 'online' or 'offline' states.
                    // Also, it's low level representation doesn't support feedback, so we can't tell
                    // whether a ZigbeeLightGroup is online or not. However, changing it's state only
                    // requires the group to exist, so we'll assume.
                    return true;
                }
            };
        }
        
        @Override
        public final Condition isDisconnected() {
            return new Condition(ZigbeeLightGroup.this, 0, RelationalOperator.EQUAL, ZigbeeDevice.VALUE_OFFLINE) {
                @Override
                public boolean isTrue() {
                    // A Light Link group doesn't have explicit 'online' or 'offline' states.
                    // Also, it's low level representation doesn't support feedback, so we can't tell
                    // whether a ZigbeeLightGroup is online or not. However, changing it's state only
                    // requires the group to exist, so we'll assume.
                    return false;
                }
            };
        }
    }
    
    /**
     * Switch commands and conditions all target index 3; the public group field exposes the owning
     * group to holders of this component.
     */
    public class GroupSwitchComponent implements SwitchComponent {
        public final ZigbeeLightGroup group = ZigbeeLightGroup.this;

        @Override
        public final Action turnOn() {
            return new GroupAction(ZigbeeLightGroup.this, 3, ZigbeeLight.VALUE_ON, true);
        }
        
        @Override
        public final Action turnOff() {
            return new GroupAction(ZigbeeLightGroup.this, 3, ZigbeeLight.VALUE_OFF, true);
        }
        
        @Override
        public final Condition isOn() {
            return new Condition(ZigbeeLightGroup.this, 3, RelationalOperator.EQUAL, ZigbeeLight.VALUE_ON);
        }

        @Override
        public final Condition isOff() {
            return new Condition(ZigbeeLightGroup.this, 3, RelationalOperator.EQUAL, ZigbeeLight.VALUE_OFF);
        }
    }
    
    private final class DimmerComponentImpl implements DimmerComponent {
        @Override
        public final Action dim(int value) {
            return new GroupAction(ZigbeeLightGroup.this, 4, value, true);
        }
        
        @Override
        public final int getMaxDimLevel() {
            return getMaxLevel();
        }
        
        @Override
        public final int getDimLevelInPercent() {
            // Adds 1 to the level, then scales by 100/255 in float: level 0 gives round(0.39) = 0,
            // level 127 gives round(128 × 0.392) = 50, and level 254 gives round(100.0) = 100.
            return Math.round((getLevel() + 1) * (100 / 255F));
        }
    }
    
    /**
     * This component works only through the entity passed in, and its setters fill the GroupAction
     * fields directly instead of using the four-argument constructor.
     */
    public static final class ColorControlComponentImpl implements ColorControlComponent {
        private ZigbeeLightGroup entity;
        
        public ColorControlComponentImpl(ZigbeeLightGroup entity) {
            this.entity = entity;
        }
        
        @Override
        public final Yxy getYxyColor() {
            return entity.getColorYxy();
        }
        
        @Override
        public final Action setColor(Yxy color) {
            GroupAction action = new GroupAction();
            action.entity = entity;
            action.index = 5;
            // Uses the XyValue encoding, the same encoding that getColorYxy decodes from index 5.
            action.value = new XyValue(color).toValue();
            action.updateMembers = true;
            return action;
        }
        
        @Override
        public final Hsv getHsvColor() {
            return entity.getColorHsv();
        }
        
        @Override
        public final Action setColor(Hsv color) {
            GroupAction action = new GroupAction();
            action.entity = entity;
            action.index = 8;
            action.value = new HueSaturationValue(color).toValue();
            action.updateMembers = true;
            return action;
        }
        
        @Override
        public final Action setColor(Hsv color, int transitionTimeMillis) {
            // Only hue and saturation are encoded here, so the color's value channel is not part
            // of this command, unlike the single-argument overload.
            HueSaturationValue hsv = new HueSaturationValue(color.hue, color.saturation);
            // The transition time is added at 0x10000 (bit 16) on top of the encoded hue/saturation
            // value. For example, a transition time of 200 adds 200 × 65536 = 13107200.
            long value = hsv.toValue() + (transitionTimeMillis * 0x10000);
            
            GroupAction action = new GroupAction();
            action.entity = entity;
            action.index = 8;
            action.value = value;
            action.updateMembers = true;
            return action;
        }
        
        @Override
        public final float getHue() {
            return entity.getHue();
        }
        
        @Override
        public final float getLightness() {
            return entity.getLightness();
        }
    }
    
    public static final class ColorTemperatureControlComponentImpl implements ColorTemperatureControlComponent {
        private ZigbeeLightGroup entity;
        
        public ColorTemperatureControlComponentImpl(ZigbeeLightGroup entity) {
            this.entity = entity;
        }
        
        @Override
        public final float getColorTemperature() {
            ColorTemperature temperature = entity.getColorTemperature();
            // Divides one million by the stored temperature's value, the reciprocal mired
            // conversion; a value of 4000 returns 250.
            return 1E06F / temperature.value;
        }
        
        @Override
        public final Action setColor(float mired) {
            GroupAction action = new GroupAction();
            action.entity = entity;
            action.index = 9;
            // The cast truncates toward zero, so 370.9 mired is sent as 370.
            action.value = (long) (mired);
            action.updateMembers = true;
            return action;
        }
    }
    
    private final class ColorPointerImpl implements ColorPointer {
        @Override
        public final boolean isXy() {
            // Each check passes -1 as the default, so when no pointer is stored, all three checks
            // are false.
            return 5 == getColorPointer(-1);
        }
        
        @Override
        public final boolean isTemperature() {
            return 9 == getColorPointer(-1);
        }
        
        @Override
        public final boolean isHsv() {
            return 8 == getColorPointer(-1);
        }
        
        @Override
        public final int getCurrentColorInArgb() {
            ZigbeeLightGroup entity = ZigbeeLightGroup.this;
            // This fixed ARGB value is returned when the pointer is missing or outside 5 to 9, or
            // when pointer 8 has no HSV state.
            int color = -2353;
            
            Integer colorPointer = entity.getColorPointer(null);
            
            if (colorPointer != null && colorPointer >= 5 && colorPointer <= 9) {
                switch (colorPointer) {
                    case 5:
                        color = entity.getColorYxy().toXyz().toRgb().toArgb();
                        break;
                    case 6:
                    case 7:
                        // Pointers 6 and 7 both build an HSL color from the stored hue and
                        // lightness, each with its own warm-white default.
                        Hsl hsl = new Hsl(entity.getHue(), entity.getLightness());
                        color = hsl.toRgb().toArgb();
                        break;
                    case 8:
                        Hsv hsv = entity.getColorHsv();
                        if (hsv != null) {
                            color = hsv.toRgb().toArgb();
                        }
                        break;
                    case 9:
                        ColorTemperature temperature = entity.getColorTemperature();
                        color = temperature.toArgb();
                        break;
                }
            }
            
            return color;
        }
    }
    
    /**
     * Forwards to the switch and dimmer component fields, so the actions from actions() are the
     * same ones those components build.
     */
    public final class ActionFactory implements IDimmer.IActionFactory, DimmerComponent {
        @Override
        public final Action turnOn() {
            return switchComponent.turnOn();
        }
        
        @Override
        public final Action turnOff() {
            return switchComponent.turnOff();
        }
        
        @Override
        public final Action dim(int value) {
            return dimmerComponent.dim(value);
        }
        
        @Override
        public final int getMaxDimLevel() {
            return dimmerComponent.getMaxDimLevel();
        }

        @Override
        public final int getDimLevelInPercent() {
            return dimmerComponent.getDimLevelInPercent();
        }
    }
    
    /**
     * A new factory is created for each group, including copies made through the copy constructor,
     * and actions() returns this instance.
     */
    public ActionFactory actionFactory = new ActionFactory();

    @Override
    public final Group copy() {
        return duplicate();
    }
    
    /**
     * The copy constructor gives the clone its own components, and info goes into a new ArrayList,
     * so list changes on the clone leave the source's list alone while the elements are shared.
     */
    private ZigbeeLightGroup duplicate() {
        ZigbeeLightGroup clone = new ZigbeeLightGroup(this);
        clone.setInfo(new ArrayList<>(info));
        return clone;
    }
}
