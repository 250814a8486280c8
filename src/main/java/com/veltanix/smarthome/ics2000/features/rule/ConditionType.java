/*
 * Classifies smart-home rule triggers and conditions into a fixed set of kinds, each carrying an
 * Android string resource id for its display label. One `of` overload looks at an entity's
 * components and picks a default trigger for the first sensor family it finds. The other builds an
 * ordered table of matchers on each call, tests a condition against each matcher in turn and
 * returns the type paired with the first one that accepts it. Both overloads return null when
 * nothing fits, and the only state they share is the per-constant `label` field.
 */
package com.veltanix.smarthome.ics2000.features.rule;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.components.ArmDisarmComponent;
import com.veltanix.smarthome.commons.models.components.BatterySensorSimple;
import com.veltanix.smarthome.commons.models.components.IContactSensorComponent;
import com.veltanix.smarthome.commons.models.components.IDuskSensorComponent;
import com.veltanix.smarthome.commons.models.components.IMotionSensorComponent;
import com.veltanix.smarthome.commons.models.components.PanicButton;
import com.veltanix.smarthome.commons.models.components.SmokeSensor;
import com.veltanix.smarthome.commons.models.components.SwitchComponent;
import com.veltanix.smarthome.commons.models.components.TamperSwitch;
import com.veltanix.smarthome.commons.models.components.Transmitter;
import com.veltanix.smarthome.commons.models.components.WaterSensor;
import com.veltanix.smarthome.commons.models.components.ZigbeeComponent;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.models.conditions.RelationalOperator;
import com.veltanix.smarthome.commons.models.devices.IRemoteControl;
import com.veltanix.smarthome.commons.models.devices._433.ContactSensor;
import com.veltanix.smarthome.commons.models.devices._433.Doorbell;
import com.veltanix.smarthome.commons.models.devices._433.DuskSensor;
import com.veltanix.smarthome.commons.models.devices._433.MotionSensor;
import com.veltanix.smarthome.commons.models.devices._433.RemoteControl;
import com.veltanix.smarthome.commons.models.devices._433.Switch;
import com.veltanix.smarthome.commons.models.devices._433.WallSwitch;
import com.veltanix.smarthome.commons.models.devices.security.SecurityDevice;
import com.veltanix.smarthome.commons.models.devices.security.SecurityState;
import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeDevice;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLeakageSensor;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLight;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeSensor;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeSmokeSensor;
import com.veltanix.smarthome.commons.utils.ConditionFunctionMatcher;
import com.veltanix.smarthome.commons.utils.Matcher;
import com.veltanix.smarthome.commons.utils.Matchers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Constants whose names start with TRIGGER_ are declared first, and those starting with CONDITION_
 * come after them. Many labels are reused across constants, so a label alone cannot tell two
 * constants apart: TRIGGER_SECURITY_SYSTEM_ARMED, TRIGGER_DEVICE_ARMED and CONDITION_DEVICE_ARMED
 * all show R.string.is_armed.
 */
public enum ConditionType {

    /**
     * This group holds device-driven triggers. Each one is a change reported by a light, a sensor,
     * a button or the security system, and its label is the text shown for it.
     */
    TRIGGER_LIGHT_ON(R.string.light_turned_on),
    TRIGGER_LIGHT_OFF(R.string.light_turned_off),
    TRIGGER_SECURITY_SYSTEM_ARMED(R.string.is_armed),
    TRIGGER_SECURITY_SYSTEM_DISARMED(R.string.is_disarmed),
    TRIGGER_MOTION_DETECTED(R.string.motion_detected),
    TRIGGER_MOTION_NOT_DETECTED(R.string.motion_no_longer_detected),
    TRIGGER_CONTACT_OPEN(R.string.door_window_opened),
    TRIGGER_CONTACT_CLOSED(R.string.door_window_closed),
    TRIGGER_SUNSET_DETECTED(R.string.sunset_detected),
    TRIGGER_SUNRISE_DETECTED(R.string.sunrise_detected),
    TRIGGER_SMOKE_DETECTED(R.string.smoke_detected),
    TRIGGER_SMOKE_NOT_DETECTED(R.string.smoke_no_longer_detected),
    TRIGGER_WATER_DETECTED(R.string.water_detected),
    TRIGGER_WATER_NOT_DETECTED(R.string.water_no_longer_detected),
    /**
     * The "changed" triggers for temperature, humidity, air pressure, wind speed and wind
     * direction carry no threshold of their own. The constants with a comparison built into the
     * name follow in the next group.
     */
    TRIGGER_TEMPERATURE_CHANGED(R.string.temperature_changes),
    TRIGGER_HUMIDITY_CHANGED(R.string.humidity),
    TRIGGER_AIR_PRESSURE_CHANGED(R.string.air_pressure),
    TRIGGER_WIND_SPEED_CHANGED(R.string.wind_speed),
    TRIGGER_WIND_DIRECTION_CHANGED(R.string.wind_direction),
    TRIGGER_DOORBELL_PRESSED(R.string.doorbell_pressed),
    TRIGGER_REMOTE_CONTROL_PRESSED(R.string.remote_control_pressed),
    TRIGGER_WALL_SWITCH_PRESSED(R.string.wall_switch_pressed),
    TRIGGER_SECURITY_SYSTEM_ACTIVATED(R.string.alarm_is_being_activated),

    /**
     * These triggers come in greater/smaller pairs. The direction is encoded in the constant
     * itself, so one kind covers both the quantity and the comparison.
     */
    TRIGGER_TEMPERATURE_BECAME_GREATER_THAN(R.string.temperature_became_greater),
    TRIGGER_TEMPERATURE_BECAME_SMALLER_THAN(R.string.temperature_became_smaller),
    TRIGGER_HUMIDITY_BECAME_GREATER_THAN(R.string.humidity_became_greater),
    TRIGGER_HUMIDITY_BECAME_SMALLER_THAN(R.string.humidity_became_smaller),
    TRIGGER_DEVICE_BATTERY_IS_HIGHER(R.string.battery_is_greater),
    TRIGGER_DEVICE_BATTERY_IS_LOWER(R.string.battery_is_smaller),

    /**
     * These triggers are based on location, time, weather and metering.
     * TRIGGER_TEMPERATURE_CHANGED_WEB_SOURCE shares R.string.temperature_changes with
     * TRIGGER_TEMPERATURE_CHANGED, so only the constant distinguishes the two sources.
     */
    TRIGGER_ENTERED_AREA(R.string.entered_an_area),
    TRIGGER_EXITED_AREA(R.string.exited_an_area),
    TRIGGER_TIMER(R.string.fixed_time),
    TRIGGER_SUNRISE(R.string.sunrise),
    TRIGGER_SUNSET(R.string.sunset),
    TRIGGER_TEMPERATURE_CHANGED_WEB_SOURCE(R.string.temperature_changes),
    TRIGGER_STARTS_RAINING(R.string.starts_raining),
    TRIGGER_STOPS_RAINING(R.string.stops_raining),
    TRIGGER_STARTS_SHINING(R.string.sun_starts_shining),
    TRIGGER_STOPS_SHINING(R.string.sun_stops_shining),
    TRIGGER_AMOUNT_OF_PRECIPITATION_CHANGED(R.string.amount_of_precipitation),
    TRIGGER_RAIN_PREDICTION_CHANGED(R.string.rain_percentage),
    TRIGGER_SUN_PREDICTION_CHANGED(R.string.sun_percentage),
    TRIGGER_WIND_CHANGED(R.string.wind),
    TRIGGER_ELECTRICITY_CONSUMPTION_CHANGED(R.string.power_consumed),
    TRIGGER_ELECTRICITY_PRODUCTION_CHANGED(R.string.power_produced),
    TRIGGER_GAS_CONSUMPTION_CHANGED(R.string.gas_consumption),
    TRIGGER_WATER_CONSUMPTION_CHANGED(R.string.water_consumed),

    /**
     * These triggers cover security state and per-device events. TRIGGER_DEVICE_COMES_ONLINE and
     * TRIGGER_DEVICE_GOES_OFFLINE use light_* labels even though the matcher table below maps them
     * from ZigbeeDevice entries.
     */
    TRIGGER_SECURITY_STATE_CHANGED(R.string.security_status),
    TRIGGER_DEVICE_ARMED(R.string.is_armed),
    TRIGGER_DEVICE_DISARMED(R.string.is_disarmed),
    TRIGGER_DEVICE_ACTIVATED(R.string.is_activated),
    TRIGGER_DEVICE_DEACTIVATED(R.string.is_deactivated),
    TRIGGER_DEVICE_TAMPERED(R.string.is_tampered_with),
    TRIGGER_DEVICE_BATTERY_LOW(R.string.is_battery_low),
    TRIGGER_DEVICE_BATTERY_OK(R.string.is_battery_ok),
    TRIGGER_DEVICE_COMES_ONLINE(R.string.light_comes_online),
    TRIGGER_DEVICE_GOES_OFFLINE(R.string.light_goes_offline),
    TRIGGER_DEVICE_PANICKED(R.string.is_panic_pressed),
    TRIGGER_DEVICE_CHANGED(R.string.device_changed),
    TRIGGER_PULSE_RECEIVED(R.string.pulse_is_received),
    TRIGGER_LEVEL_CHANGED(R.string.level_is_changed),
    TRIGGER_ETHERNET_PACKET_RECEIVED(R.string.ethernet_packet_is_received),

    //---- conditions
    CONDITION_LIGHT_ON(R.string.light_is_on),
    /**
     * The condition constants mirror the trigger list mostly one for one, with "is" labels in
     * place of "turned"/"detected" labels. Some triggers have no condition counterpart, such as
     * doorbell, remote control and wall switch presses.
     */
    CONDITION_LIGHT_OFF(R.string.light_is_off),
    CONDITION_MOTION_DETECTED(R.string.motion_is_detected),
    CONDITION_MOTION_NOT_DETECTED(R.string.motion_is_not_detected),
    CONDITION_CONTACT_OPEN(R.string.door_window_is_open),
    CONDITION_CONTACT_CLOSED(R.string.door_window_is_closed),
    /**
     * Neither overload of `of` in this enum returns CONDITION_DAWN_DETECTED or
     * CONDITION_DUSK_DETECTED, so these kinds can only be reached by referring to the constants
     * directly.
     */
    CONDITION_DAWN_DETECTED(R.string.dawn),
    CONDITION_DUSK_DETECTED(R.string.dusk),
    CONDITION_SMOKE_DETECTED(R.string.smoke_detected),
    CONDITION_WATER_DETECTED(R.string.water_detected),
    CONDITION_TEMPERATURE_CHANGED(R.string.temperature),
    CONDITION_HUMIDITY_CHANGED(R.string.humidity),
    CONDITION_AIR_PRESSURE_CHANGED(R.string.air_pressure),
    CONDITION_WIND_SPEED_CHANGED(R.string.wind_speed),
    CONDITION_WIND_DIRECTION_CHANGED(R.string.wind_direction),

    /**
     * These are the condition counterparts of the greater/smaller trigger pairs. The battery pair
     * reuses the same battery_is_greater/smaller labels as the triggers.
     */
    CONDITION_TEMPERATURE_IS_GREATER_THAN(R.string.temperature_is_greater),
    CONDITION_TEMPERATURE_IS_SMALLER_THAN(R.string.temperature_is_smaller),
    CONDITION_HUMIDITY_IS_GREATER_THAN(R.string.humidity_is_greater),
    CONDITION_HUMIDITY_IS_SMALLER_THAN(R.string.humidity_is_smaller),
    CONDITION_DEVICE_BATTERY_IS_HIGHER(R.string.battery_is_greater),
    CONDITION_DEVICE_BATTERY_IS_LOWER(R.string.battery_is_smaller),

    /**
     * This group covers place, time span, daylight, web weather and metering conditions. Of these,
     * only CONDITION_DURING_DAYTIME, CONDITION_DURING_NIGHTTIME and CONDITION_WITHIN_TIME_SPAN are
     * produced by the matcher table below.
     */
    CONDITION_INSIDE_AREA(R.string.inside_an_area),
    CONDITION_OUTSIDE_AREA(R.string.outside_an_area),
    CONDITION_WITHIN_TIME_SPAN(R.string.within_timespan),
    CONDITION_OUTSIDE_TIME_SPAN(R.string.outside_timespan),
    CONDITION_DURING_DAYTIME(R.string.its_light),
    CONDITION_DURING_NIGHTTIME(R.string.its_dark),
    CONDITION_TEMPERATURE_CHANGED_WEB_SOURCE(R.string.temperature),
    CONDITION_IS_RAINING(R.string.is_raining),
    CONDITION_IS_NOT_RAINING(R.string.is_not_raining),
    CONDITION_IS_SHINING(R.string.sun_is_shining),
    CONDITION_IS_NOT_SHINING(R.string.sun_is_not_shining),
    CONDITION_AMOUNT_OF_PRECIPITATION_CHANGED(R.string.amount_of_precipitation),
    CONDITION_RAIN_PREDICTION_CHANGED(R.string.rain_percentage),
    CONDITION_SUN_PREDICTION_CHANGED(R.string.sun_percentage),
    CONDITION_WIND_CHANGED(R.string.wind),
    CONDITION_ELECTRICITY_CONSUMPTION_CHANGED(R.string.power_consumed),
    CONDITION_ELECTRICITY_PRODUCTION_CHANGED(R.string.power_produced),
    CONDITION_GAS_CONSUMPTION_CHANGED(R.string.gas_consumption),
    CONDITION_WATER_CONSUMPTION_CHANGED(R.string.water_consumed),

    /**
     * These are the security and device-state conditions. CONDITION_DEVICE_ARMED and
     * CONDITION_DEVICE_DISARMED are returned both for the security module and for single security
     * devices, because no separate security-system condition constant exists.
     */
    CONDITION_SECURITY_STATE_CHANGED(R.string.security_status),
    CONDITION_DEVICE_ARMED(R.string.is_armed),
    CONDITION_DEVICE_DISARMED(R.string.is_disarmed),
    CONDITION_DEVICE_ACTIVATED(R.string.is_activated),
    CONDITION_DEVICE_DEACTIVATED(R.string.is_deactivated),
    CONDITION_DEVICE_TAMPERED(R.string.is_tampered_with),
    CONDITION_DEVICE_BATTERY_LOW(R.string.is_battery_low),
    CONDITION_DEVICE_BATTERY_OK(R.string.is_battery_ok),
    CONDITION_DEVICE_CONNECTED(R.string.device_is_connected),
    CONDITION_DEVICE_DISCONNECTED(R.string.is_disconnected),
    CONDITION_DEVICE_PANICKED(R.string.is_panic_pressed),
    CONDITION_DEVICE_CHANGED(R.string.device_changed),
    CONDITION_PULSE_RECEIVED(R.string.pulse_is_received),
    CONDITION_LEVEL_CHANGED(R.string.level_is_changed),
    /**
     * values() and ordinal() follow this declaration order, so inserting a constant shifts the
     * ordinal of every constant after it.
     */
    CONDITION_ETHERNET_PACKET_RECEIVED(R.string.ethernet_packet_is_received);

    /**
     * This holds a string resource id. The field is public and not final, so assigning it changes
     * the label for every user of that constant.
     */
    public int label;

    /**
     * Enum constructors are implicitly private, so each label's first value comes only from the
     * argument in the constant list above.
     */
    ConditionType(int label) {
        this.label = label;
    }

    /**
     * This overload tests the entity's components in a fixed order and returns on the first hit,
     * so an entity carrying several sensor components gets the earliest one. For example, an
     * entity with both WaterSensor and SmokeSensor yields TRIGGER_WATER_DETECTED. A null entity
     * throws NullPointerException at the first `has` call.
     */
    public static ConditionType of(final Entity entity) {
        if (entity.has(IMotionSensorComponent.class)) {
            return TRIGGER_MOTION_DETECTED;
        }
        if (entity.has(IContactSensorComponent.class)) {
            return TRIGGER_CONTACT_OPEN;
        }
        if (entity.has(WaterSensor.class)) {
            return TRIGGER_WATER_DETECTED;
        }
        if (entity.has(SmokeSensor.class)) {
            return TRIGGER_SMOKE_DETECTED;
        }
        // Any entity with a Transmitter component maps to the doorbell trigger, but only after the
        // four sensor checks above have all failed.
        if (entity.has(Transmitter.class)) {
            return TRIGGER_DOORBELL_PRESSED;
        }

        // Entities with none of the five components, such as a plain switch, get null, so callers
        // must handle a missing default.
        return null;
    }

    // The first matcher in insertion order that accepts the condition decides its type
    public static ConditionType of(final ICondition condition) {
        // The table is rebuilt on every call, so nothing is cached or shared between calls.
        // LinkedHashMap keeps insertion order, and that order is the priority order for the loop
        // below. If Matcher defines equals so that two keys compare equal, a later put would
        // replace the earlier value but keep the earlier position.
        final Map<Matcher,ConditionType> map = new LinkedHashMap<>();
        // Time-based matchers come first, so a condition accepted by one of these never reaches
        // the device entries.
        map.put(Matchers.sunrise(), TRIGGER_SUNRISE);
        map.put(Matchers.sunset(), TRIGGER_SUNSET);
        map.put(Matchers.timer(), TRIGGER_TIMER);
        map.put(Matchers.daytime(), CONDITION_DURING_DAYTIME);
        map.put(Matchers.nighttime(), CONDITION_DURING_NIGHTTIME);
        map.put(Matchers.withinTimeSpan(), CONDITION_WITHIN_TIME_SPAN);
        // Each 433 motion sensor state appears twice, differing only in the final boolean. In
        // every such pair across the table, true is paired with a TRIGGER_ constant and false with
        // the matching CONDITION_ constant.
        map.put(Matchers.condition(MotionSensor.class, IMotionSensorComponent.class, 0, RelationalOperator.EQUAL, MotionSensor.VALUE_MOTION_DETECTED, true), TRIGGER_MOTION_DETECTED);
        map.put(Matchers.condition(MotionSensor.class, IMotionSensorComponent.class, 0, RelationalOperator.EQUAL, MotionSensor.VALUE_MOTION_DETECTED, false), CONDITION_MOTION_DETECTED);
        map.put(Matchers.condition(MotionSensor.class, IMotionSensorComponent.class, 0, RelationalOperator.EQUAL, MotionSensor.VALUE_MOTION_NOT_DETECTED, true), TRIGGER_MOTION_NOT_DETECTED);
        map.put(Matchers.condition(MotionSensor.class, IMotionSensorComponent.class, 0, RelationalOperator.EQUAL, MotionSensor.VALUE_MOTION_NOT_DETECTED, false), CONDITION_MOTION_NOT_DETECTED);
        // The security-line MotionSensor uses the same IMotionSensorComponent and resolves to the
        // same four types as the 433 one. It differs only in its device class and the third
        // argument, so rules from either device family classify identically.
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.MotionSensor.class, IMotionSensorComponent.class, 1, RelationalOperator.EQUAL, com.veltanix.smarthome.commons.models.devices.security.MotionSensor.VALUE_MOTION_DETECTED, true), TRIGGER_MOTION_DETECTED);
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.MotionSensor.class, IMotionSensorComponent.class, 1, RelationalOperator.EQUAL, com.veltanix.smarthome.commons.models.devices.security.MotionSensor.VALUE_MOTION_DETECTED, false), CONDITION_MOTION_DETECTED);
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.MotionSensor.class, IMotionSensorComponent.class, 1, RelationalOperator.EQUAL, com.veltanix.smarthome.commons.models.devices.security.MotionSensor.VALUE_MOTION_NOT_DETECTED, true), TRIGGER_MOTION_NOT_DETECTED);
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.MotionSensor.class, IMotionSensorComponent.class, 1, RelationalOperator.EQUAL, com.veltanix.smarthome.commons.models.devices.security.MotionSensor.VALUE_MOTION_NOT_DETECTED, false), CONDITION_MOTION_NOT_DETECTED);
        // The contact sensor entries follow the same four-way pattern for opened/closed and
        // trigger/condition, first for the 433 ContactSensor and then for the security
        // ContactSensor.
        map.put(Matchers.condition(ContactSensor.class, IContactSensorComponent.class, 0, RelationalOperator.EQUAL, ContactSensor.VALUE_OPENED, true), TRIGGER_CONTACT_OPEN);
        map.put(Matchers.condition(ContactSensor.class, IContactSensorComponent.class, 0, RelationalOperator.EQUAL, ContactSensor.VALUE_OPENED, false), CONDITION_CONTACT_OPEN);
        map.put(Matchers.condition(ContactSensor.class, IContactSensorComponent.class, 0, RelationalOperator.EQUAL, ContactSensor.VALUE_CLOSED, true), TRIGGER_CONTACT_CLOSED);
        map.put(Matchers.condition(ContactSensor.class, IContactSensorComponent.class, 0, RelationalOperator.EQUAL, ContactSensor.VALUE_CLOSED, false), CONDITION_CONTACT_CLOSED);
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.ContactSensor.class, IContactSensorComponent.class, 1, RelationalOperator.EQUAL, com.veltanix.smarthome.commons.models.devices.security.ContactSensor.VALUE_OPENED, true), TRIGGER_CONTACT_OPEN);
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.ContactSensor.class, IContactSensorComponent.class, 1, RelationalOperator.EQUAL, com.veltanix.smarthome.commons.models.devices.security.ContactSensor.VALUE_OPENED, false), CONDITION_CONTACT_OPEN);
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.ContactSensor.class, IContactSensorComponent.class, 1, RelationalOperator.EQUAL, com.veltanix.smarthome.commons.models.devices.security.ContactSensor.VALUE_CLOSED, true), TRIGGER_CONTACT_CLOSED);
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.ContactSensor.class, IContactSensorComponent.class, 1, RelationalOperator.EQUAL, com.veltanix.smarthome.commons.models.devices.security.ContactSensor.VALUE_CLOSED, false), CONDITION_CONTACT_CLOSED);
        // The dusk sensor and doorbell have only trigger (true) entries. A non-trigger condition
        // on these devices matches nothing here and ends with null unless a later matcher accepts
        // it.
        map.put(Matchers.condition(DuskSensor.class, IDuskSensorComponent.class, 0, RelationalOperator.EQUAL, DuskSensor.VALUE_DUSK, true), TRIGGER_SUNSET_DETECTED);
        map.put(Matchers.condition(DuskSensor.class, IDuskSensorComponent.class, 0, RelationalOperator.EQUAL, DuskSensor.VALUE_DAWN, true), TRIGGER_SUNRISE_DETECTED);
        map.put(Matchers.condition(Doorbell.class, Transmitter.class, 0, RelationalOperator.EQUAL, Doorbell.VALUE_PRESSED, true), TRIGGER_DOORBELL_PRESSED);
        // Switch states are listed once with RelationalOperator.EQUAL and again with EQUAL_, and
        // both map to the same types. A condition accepted by either operator form gets the same
        // result.
        map.put(Matchers.condition(Switch.class, SwitchComponent.class, 0, RelationalOperator.EQUAL, Switch.VALUE_ON, true), TRIGGER_LIGHT_ON);
        map.put(Matchers.condition(Switch.class, SwitchComponent.class, 0, RelationalOperator.EQUAL, Switch.VALUE_ON, false), CONDITION_LIGHT_ON);
        map.put(Matchers.condition(Switch.class, SwitchComponent.class, 0, RelationalOperator.EQUAL, Switch.VALUE_OFF, true), TRIGGER_LIGHT_OFF);
        map.put(Matchers.condition(Switch.class, SwitchComponent.class, 0, RelationalOperator.EQUAL, Switch.VALUE_OFF, false), CONDITION_LIGHT_OFF);
        map.put(Matchers.condition(Switch.class, SwitchComponent.class, 0, RelationalOperator.EQUAL_, Switch.VALUE_ON, true), TRIGGER_LIGHT_ON);
        map.put(Matchers.condition(Switch.class, SwitchComponent.class, 0, RelationalOperator.EQUAL_, Switch.VALUE_ON, false), CONDITION_LIGHT_ON);
        map.put(Matchers.condition(Switch.class, SwitchComponent.class, 0, RelationalOperator.EQUAL_, Switch.VALUE_OFF, true), TRIGGER_LIGHT_OFF);
        map.put(Matchers.condition(Switch.class, SwitchComponent.class, 0, RelationalOperator.EQUAL_, Switch.VALUE_OFF, false), CONDITION_LIGHT_OFF);
        // This overload takes no component class and no trigger flag. Both the pressed and the
        // released value map to TRIGGER_REMOTE_CONTROL_PRESSED, so a released event is reported as
        // a press.
        map.put(Matchers.condition(RemoteControl.class, 0, 16, RelationalOperator.EQUAL, IRemoteControl.VALUE_PRESSED), TRIGGER_REMOTE_CONTROL_PRESSED);
        map.put(Matchers.condition(RemoteControl.class, 0, 16, RelationalOperator.EQUAL, IRemoteControl.VALUE_RELEASED), TRIGGER_REMOTE_CONTROL_PRESSED);
        // The wall switch uses the same five-argument form as the remote control, with a different
        // third argument, and likewise folds pressed and released into one trigger.
        map.put(Matchers.condition(WallSwitch.class, 0, 1, RelationalOperator.EQUAL, IRemoteControl.VALUE_PRESSED), TRIGGER_WALL_SWITCH_PRESSED);
        map.put(Matchers.condition(WallSwitch.class, 0, 1, RelationalOperator.EQUAL, IRemoteControl.VALUE_RELEASED), TRIGGER_WALL_SWITCH_PRESSED);
        // For ZigbeeDevice, VALUE_ONLINE has entries for both EQUAL_ and EQUAL, while
        // VALUE_OFFLINE is listed only with EQUAL. An EQUAL_ condition on the offline value
        // therefore matches none of these six entries.
        map.put(Matchers.condition(ZigbeeDevice.class, ZigbeeComponent.class, 0, RelationalOperator.EQUAL_, ZigbeeDevice.VALUE_ONLINE, true), TRIGGER_DEVICE_COMES_ONLINE);
        map.put(Matchers.condition(ZigbeeDevice.class, ZigbeeComponent.class, 0, RelationalOperator.EQUAL_, ZigbeeDevice.VALUE_ONLINE, false), CONDITION_DEVICE_CONNECTED);
        map.put(Matchers.condition(ZigbeeDevice.class, ZigbeeComponent.class, 0, RelationalOperator.EQUAL, ZigbeeDevice.VALUE_ONLINE, true), TRIGGER_DEVICE_COMES_ONLINE);
        map.put(Matchers.condition(ZigbeeDevice.class, ZigbeeComponent.class, 0, RelationalOperator.EQUAL, ZigbeeDevice.VALUE_ONLINE, false), CONDITION_DEVICE_CONNECTED);
        map.put(Matchers.condition(ZigbeeDevice.class, ZigbeeComponent.class, 0, RelationalOperator.EQUAL, ZigbeeDevice.VALUE_OFFLINE, true), TRIGGER_DEVICE_GOES_OFFLINE);
        map.put(Matchers.condition(ZigbeeDevice.class, ZigbeeComponent.class, 0, RelationalOperator.EQUAL, ZigbeeDevice.VALUE_OFFLINE, false), CONDITION_DEVICE_DISCONNECTED);
        // ZigbeeSensor reuses the same VALUE_ACTIVATED/VALUE_DEACTIVATED values for motion,
        // contact, water and smoke. The component class and the third argument are what separate
        // the resulting types.
        map.put(Matchers.condition(ZigbeeSensor.class, IMotionSensorComponent.class, 6, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_ACTIVATED, true), TRIGGER_MOTION_DETECTED);
        map.put(Matchers.condition(ZigbeeSensor.class, IMotionSensorComponent.class, 6, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_ACTIVATED, false), CONDITION_MOTION_DETECTED);
        map.put(Matchers.condition(ZigbeeSensor.class, IMotionSensorComponent.class, 6, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_DEACTIVATED, true), TRIGGER_MOTION_NOT_DETECTED);
        map.put(Matchers.condition(ZigbeeSensor.class, IMotionSensorComponent.class, 6, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_DEACTIVATED, false), CONDITION_MOTION_NOT_DETECTED);
        map.put(Matchers.condition(ZigbeeSensor.class, IContactSensorComponent.class, 5, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_ACTIVATED, true), TRIGGER_CONTACT_OPEN);
        map.put(Matchers.condition(ZigbeeSensor.class, IContactSensorComponent.class, 5, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_ACTIVATED, false), CONDITION_CONTACT_OPEN);
        map.put(Matchers.condition(ZigbeeSensor.class, IContactSensorComponent.class, 5, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_DEACTIVATED, true), TRIGGER_CONTACT_CLOSED);
        map.put(Matchers.condition(ZigbeeSensor.class, IContactSensorComponent.class, 5, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_DEACTIVATED, false), CONDITION_CONTACT_CLOSED);
        // The Zigbee water and smoke entries exist only with the trigger flag set to true, so no
        // CONDITION_ type is returned for them.
        map.put(Matchers.condition(ZigbeeSensor.class, WaterSensor.class, 5, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_ACTIVATED, true), TRIGGER_WATER_DETECTED);
        map.put(Matchers.condition(ZigbeeSensor.class, WaterSensor.class, 5, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_DEACTIVATED, true), TRIGGER_WATER_NOT_DETECTED);
        map.put(Matchers.condition(ZigbeeSensor.class, SmokeSensor.class, 5, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_ACTIVATED, true), TRIGGER_SMOKE_DETECTED);
        map.put(Matchers.condition(ZigbeeSensor.class, SmokeSensor.class, 5, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_DEACTIVATED, true), TRIGGER_SMOKE_NOT_DETECTED);
        // ZigbeeLight follows the same EQUAL/EQUAL_ doubling as Switch. For example, a condition
        // accepted only by the EQUAL_ VALUE_OFF true entry passes all earlier entries and returns
        // TRIGGER_LIGHT_OFF, the same result as its EQUAL counterpart.
        map.put(Matchers.condition(ZigbeeLight.class, SwitchComponent.class, 3, RelationalOperator.EQUAL, ZigbeeLight.VALUE_ON, true), TRIGGER_LIGHT_ON);
        map.put(Matchers.condition(ZigbeeLight.class, SwitchComponent.class, 3, RelationalOperator.EQUAL, ZigbeeLight.VALUE_ON, false), CONDITION_LIGHT_ON);
        map.put(Matchers.condition(ZigbeeLight.class, SwitchComponent.class, 3, RelationalOperator.EQUAL, ZigbeeLight.VALUE_OFF, true), TRIGGER_LIGHT_OFF);
        map.put(Matchers.condition(ZigbeeLight.class, SwitchComponent.class, 3, RelationalOperator.EQUAL, ZigbeeLight.VALUE_OFF, false), CONDITION_LIGHT_OFF);
        map.put(Matchers.condition(ZigbeeLight.class, SwitchComponent.class, 3, RelationalOperator.EQUAL_, ZigbeeLight.VALUE_ON, true), TRIGGER_LIGHT_ON);
        map.put(Matchers.condition(ZigbeeLight.class, SwitchComponent.class, 3, RelationalOperator.EQUAL_, ZigbeeLight.VALUE_ON, false), CONDITION_LIGHT_ON);
        map.put(Matchers.condition(ZigbeeLight.class, SwitchComponent.class, 3, RelationalOperator.EQUAL_, ZigbeeLight.VALUE_OFF, true), TRIGGER_LIGHT_OFF);
        map.put(Matchers.condition(ZigbeeLight.class, SwitchComponent.class, 3, RelationalOperator.EQUAL_, ZigbeeLight.VALUE_OFF, false), CONDITION_LIGHT_OFF);
        // This entry precedes the ConditionFunctionMatcher on the next line. Because the first
        // match wins, any condition that both accept resolves to
        // TRIGGER_SECURITY_SYSTEM_ACTIVATED.
        map.put(Matchers.condition(SecurityModule.class, ArmDisarmComponent.class, 0, RelationalOperator.EQUAL,  SecurityState.ALARM_ACTIVATED.value, true), TRIGGER_SECURITY_SYSTEM_ACTIVATED);
        // This is the only key built directly rather than through Matchers. It sits ahead of the
        // security module arm/disarm entries, so any condition it accepts is reported as
        // TRIGGER_SECURITY_STATE_CHANGED even if those later entries would also accept it.
        map.put(new ConditionFunctionMatcher(Condition.class, SecurityModule.class, 0), TRIGGER_SECURITY_STATE_CHANGED);
        // Security module arm/disarm uses the SECURITY_SYSTEM triggers when the flag is true. When
        // the flag is false it falls back to the generic CONDITION_DEVICE_ARMED/DISARMED, which
        // are also used for single security devices below.
        map.put(Matchers.condition(SecurityModule.class, ArmDisarmComponent.class, 15, RelationalOperator.EQUAL, SecurityDevice.VALUE_ARM, true), TRIGGER_SECURITY_SYSTEM_ARMED);
        map.put(Matchers.condition(SecurityModule.class, ArmDisarmComponent.class, 15, RelationalOperator.EQUAL, SecurityDevice.VALUE_ARM, false), CONDITION_DEVICE_ARMED);
        map.put(Matchers.condition(SecurityModule.class, ArmDisarmComponent.class, 15, RelationalOperator.EQUAL, SecurityDevice.VALUE_DISARM, true), TRIGGER_SECURITY_SYSTEM_DISARMED);
        map.put(Matchers.condition(SecurityModule.class, ArmDisarmComponent.class, 15, RelationalOperator.EQUAL, SecurityDevice.VALUE_DISARM, false), CONDITION_DEVICE_DISARMED);
        // Single SecurityDevice arm/disarm entries use the DEVICE_ trigger constants rather than
        // the SECURITY_SYSTEM_ ones, and they come after the security module entries.
        map.put(Matchers.condition(SecurityDevice.class, ArmDisarmComponent.class, 0, RelationalOperator.EQUAL, SecurityDevice.VALUE_ARM, true), TRIGGER_DEVICE_ARMED);
        map.put(Matchers.condition(SecurityDevice.class, ArmDisarmComponent.class, 0, RelationalOperator.EQUAL, SecurityDevice.VALUE_ARM, false), CONDITION_DEVICE_ARMED);
        map.put(Matchers.condition(SecurityDevice.class, ArmDisarmComponent.class, 0, RelationalOperator.EQUAL, SecurityDevice.VALUE_DISARM, true), TRIGGER_DEVICE_DISARMED);
        map.put(Matchers.condition(SecurityDevice.class, ArmDisarmComponent.class, 0, RelationalOperator.EQUAL, SecurityDevice.VALUE_DISARM, false), CONDITION_DEVICE_DISARMED);
        // Battery state is matched per security device class, each with its own third argument:
        // remote control, contact sensor, motion sensor and siren. All of them compare against the
        // shared SecurityDevice VALUE_BATTERY_LOW/VALUE_BATTERY_OK values and map to the same four
        // battery types.
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.RemoteControl.class, BatterySensorSimple.class, 1, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_LOW, true), TRIGGER_DEVICE_BATTERY_LOW);
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.RemoteControl.class, BatterySensorSimple.class, 1, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_LOW, false), CONDITION_DEVICE_BATTERY_LOW);
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.RemoteControl.class, BatterySensorSimple.class, 1, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_OK, true), TRIGGER_DEVICE_BATTERY_OK);
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.RemoteControl.class, BatterySensorSimple.class, 1, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_OK, false), CONDITION_DEVICE_BATTERY_OK);
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.ContactSensor.class, BatterySensorSimple.class, 2, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_LOW, true), TRIGGER_DEVICE_BATTERY_LOW);
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.ContactSensor.class, BatterySensorSimple.class, 2, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_LOW, false), CONDITION_DEVICE_BATTERY_LOW);
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.ContactSensor.class, BatterySensorSimple.class, 2, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_OK, true), TRIGGER_DEVICE_BATTERY_OK);
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.ContactSensor.class, BatterySensorSimple.class, 2, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_OK, false), CONDITION_DEVICE_BATTERY_OK);
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.MotionSensor.class, BatterySensorSimple.class, 3, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_LOW, true), TRIGGER_DEVICE_BATTERY_LOW);
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.MotionSensor.class, BatterySensorSimple.class, 3, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_LOW, false), CONDITION_DEVICE_BATTERY_LOW);
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.MotionSensor.class, BatterySensorSimple.class, 3, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_OK, true), TRIGGER_DEVICE_BATTERY_OK);
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.MotionSensor.class, BatterySensorSimple.class, 3, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_OK, false), CONDITION_DEVICE_BATTERY_OK);
        map.put(Matchers.condition(Siren.class, BatterySensorSimple.class, 5, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_LOW, true), TRIGGER_DEVICE_BATTERY_LOW);
        map.put(Matchers.condition(Siren.class, BatterySensorSimple.class, 5, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_LOW, false), CONDITION_DEVICE_BATTERY_LOW);
        map.put(Matchers.condition(Siren.class, BatterySensorSimple.class, 5, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_OK, true), TRIGGER_DEVICE_BATTERY_OK);
        map.put(Matchers.condition(Siren.class, BatterySensorSimple.class, 5, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_OK, false), CONDITION_DEVICE_BATTERY_OK);
        // The siren panic entry exists only as a trigger, so a non-trigger panic condition is not
        // classified as CONDITION_DEVICE_PANICKED here.
        map.put(Matchers.condition(Siren.class, PanicButton.class, 1, RelationalOperator.EQUAL, Siren.VALUE_PANIC, true), TRIGGER_DEVICE_PANICKED);
        // The tamper entries use a three-argument form with no operator, value or trigger flag.
        // Every one of them maps to TRIGGER_DEVICE_TAMPERED, and the three Zigbee classes share
        // the same third argument.
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.MotionSensor.class, TamperSwitch.class, 2), TRIGGER_DEVICE_TAMPERED);
        map.put(Matchers.condition(Siren.class, TamperSwitch.class, 4), TRIGGER_DEVICE_TAMPERED);
        map.put(Matchers.condition(ZigbeeSensor.class, TamperSwitch.class, 7), TRIGGER_DEVICE_TAMPERED);
        map.put(Matchers.condition(ZigbeeSmokeSensor.class, TamperSwitch.class, 7), TRIGGER_DEVICE_TAMPERED);
        map.put(Matchers.condition(ZigbeeLeakageSensor.class, TamperSwitch.class, 7), TRIGGER_DEVICE_TAMPERED);
        // The loop walks entries in insertion order and stops at the first matcher that accepts
        // the condition. Later entries are never consulted once an earlier one matches.
        for (Map.Entry<Matcher, ConditionType> entry : map.entrySet()) {
            if (entry.getKey().matches(condition)) {
                return entry.getValue();
            }
        }
        // If no matcher accepts the condition, the result is null rather than an exception, so
        // callers must treat null as "unknown kind".
        return null;
    }
}
