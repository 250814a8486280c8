/*
 * Turns a ConditionType into a ConditionFactory that builds one rule Condition from an Entity, and
 * createConditions applies that factory to a whole collection of entities. Most factories fetch a
 * component from the entity with entity.get, ask it for the matching Condition, and return null
 * when the entity lacks the component; a few decide by the entity's class instead. TRIGGER_ types
 * also set the Condition's trigger flag, while CONDITION_ types return the component's Condition
 * untouched. createConditions drops null results, so only entities that support the requested type
 * contribute.
 */
package com.veltanix.smarthome.ics2000.features.rule;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.components.ArmDisarmComponent;
import com.veltanix.smarthome.commons.models.components.BatterySensorSimple;
import com.veltanix.smarthome.commons.models.components.IConnectionComponent;
import com.veltanix.smarthome.commons.models.components.IContactSensorComponent;
import com.veltanix.smarthome.commons.models.components.IDuskSensorComponent;
import com.veltanix.smarthome.commons.models.components.IMotionSensorComponent;
import com.veltanix.smarthome.commons.models.components.PanicButton;
import com.veltanix.smarthome.commons.models.components.SmokeSensor;
import com.veltanix.smarthome.commons.models.components.SwitchComponent;
import com.veltanix.smarthome.commons.models.components.TamperSwitch;
import com.veltanix.smarthome.commons.models.components.Transmitter;
import com.veltanix.smarthome.commons.models.components.WaterSensor;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.models.devices.ISecurityDevice;
import com.veltanix.smarthome.commons.models.devices._433.Doorbell;
import com.veltanix.smarthome.commons.models.devices.security.SecurityState;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Has no fields and only static methods; each getFactory call creates a new anonymous factory
 * object, so nothing is shared between calls.
 */
public final class Conditions {

    /**
     * No case throws for a null or unlisted type; such callers get a factory whose results are all
     * null. Factories that call entity.get before any check need a non-null entity. The null and
     * default factories, and those that start with an instanceof test, return null for a null
     * entity instead.
     */
    public static ConditionFactory getFactory(ConditionType conditionType) {
        // A null type is handled before the switch because switching on a null enum throws
        // NullPointerException. The factory returned here ignores its entity, so createConditions
        // with a null type returns an empty list.
        if (conditionType == null) {
            return new ConditionFactory() {
                @Override
                public Condition createCondition(Entity entity) {
                    return null;
                }
            };
        }
        // Each TRIGGER_ case sets condition.trigger = true on the object the component returned.
        // The CONDITION_ cases further down make the same component calls and return the object as
        // is. For example, TRIGGER_LIGHT_ON and CONDITION_LIGHT_ON both end in
        // SwitchComponent.isOn and differ only by that flag.
        switch (conditionType) {
            case TRIGGER_CONTACT_CLOSED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        // The component is looked up by class; an entity without an
                        // IContactSensorComponent cannot report contact state, so null is returned
                        // and createConditions skips it.
                        IContactSensorComponent module = entity.get(IContactSensorComponent.class);
                        if (null == module)
                            return null;
                        // The flag is written on the returned object itself, so isClosed must
                        // return a non-null Condition or the next line throws
                        // NullPointerException; the same holds for every TRIGGER_ case that sets
                        // the flag.
                        final Condition condition = module.isClosed();
                        condition.trigger = true;
                        return condition;
                    }
                };
            // Same lookup as the closed trigger, but it asks the contact component for isOpen.
            case TRIGGER_CONTACT_OPEN:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        IContactSensorComponent module = entity.get(IContactSensorComponent.class);
                        if (null == module)
                            return null;
                        final Condition condition = module.isOpen();
                        condition.trigger = true;
                        return condition;
                    }
                };
            // This case checks the entity's class first: only a Doorbell qualifies, even if
            // another entity also carries a Transmitter component.
            case TRIGGER_DOORBELL_PRESSED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        if (entity instanceof Doorbell) {
                            Transmitter module = entity.get(Transmitter.class);
                            if (null == module)
                                return null;
                            // The Doorbell's Transmitter supplies the pressed Condition; a
                            // Doorbell whose get returns no Transmitter still yields null.
                            final Condition condition = module.isPressed();
                            condition.trigger = true;
                            return condition;
                        }
                        return null;
                    }
                };
            // Only the SwitchComponent is checked, not the entity's class, so any entity carrying
            // that component qualifies for the light triggers.
            case TRIGGER_LIGHT_ON:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        SwitchComponent module = entity.get(SwitchComponent.class);
                        if (null == module)
                            return null;
                        final Condition condition = module.isOn();
                        condition.trigger = true;
                        return condition;
                    }
                };
            case TRIGGER_LIGHT_OFF:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        SwitchComponent module = entity.get(SwitchComponent.class);
                        if (null == module)
                            return null;
                        final Condition condition = module.isOff();
                        condition.trigger = true;
                        return condition;
                    }
                };
            // Online and offline triggers both read IConnectionComponent, through isConnected and
            // isDisconnected respectively.
            case TRIGGER_DEVICE_COMES_ONLINE:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        IConnectionComponent module = entity.get(IConnectionComponent.class);
                        if (null == module)
                            return null;
                        final Condition condition = module.isConnected();
                        condition.trigger = true;
                        return condition;
                    }
                };
            case TRIGGER_DEVICE_GOES_OFFLINE:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        IConnectionComponent module = entity.get(IConnectionComponent.class);
                        if (null == module)
                            return null;
                        final Condition condition = module.isDisconnected();
                        condition.trigger = true;
                        return condition;
                    }
                };
            // The "not detected" variant below calls the component's isMotionNotDetected; it is
            // not built by negating the detected Condition.
            case TRIGGER_MOTION_DETECTED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        IMotionSensorComponent module = entity.get(IMotionSensorComponent.class);
                        if (null == module)
                            return null;
                        final Condition condition = module.isMotionDetected();
                        condition.trigger = true;
                        return condition;
                    }
                };
            case TRIGGER_MOTION_NOT_DETECTED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        IMotionSensorComponent module = entity.get(IMotionSensorComponent.class);
                        if (null == module)
                            return null;
                        final Condition condition = module.isMotionNotDetected();
                        condition.trigger = true;
                        return condition;
                    }
                };
            // These system arm triggers read the ArmDisarmComponent, whereas TRIGGER_DEVICE_ARMED
            // further down requires the entity itself to be an ISecurityDevice.
            case TRIGGER_SECURITY_SYSTEM_ARMED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        ArmDisarmComponent module = entity.get(ArmDisarmComponent.class);
                        if (null == module)
                            return null;
                        final Condition condition = module.isArmed();
                        condition.trigger = true;
                        return condition;
                    }
                };
            case TRIGGER_SECURITY_SYSTEM_DISARMED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        ArmDisarmComponent module = entity.get(ArmDisarmComponent.class);
                        if (null == module)
                            return null;
                        final Condition condition = module.isDisarmed();
                        condition.trigger = true;
                        return condition;
                    }
                };
            // Water and smoke triggers look up the concrete classes WaterSensor and SmokeSensor,
            // not an interface, and each pairs a detected call with its own not-detected call.
            case TRIGGER_WATER_DETECTED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        WaterSensor module = entity.get(WaterSensor.class);
                        if (null == module)
                            return null;
                        final Condition condition = module.isWaterDetected();
                        condition.trigger = true;
                        return condition;
                    }
                };
            case TRIGGER_WATER_NOT_DETECTED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        WaterSensor module = entity.get(WaterSensor.class);
                        if (null == module)
                            return null;
                        final Condition condition = module.isWaterNotDetected();
                        condition.trigger = true;
                        return condition;
                    }
                };
            case TRIGGER_SMOKE_DETECTED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        SmokeSensor module = entity.get(SmokeSensor.class);
                        if (null == module)
                            return null;
                        final Condition condition = module.isSmokeDetected();
                        condition.trigger = true;
                        return condition;
                    }
                };
            case TRIGGER_SMOKE_NOT_DETECTED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        SmokeSensor module = entity.get(SmokeSensor.class);
                        if (null == module)
                            return null;
                        final Condition condition = module.isSmokeNotDetected();
                        condition.trigger = true;
                        return condition;
                    }
                };
            // Sunrise maps to isDawn on the IDuskSensorComponent, and sunset (next case) maps to
            // isDusk.
            case TRIGGER_SUNRISE_DETECTED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        IDuskSensorComponent module = entity.get(IDuskSensorComponent.class);
                        if (null == module)
                            return null;
                        final Condition condition = module.isDawn();
                        condition.trigger = true;
                        return condition;
                    }
                };
            case TRIGGER_SUNSET_DETECTED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        IDuskSensorComponent module = entity.get(IDuskSensorComponent.class);
                        if (null == module)
                            return null;
                        final Condition condition = module.isDusk();
                        condition.trigger = true;
                        return condition;
                    }
                };
            // Only a SecurityModule entity qualifies. No component is looked up; the module's
            // conditionFactory field builds a state Condition for SecurityState.ALARM_ACTIVATED.
            case TRIGGER_SECURITY_SYSTEM_ACTIVATED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        if (entity instanceof SecurityModule) {
                            final Condition condition = ((SecurityModule) entity).conditionFactory.isState(SecurityState.ALARM_ACTIVATED);
                            condition.trigger = true;
                            return condition;
                        }
                        return null;
                    }
                };
            // The entity must implement ISecurityDevice and supply the Condition through its own
            // isArmedCondition (isDisarmedCondition in the next case). An entity that only carries
            // an ArmDisarmComponent yields null here but qualifies for CONDITION_DEVICE_ARMED.
            case TRIGGER_DEVICE_ARMED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        if (entity instanceof ISecurityDevice) {
                            final Condition condition = ((ISecurityDevice) entity).isArmedCondition();
                            condition.trigger = true;
                            return condition;
                        }
                        return null;
                    }
                };
            case TRIGGER_DEVICE_DISARMED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        if (entity instanceof ISecurityDevice) {
                            final Condition condition = ((ISecurityDevice) entity).isDisarmedCondition();
                            condition.trigger = true;
                            return condition;
                        }
                        return null;
                    }
                };
            // Tamper and panic triggers read the TamperSwitch and PanicButton components, with
            // isTampered and isPanicking as their Conditions.
            case TRIGGER_DEVICE_TAMPERED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        TamperSwitch tamperSwitch = entity.get(TamperSwitch.class);
                        if (tamperSwitch == null) {
                            return null;
                        }
                        Condition condition = tamperSwitch.isTampered();
                        condition.trigger = true;
                        return condition;
                    }
                };
            case TRIGGER_DEVICE_PANICKED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        PanicButton panicButton = entity.get(PanicButton.class);
                        if (panicButton == null) {
                            return null;
                        }
                        Condition condition = panicButton.isPanicking();
                        condition.trigger = true;
                        return condition;
                    }
                };

            // The two battery triggers are the only TRIGGER_ cases that leave condition.trigger
            // alone. They return the Condition from becomesBatteryLow or becomesBatteryOk exactly
            // as the component built it.
            case TRIGGER_DEVICE_BATTERY_LOW:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        BatterySensorSimple battery = entity.get(BatterySensorSimple.class);
                        if (battery == null) {
                            return null;
                        }
                        return battery.becomesBatteryLow();
                    }
                };

            // Mirrors the low-battery trigger, calling becomesBatteryOk instead.
            case TRIGGER_DEVICE_BATTERY_OK:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        BatterySensorSimple battery = entity.get(BatterySensorSimple.class);
                        if (battery == null) {
                            return null;
                        }
                        return battery.becomesBatteryOk();
                    }
                };
            // From here on the CONDITION_ cases describe a state and return the component's
            // Condition without setting the trigger flag.
            case CONDITION_LIGHT_ON:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        SwitchComponent module = entity.get(SwitchComponent.class);
                        if (null == module)
                            return null;
                        return module.isOn();
                    }
                };
            case CONDITION_LIGHT_OFF:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        SwitchComponent module = entity.get(SwitchComponent.class);
                        if (null == module)
                            return null;
                        return module.isOff();
                    }
                };
            // Connection state checks use the same IConnectionComponent calls as the online and
            // offline triggers above.
            case CONDITION_DEVICE_CONNECTED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        IConnectionComponent module = entity.get(IConnectionComponent.class);
                        if (null == module)
                            return null;
                        return module.isConnected();
                    }
                };
            case CONDITION_DEVICE_DISCONNECTED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        IConnectionComponent module = entity.get(IConnectionComponent.class);
                        if (null == module)
                            return null;
                        return module.isDisconnected();
                    }
                };
            // Motion state checks reuse isMotionDetected and isMotionNotDetected, the same calls
            // as the motion triggers.
            case CONDITION_MOTION_DETECTED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        IMotionSensorComponent module = entity.get(IMotionSensorComponent.class);
                        if (null == module)
                            return null;
                        return module.isMotionDetected();
                    }
                };
            case CONDITION_MOTION_NOT_DETECTED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        IMotionSensorComponent module = entity.get(IMotionSensorComponent.class);
                        if (null == module)
                            return null;
                        return module.isMotionNotDetected();
                    }
                };
            // Contact state checks reuse isOpen and isClosed; case order here does not matter
            // because each case returns.
            case CONDITION_CONTACT_OPEN:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        IContactSensorComponent module = entity.get(IContactSensorComponent.class);
                        if (null == module)
                            return null;
                        return module.isOpen();
                    }
                };
            case CONDITION_CONTACT_CLOSED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        IContactSensorComponent module = entity.get(IContactSensorComponent.class);
                        if (null == module)
                            return null;
                        return module.isClosed();
                    }
                };
            // Dusk and dawn conditions call isDusk and isDawn, the same calls the sunset and
            // sunrise triggers use.
            case CONDITION_DUSK_DETECTED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        IDuskSensorComponent module = entity.get(IDuskSensorComponent.class);
                        if (null == module)
                            return null;
                        return module.isDusk();
                    }
                };
            case CONDITION_DAWN_DETECTED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        IDuskSensorComponent module = entity.get(IDuskSensorComponent.class);
                        if (null == module)
                            return null;
                        return module.isDawn();
                    }
                };
            // Unlike TRIGGER_DEVICE_ARMED, which needs an ISecurityDevice, these conditions read
            // the ArmDisarmComponent. The trigger form and the condition form can therefore accept
            // different sets of entities.
            case CONDITION_DEVICE_ARMED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        ArmDisarmComponent module = entity.get(ArmDisarmComponent.class);
                        if (null == module)
                            return null;
                        return module.isArmed();
                    }
                };
            case CONDITION_DEVICE_DISARMED:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        ArmDisarmComponent module = entity.get(ArmDisarmComponent.class);
                        if (null == module)
                            return null;
                        return module.isDisarmed();
                    }
                };

            // Battery state conditions call isBatteryLow and isBatteryOk, while the battery
            // triggers above call becomesBatteryLow and becomesBatteryOk.
            case CONDITION_DEVICE_BATTERY_LOW:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        BatterySensorSimple battery = entity.get(BatterySensorSimple.class);
                        if (null == battery)
                            return null;
                        return battery.isBatteryLow();
                    }
                };
            case CONDITION_DEVICE_BATTERY_OK:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        BatterySensorSimple battery = entity.get(BatterySensorSimple.class);
                        if (null == battery)
                            return null;
                        return battery.isBatteryOk();
                    }
                };
            // Any ConditionType without its own case, for example one added to the enum later,
            // gets a factory that always returns null, the same result as a null type.
            default:
                return new ConditionFactory() {
                    @Override
                    public Condition createCondition(Entity entity) {
                        return null;
                    }
                };
        }
    }

    /**
     * Returns a new ArrayList in the collection's iteration order holding only non-null results.
     * Example: for TRIGGER_LIGHT_ON with entities [lamp with SwitchComponent, sensor without one,
     * second lamp], the factory yields [c1, null, c2] and the method returns [c1, c2]. An empty
     * collection gives an empty list, and a null collection throws in the loop.
     */
    public static List<ICondition> createConditions(ConditionType conditionType, Collection<Entity> entities) {
        // The factory is fetched once and reused, so every entity is checked against the same
        // type.
        final ConditionFactory factory = Conditions.getFactory(conditionType);
        final List<ICondition> conditions = new ArrayList<>();
        // Duplicates are not removed: an entity that appears twice in the collection contributes
        // two entries.
        for (Entity e : entities) {
            Condition c = factory.createCondition(e);
            // A null result means the entity lacks what the type needs, or the type is null or
            // unlisted, so nothing is added.
            if (c != null) {
                conditions.add(c);
            }
        }
        return conditions;
    }
}
