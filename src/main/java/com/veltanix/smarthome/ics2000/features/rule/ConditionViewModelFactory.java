/*
 * Turns rule conditions into ConditionViewModel rows for display, picking an icon, a title, an
 * area subtitle and a description for each. The constructor fills one table that pairs Matcher
 * objects from Matchers with small Decorator strategies, most of which carry only a string
 * resource id. createConditionViewModel tests the condition against each matcher and hands it to
 * the decorator of the first one that accepts it. Conditions that no matcher accepts fall through
 * to DefaultDecorator, which prints the raw index, operator symbol and value. The table is filled
 * once per factory and is only read afterwards, so one instance can serve many conversions.
 */
package com.veltanix.smarthome.ics2000.features.rule;

import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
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
import com.veltanix.smarthome.commons.models.components.Thermometer;
import com.veltanix.smarthome.commons.models.components.Transmitter;
import com.veltanix.smarthome.commons.models.components.WaterSensor;
import com.veltanix.smarthome.commons.models.components.ZigbeeComponent;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.models.conditions.RelationalOperator;
import com.veltanix.smarthome.commons.models.conditions.TimeFrame;
import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.IBatterySensor;
import com.veltanix.smarthome.commons.models.devices.IHumiditySensor;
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
import com.veltanix.smarthome.commons.utils.Matcher;
import com.veltanix.smarthome.commons.utils.Matchers;

import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Its only state is the matcher table. Each new instance rebuilds the whole table, so creating one
 * factory and reusing it avoids repeating the long series of Matchers calls.
 */
public final class ConditionViewModelFactory {
    /**
     * Filled only in the constructor. createConditionViewModel scans its entries instead of
     * looking up a key, because the lookup has to run each matcher's test against the condition.
     */
    private Map<Matcher, Decorator> decorators;
    
    /**
     * The context is kept only by the Timer and TimeFrame decorators. Every other decorator
     * resolves its strings through ApplicationContext.getInstance(), so that singleton must exist
     * before decorate runs.
     */
    public ConditionViewModelFactory(Context context) {
        // IdentityHashMap compares keys by reference. Each freshly built matcher is therefore its
        // own entry, even when two calls pass equal arguments, and no later put replaces an
        // earlier pair. Its iteration order is not the order of the put calls, so a line's
        // position here gives it no priority over another matcher that accepts the same condition.
        Map<Matcher, Decorator> map = new IdentityHashMap<>();
        // The field and the local name the same map, so filling through the local fills the
        // field's table.
        decorators = map;
        // Timer and TimeFrame conditions are chosen by runtime type alone, without device class,
        // index or value. These are the only decorators that render with the constructor's
        // context.
        map.put(Matchers.type(Timer.class), new TimerDecorator(context));
        map.put(Matchers.type(TimeFrame.class), new TimeFrameDecorator(context));
        
        // MotionSensor
        map.put(Matchers.condition(MotionSensor.class, IMotionSensorComponent.class, 0, RelationalOperator.EQUAL, MotionSensor.VALUE_MOTION_DETECTED, true), new DeviceDecorator(R.string.motion_detected));
        // Within each device group, lines differ only in the final boolean flag and the string
        // they pick. Here true selects motion_detected and motion_not_detected, and false selects
        // motion_is_detected and motion_is_not_detected. Each flag value needs its own line to get
        // specific wording.
        map.put(Matchers.condition(MotionSensor.class, IMotionSensorComponent.class, 0, RelationalOperator.EQUAL, MotionSensor.VALUE_MOTION_DETECTED, false), new DeviceDecorator(R.string.motion_is_detected));
        map.put(Matchers.condition(MotionSensor.class, IMotionSensorComponent.class, 0, RelationalOperator.EQUAL, MotionSensor.VALUE_MOTION_NOT_DETECTED, true), new DeviceDecorator(R.string.motion_not_detected));
        map.put(Matchers.condition(MotionSensor.class, IMotionSensorComponent.class, 0, RelationalOperator.EQUAL, MotionSensor.VALUE_MOTION_NOT_DETECTED, false), new DeviceDecorator(R.string.motion_is_not_detected));
        // The security-package motion sensor is written out fully qualified to tell it from the
        // imported 433 class. It is registered with index 1 instead of 0 and reuses the same four
        // strings.
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.MotionSensor.class, IMotionSensorComponent.class, 1, RelationalOperator.EQUAL, com.veltanix.smarthome.commons.models.devices.security.MotionSensor.VALUE_MOTION_DETECTED, true), new DeviceDecorator(R.string.motion_detected));
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.MotionSensor.class, IMotionSensorComponent.class, 1, RelationalOperator.EQUAL, com.veltanix.smarthome.commons.models.devices.security.MotionSensor.VALUE_MOTION_DETECTED, false), new DeviceDecorator(R.string.motion_is_detected));
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.MotionSensor.class, IMotionSensorComponent.class, 1, RelationalOperator.EQUAL, com.veltanix.smarthome.commons.models.devices.security.MotionSensor.VALUE_MOTION_NOT_DETECTED, true), new DeviceDecorator(R.string.motion_not_detected));
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.MotionSensor.class, IMotionSensorComponent.class, 1, RelationalOperator.EQUAL, com.veltanix.smarthome.commons.models.devices.security.MotionSensor.VALUE_MOTION_NOT_DETECTED, false), new DeviceDecorator(R.string.motion_is_not_detected));

        // ContactSensor
        map.put(Matchers.condition(ContactSensor.class, IContactSensorComponent.class, 0, RelationalOperator.EQUAL, ContactSensor.VALUE_OPENED, true), new DeviceDecorator(R.string.door_window_opened));
        // Same pattern as the motion sensors. True selects door_window_opened and
        // door_window_closed, and false selects the "is open" and "is closed" wording.
        map.put(Matchers.condition(ContactSensor.class, IContactSensorComponent.class, 0, RelationalOperator.EQUAL, ContactSensor.VALUE_OPENED, false), new DeviceDecorator(R.string.door_window_is_open));
        map.put(Matchers.condition(ContactSensor.class, IContactSensorComponent.class, 0, RelationalOperator.EQUAL, ContactSensor.VALUE_CLOSED, true), new DeviceDecorator(R.string.door_window_closed));
        map.put(Matchers.condition(ContactSensor.class, IContactSensorComponent.class, 0, RelationalOperator.EQUAL, ContactSensor.VALUE_CLOSED, false), new DeviceDecorator(R.string.door_window_is_closed));
        // This is the security-package ContactSensor, matched at index 1 where the 433 sensor
        // above uses 0. The texts are the same.
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.ContactSensor.class, IContactSensorComponent.class, 1, RelationalOperator.EQUAL, com.veltanix.smarthome.commons.models.devices.security.ContactSensor.VALUE_OPENED, true), new DeviceDecorator(R.string.door_window_opened));
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.ContactSensor.class, IContactSensorComponent.class, 1, RelationalOperator.EQUAL, com.veltanix.smarthome.commons.models.devices.security.ContactSensor.VALUE_OPENED, false), new DeviceDecorator(R.string.door_window_is_open));
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.ContactSensor.class, IContactSensorComponent.class, 1, RelationalOperator.EQUAL, com.veltanix.smarthome.commons.models.devices.security.ContactSensor.VALUE_CLOSED, true), new DeviceDecorator(R.string.door_window_closed));
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.ContactSensor.class, IContactSensorComponent.class, 1, RelationalOperator.EQUAL, com.veltanix.smarthome.commons.models.devices.security.ContactSensor.VALUE_CLOSED, false), new DeviceDecorator(R.string.door_window_is_closed));

        // DuskSensor
        map.put(Matchers.condition(DuskSensor.class, IDuskSensorComponent.class, 0, RelationalOperator.EQUAL, DuskSensor.VALUE_DUSK, true), new DeviceDecorator(R.string.sunset_detected));
        // VALUE_DUSK maps to the sunset strings and VALUE_DAWN to the sunrise strings, with the
        // same true and false split as the sensors above.
        map.put(Matchers.condition(DuskSensor.class, IDuskSensorComponent.class, 0, RelationalOperator.EQUAL, DuskSensor.VALUE_DUSK, false), new DeviceDecorator(R.string.sunset));
        map.put(Matchers.condition(DuskSensor.class, IDuskSensorComponent.class, 0, RelationalOperator.EQUAL, DuskSensor.VALUE_DAWN, true), new DeviceDecorator(R.string.sunrise_detected));
        map.put(Matchers.condition(DuskSensor.class, IDuskSensorComponent.class, 0, RelationalOperator.EQUAL, DuskSensor.VALUE_DAWN, false), new DeviceDecorator(R.string.sunrise));

        // Doorbell
        map.put(Matchers.condition(Doorbell.class, Transmitter.class, 0, RelationalOperator.EQUAL, Doorbell.VALUE_PRESSED, true), new DeviceDecorator(R.string.doorbell_pressed));

        // Switch
        map.put(Matchers.condition(Switch.class, SwitchComponent.class, 0, RelationalOperator.EQUAL, Switch.VALUE_ON, true), new DeviceDecorator(R.string.light_turned_on));
        // The 433 Switch, at index 0, uses the light on/off wording, with the turned/is split
        // decided by the flag.
        map.put(Matchers.condition(Switch.class, SwitchComponent.class, 0, RelationalOperator.EQUAL, Switch.VALUE_ON, false), new DeviceDecorator(R.string.light_is_on));
        map.put(Matchers.condition(Switch.class, SwitchComponent.class, 0, RelationalOperator.EQUAL, Switch.VALUE_OFF, true), new DeviceDecorator(R.string.light_turned_off));
        map.put(Matchers.condition(Switch.class, SwitchComponent.class, 0, RelationalOperator.EQUAL, Switch.VALUE_OFF, false), new DeviceDecorator(R.string.light_is_off));
        // The same four Switch cases are registered again under RelationalOperator.EQUAL_. A
        // condition using either operator gets the same on/off wording. Without this block, EQUAL_
        // conditions would have no Switch entry here.
        map.put(Matchers.condition(Switch.class, SwitchComponent.class, 0, RelationalOperator.EQUAL_, Switch.VALUE_ON, true), new DeviceDecorator(R.string.light_turned_on));
        map.put(Matchers.condition(Switch.class, SwitchComponent.class, 0, RelationalOperator.EQUAL_, Switch.VALUE_ON, false), new DeviceDecorator(R.string.light_is_on));
        map.put(Matchers.condition(Switch.class, SwitchComponent.class, 0, RelationalOperator.EQUAL_, Switch.VALUE_OFF, true), new DeviceDecorator(R.string.light_turned_off));
        map.put(Matchers.condition(Switch.class, SwitchComponent.class, 0, RelationalOperator.EQUAL_, Switch.VALUE_OFF, false), new DeviceDecorator(R.string.light_is_off));

        // Remote control
        map.put(Matchers.condition(RemoteControl.class, 0, 16, RelationalOperator.EQUAL, IRemoteControl.VALUE_PRESSED), new RemoteControlDecorator());
        // Remote controls and wall switches use the matcher overload that takes no component
        // class. PRESSED and RELEASED both go to RemoteControlDecorator, which picks the on or off
        // word from the condition's value.
        map.put(Matchers.condition(RemoteControl.class, 0, 16, RelationalOperator.EQUAL, IRemoteControl.VALUE_RELEASED), new RemoteControlDecorator());
        map.put(Matchers.condition(WallSwitch.class, 0, 1, RelationalOperator.EQUAL, IRemoteControl.VALUE_PRESSED), new RemoteControlDecorator());
        map.put(Matchers.condition(WallSwitch.class, 0, 1, RelationalOperator.EQUAL, IRemoteControl.VALUE_RELEASED), new RemoteControlDecorator());

        // ZigbeeDevice
        map.put(Matchers.condition(ZigbeeDevice.class, ZigbeeComponent.class, 0, RelationalOperator.EQUAL_, ZigbeeDevice.VALUE_ONLINE, true), new DeviceDecorator(R.string.light_comes_online));
        // Online is registered under both EQUAL_ and EQUAL, each with its turned/is split. Offline
        // entries exist only under EQUAL.
        map.put(Matchers.condition(ZigbeeDevice.class, ZigbeeComponent.class, 0, RelationalOperator.EQUAL_, ZigbeeDevice.VALUE_ONLINE, false), new DeviceDecorator(R.string.device_is_connected));
        map.put(Matchers.condition(ZigbeeDevice.class, ZigbeeComponent.class, 0, RelationalOperator.EQUAL, ZigbeeDevice.VALUE_ONLINE, true), new DeviceDecorator(R.string.light_comes_online));
        map.put(Matchers.condition(ZigbeeDevice.class, ZigbeeComponent.class, 0, RelationalOperator.EQUAL, ZigbeeDevice.VALUE_ONLINE, false), new DeviceDecorator(R.string.device_is_connected));
        map.put(Matchers.condition(ZigbeeDevice.class, ZigbeeComponent.class, 0, RelationalOperator.EQUAL, ZigbeeDevice.VALUE_OFFLINE, true), new DeviceDecorator(R.string.light_goes_offline));
        map.put(Matchers.condition(ZigbeeDevice.class, ZigbeeComponent.class, 0, RelationalOperator.EQUAL, ZigbeeDevice.VALUE_OFFLINE, false), new DeviceDecorator(R.string.is_disconnected));

        // ZigbeeSensor
        map.put(Matchers.condition(ZigbeeSensor.class, IMotionSensorComponent.class, 6, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_ACTIVATED, true), new DeviceDecorator(R.string.motion_detected));
        // ZigbeeSensor motion is matched at index 6 and contact at index 5, using ZigbeeSensor's
        // own ACTIVATED and DEACTIVATED values. For motion, both flag values get the same string.
        map.put(Matchers.condition(ZigbeeSensor.class, IMotionSensorComponent.class, 6, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_ACTIVATED, false), new DeviceDecorator(R.string.motion_detected));
        map.put(Matchers.condition(ZigbeeSensor.class, IMotionSensorComponent.class, 6, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_DEACTIVATED, true), new DeviceDecorator(R.string.motion_not_detected));
        map.put(Matchers.condition(ZigbeeSensor.class, IMotionSensorComponent.class, 6, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_DEACTIVATED, false), new DeviceDecorator(R.string.motion_not_detected));
        map.put(Matchers.condition(ZigbeeSensor.class, IContactSensorComponent.class, 5, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_ACTIVATED, true), new DeviceDecorator(R.string.door_window_opened));
        map.put(Matchers.condition(ZigbeeSensor.class, IContactSensorComponent.class, 5, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_ACTIVATED, false), new DeviceDecorator(R.string.door_window_is_open));
        map.put(Matchers.condition(ZigbeeSensor.class, IContactSensorComponent.class, 5, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_DEACTIVATED, true), new DeviceDecorator(R.string.door_window_closed));
        map.put(Matchers.condition(ZigbeeSensor.class, IContactSensorComponent.class, 5, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_DEACTIVATED, false), new DeviceDecorator(R.string.door_window_is_closed));
        // Water and smoke use the same index 5 as the contact case and differ from it only in the
        // component class given to the matcher. Only the true flag has an entry for these two.
        map.put(Matchers.condition(ZigbeeSensor.class, WaterSensor.class, 5, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_ACTIVATED, true), new DeviceDecorator(R.string.water_detected));
        map.put(Matchers.condition(ZigbeeSensor.class, WaterSensor.class, 5, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_DEACTIVATED, true), new DeviceDecorator(R.string.water_not_detected));
        map.put(Matchers.condition(ZigbeeSensor.class, SmokeSensor.class, 5, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_ACTIVATED, true), new DeviceDecorator(R.string.smoke_detected));
        map.put(Matchers.condition(ZigbeeSensor.class, SmokeSensor.class, 5, RelationalOperator.EQUAL, ZigbeeSensor.VALUE_DEACTIVATED, true), new DeviceDecorator(R.string.smoke_no_longer_detected));

        // ZigbeeLight
        map.put(Matchers.condition(ZigbeeLight.class, SwitchComponent.class, 3, RelationalOperator.EQUAL, ZigbeeLight.VALUE_ON, true), new DeviceDecorator(R.string.light_turned_on));
        // ZigbeeLight on/off is matched at index 3 and registered for both EQUAL and EQUAL_,
        // mirroring the 433 Switch block.
        map.put(Matchers.condition(ZigbeeLight.class, SwitchComponent.class, 3, RelationalOperator.EQUAL, ZigbeeLight.VALUE_ON, false), new DeviceDecorator(R.string.light_is_on));
        map.put(Matchers.condition(ZigbeeLight.class, SwitchComponent.class, 3, RelationalOperator.EQUAL, ZigbeeLight.VALUE_OFF, true), new DeviceDecorator(R.string.light_turned_off));
        map.put(Matchers.condition(ZigbeeLight.class, SwitchComponent.class, 3, RelationalOperator.EQUAL, ZigbeeLight.VALUE_OFF, false), new DeviceDecorator(R.string.light_is_off));
        map.put(Matchers.condition(ZigbeeLight.class, SwitchComponent.class, 3, RelationalOperator.EQUAL_, ZigbeeLight.VALUE_ON, true), new DeviceDecorator(R.string.light_turned_on));
        map.put(Matchers.condition(ZigbeeLight.class, SwitchComponent.class, 3, RelationalOperator.EQUAL_, ZigbeeLight.VALUE_ON, false), new DeviceDecorator(R.string.light_is_on));
        map.put(Matchers.condition(ZigbeeLight.class, SwitchComponent.class, 3, RelationalOperator.EQUAL_, ZigbeeLight.VALUE_OFF, true), new DeviceDecorator(R.string.light_turned_off));
        map.put(Matchers.condition(ZigbeeLight.class, SwitchComponent.class, 3, RelationalOperator.EQUAL_, ZigbeeLight.VALUE_OFF, false), new DeviceDecorator(R.string.light_is_off));

        // SecurityModule
        map.put(Matchers.condition(SecurityModule.class, ArmDisarmComponent.class, 0, RelationalOperator.EQUAL, SecurityState.UNDEFINED.value, true), new EntityDecorator(R.string.status_unknown));
        // Each SecurityState value of the module's arm component at index 0 gets its own text,
        // registered for the true flag only. EntityDecorator is used, so these rows show no area
        // subtitle.
        map.put(Matchers.condition(SecurityModule.class, ArmDisarmComponent.class, 0, RelationalOperator.EQUAL, SecurityState.DISARMED.value, true), new EntityDecorator(R.string.disarmed));
        map.put(Matchers.condition(SecurityModule.class, ArmDisarmComponent.class, 0, RelationalOperator.EQUAL, SecurityState.PRE_WALKOUT.value, true), new EntityDecorator(R.string.checking_sensors));
        map.put(Matchers.condition(SecurityModule.class, ArmDisarmComponent.class, 0, RelationalOperator.EQUAL, SecurityState.WALKOUT.value, true), new EntityDecorator(R.string.walkout));
        map.put(Matchers.condition(SecurityModule.class, ArmDisarmComponent.class, 0, RelationalOperator.EQUAL, SecurityState.ARMED.value, true), new EntityDecorator(R.string.armed));
        map.put(Matchers.condition(SecurityModule.class, ArmDisarmComponent.class, 0, RelationalOperator.EQUAL, SecurityState.ARM_ERROR.value, true), new EntityDecorator(R.string.arm_error));
        map.put(Matchers.condition(SecurityModule.class, ArmDisarmComponent.class, 0, RelationalOperator.EQUAL, SecurityState.ALARM_ACTIVATED.value, true), new EntityDecorator(R.string.alarm_activated));
        // Index 15 on the module matches SecurityDevice's arm and disarm values rather than
        // SecurityState values. Both flag values share one string.
        map.put(Matchers.condition(SecurityModule.class, ArmDisarmComponent.class, 15, RelationalOperator.EQUAL, SecurityDevice.VALUE_ARM, true), new EntityDecorator(R.string.is_armed));
        map.put(Matchers.condition(SecurityModule.class, ArmDisarmComponent.class, 15, RelationalOperator.EQUAL, SecurityDevice.VALUE_ARM, false), new EntityDecorator(R.string.is_armed));
        map.put(Matchers.condition(SecurityModule.class, ArmDisarmComponent.class, 15, RelationalOperator.EQUAL, SecurityDevice.VALUE_DISARM, true), new EntityDecorator(R.string.is_disarmed));
        map.put(Matchers.condition(SecurityModule.class, ArmDisarmComponent.class, 15, RelationalOperator.EQUAL, SecurityDevice.VALUE_DISARM, false), new EntityDecorator(R.string.is_disarmed));

        // SecurityDevice
        map.put(Matchers.condition(SecurityDevice.class, ArmDisarmComponent.class, 0, RelationalOperator.EQUAL, SecurityDevice.VALUE_ARM, true), new DeviceDecorator(R.string.is_armed));
        // Security devices use DeviceDecorator with the same arm and disarm values at index 0, so
        // an area subtitle appears when the device has an area.
        map.put(Matchers.condition(SecurityDevice.class, ArmDisarmComponent.class, 0, RelationalOperator.EQUAL, SecurityDevice.VALUE_ARM, false), new DeviceDecorator(R.string.is_armed));
        map.put(Matchers.condition(SecurityDevice.class, ArmDisarmComponent.class, 0, RelationalOperator.EQUAL, SecurityDevice.VALUE_DISARM, true), new DeviceDecorator(R.string.is_disarmed));
        map.put(Matchers.condition(SecurityDevice.class, ArmDisarmComponent.class, 0, RelationalOperator.EQUAL, SecurityDevice.VALUE_DISARM, false), new DeviceDecorator(R.string.is_disarmed));

        // Zigbee sensors
        map.put(Matchers.condition(ZigbeeSensor.class, Thermometer.class, 4), new TemperatureDecorator());
        // These three matchers give only the device class, component class and index, with no
        // operator or value. Their decorators format the condition's own operator and value as
        // numbers instead of using fixed text.
        map.put(Matchers.condition(ZigbeeSensor.class, IHumiditySensor.class, 11), new HumidityDecorator());
        // Index 3 with IBatterySensor. BatteryDecorator halves the raw value before showing it as
        // a percentage.
        map.put(Matchers.condition(ZigbeeSensor.class, IBatterySensor.class, 3), new BatteryDecorator());

        // Security remote control
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.RemoteControl.class, BatterySensorSimple.class, 1, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_LOW, true), new DeviceDecorator(R.string.becomes_battery_low));
        // Battery low and ok use BatterySensorSimple at a different index per device class: 1 for
        // the security remote control, 2 for the contact sensor, 3 for the motion sensor and 5 for
        // the siren. The flag again picks the becomes/is wording.
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.RemoteControl.class, BatterySensorSimple.class, 1, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_LOW, false), new DeviceDecorator(R.string.is_battery_low));
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.RemoteControl.class, BatterySensorSimple.class, 1, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_OK, true), new DeviceDecorator(R.string.becomes_battery_ok));
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.RemoteControl.class, BatterySensorSimple.class, 1, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_OK, false), new DeviceDecorator(R.string.is_battery_ok));
        // Security contact sensor
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.ContactSensor.class, BatterySensorSimple.class, 2, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_LOW, true), new DeviceDecorator(R.string.becomes_battery_low));
        // Security contact sensor battery state at index 2.
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.ContactSensor.class, BatterySensorSimple.class, 2, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_LOW, false), new DeviceDecorator(R.string.is_battery_low));
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.ContactSensor.class, BatterySensorSimple.class, 2, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_OK, true), new DeviceDecorator(R.string.becomes_battery_ok));
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.ContactSensor.class, BatterySensorSimple.class, 2, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_OK, false), new DeviceDecorator(R.string.is_battery_ok));
        // Security motion sensor
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.MotionSensor.class, BatterySensorSimple.class, 3, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_LOW, true), new DeviceDecorator(R.string.becomes_battery_low));
        // Security motion sensor battery state at index 3, which differs from its motion index 1
        // and tamper index 2.
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.MotionSensor.class, BatterySensorSimple.class, 3, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_LOW, false), new DeviceDecorator(R.string.is_battery_low));
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.MotionSensor.class, BatterySensorSimple.class, 3, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_OK, true), new DeviceDecorator(R.string.becomes_battery_ok));
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.MotionSensor.class, BatterySensorSimple.class, 3, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_OK, false), new DeviceDecorator(R.string.is_battery_ok));
        // Siren
        map.put(Matchers.condition(Siren.class, BatterySensorSimple.class, 5, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_LOW, true), new DeviceDecorator(R.string.becomes_battery_low));
        // Siren battery state at index 5. Its panic button uses index 1 and its tamper switch
        // index 4.
        map.put(Matchers.condition(Siren.class, BatterySensorSimple.class, 5, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_LOW, false), new DeviceDecorator(R.string.is_battery_low));
        map.put(Matchers.condition(Siren.class, BatterySensorSimple.class, 5, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_OK, true), new DeviceDecorator(R.string.becomes_battery_ok));
        map.put(Matchers.condition(Siren.class, BatterySensorSimple.class, 5, RelationalOperator.EQUAL, SecurityDevice.VALUE_BATTERY_OK, false), new DeviceDecorator(R.string.is_battery_ok));

        // Siren panic button
        map.put(Matchers.condition(Siren.class, PanicButton.class, 1, RelationalOperator.EQUAL, Siren.VALUE_PANIC, true), new DeviceDecorator(R.string.is_panic_pressed));

        // Tamper switches
        map.put(Matchers.condition(com.veltanix.smarthome.commons.models.devices.security.MotionSensor.class, TamperSwitch.class, 2), new DeviceDecorator(R.string.is_tampered_with));
        // Like the sensor matchers, the tamper matchers give no operator or value, and all of them
        // share is_tampered_with. The index is 2 for the security motion sensor, 4 for the siren
        // and 7 for the three Zigbee classes.
        map.put(Matchers.condition(Siren.class, TamperSwitch.class, 4), new DeviceDecorator(R.string.is_tampered_with));
        map.put(Matchers.condition(ZigbeeSensor.class, TamperSwitch.class, 7), new DeviceDecorator(R.string.is_tampered_with));
        map.put(Matchers.condition(ZigbeeSmokeSensor.class, TamperSwitch.class, 7), new DeviceDecorator(R.string.is_tampered_with));
        map.put(Matchers.condition(ZigbeeLeakageSensor.class, TamperSwitch.class, 7), new DeviceDecorator(R.string.is_tampered_with));

    }

    /**
     * Returns the result of the first decorator whose matcher accepts the condition. If several
     * matchers accept it, the map's iteration order decides which one wins.
     */
    public final ConditionViewModel createConditionViewModel(ICondition condition) {
        for (Map.Entry<Matcher,Decorator> entry : decorators.entrySet()) {
            Matcher matcher = entry.getKey();
            // Each matcher's matches call is made in turn, and the loop stops at the first true
            // result.
            if (matcher.matches(condition))
                return entry.getValue().decorate(condition);
        }
        // Reached only when no matcher accepted the condition. A new DefaultDecorator is built on
        // each call; it holds no fields, so the output is the same as sharing one.
        return new DefaultDecorator().decorate(condition);
    }

    /**
     * Contract for the strategies in the table. Each implementation here returns a built view
     * model even when the condition is not the type it expects.
     */
    private interface Decorator {
        ConditionViewModel decorate(ICondition condition);
    }

    /**
     * Wraps a TimeFrame condition in TimeFrameViewModel, using the context handed to the factory.
     */
    private final class TimeFrameDecorator implements Decorator {
        private Context context;
        TimeFrameDecorator(Context context) {
            this.context = context;
        }
        public final ConditionViewModel decorate(ICondition condition) {
            // The type check guards the cast. The else branch hands any other condition to
            // DefaultDecorator instead of failing.
            if (condition instanceof TimeFrame) {
                return new TimeFrameViewModel(context, (TimeFrame) condition);
            } else {
                return new DefaultDecorator().decorate(condition);
            }
        }
    }

    /**
     * Same shape as TimeFrameDecorator, building a TimerViewModel from the stored context.
     */
    private final class TimerDecorator implements Decorator {
        private Context context;

        TimerDecorator(Context context) {
            this.context = context;
        }

        public final ConditionViewModel decorate(ICondition condition) {
            // The instanceof test protects the cast. A non-Timer condition gets the default row
            // rather than a ClassCastException.
            if (condition instanceof Timer) {
                return new TimerViewModel(context, (Timer) condition);
            } else {
                return new DefaultDecorator().decorate(condition);
            }
        }
    }

    /**
     * Fixed-text decorator for device conditions. The icon, title and area subtitle come from the
     * condition's entity, and the description comes from a string resource.
     */
    private final class DeviceDecorator implements Decorator {
        /**
         * String resource id, resolved on each decorate call through the application singleton.
         */
        private int description;

        public DeviceDecorator(int description) {
            this.description = description;
        }

        public final ConditionViewModel decorate(ICondition condition) {
            ConditionViewModel.Builder builder = new ConditionViewModel.Builder();
            // If the input is not a Condition, no builder field is set, not even the condition,
            // and build runs on an empty builder.
            if (condition instanceof Condition) {
                Condition deviceCondition = (Condition) condition;
                Entity entity = deviceCondition.entity;
                builder.condition = condition;
                // With a null entity the row still renders, using the icon_unknown drawable and
                // the "unknown" string as its title.
                builder.icon = entity == null ? R.drawable.icon_unknown : entity.getIcon();
                builder.title = entity == null ? ApplicationContext.getInstance().getString(R.string.unknown) : entity.getName();
                // Only a Device carries an area. For other entities the subtitle stays unset, and
                // for a device without an area it is set to null.
                if (entity instanceof Device) {
                    Device device = (Device) entity;
                    builder.subtitle = device.area == null ? null : device.area.getName();
                }
                // The same resource text is used for every condition this decorator handles; only
                // the entity fields vary.
                builder.description = ApplicationContext.getInstance().getString(this.description);
            }
            return builder.build();
        }
    }

    /**
     * Same as DeviceDecorator but never sets a subtitle. The constructor uses it only for
     * SecurityModule entries.
     */
    private final class EntityDecorator implements Decorator {
        private int description;

        public EntityDecorator(int description) {
            this.description = description;
        }

        public final ConditionViewModel decorate(ICondition condition) {
            ConditionViewModel.Builder builder = new ConditionViewModel.Builder();
            if (condition instanceof Condition) {
                Condition deviceCondition = (Condition) condition;
                Entity entity = deviceCondition.entity;
                builder.condition = condition;
                builder.icon = entity == null ? R.drawable.icon_unknown : entity.getIcon();
                builder.title = entity == null ? ApplicationContext.getInstance().getString(R.string.unknown) : entity.getName();
                // The description is the fixed resource text, for example the armed or disarmed
                // wording chosen in the constructor.
                builder.description = ApplicationContext.getInstance().getString(this.description);
            }
            return builder.build();
        }
    }

    /**
     * Builds a channel sentence from the condition's index and from whether its value equals
     * VALUE_PRESSED.
     */
    private final class RemoteControlDecorator implements Decorator {

        public final ConditionViewModel decorate(ICondition condition) {
            ConditionViewModel.Builder builder = new ConditionViewModel.Builder();
            if (condition instanceof Condition) {
                Condition deviceCondition = (Condition) condition;
                Entity entity = deviceCondition.entity;
                // Stores the cast Condition, which is the same object as the input.
                builder.condition = deviceCondition;
                builder.icon = entity == null ? R.drawable.icon_unknown : entity.getIcon();
                builder.title = entity == null ? ApplicationContext.getInstance().getString(R.string.unknown) : entity.getName();
                if (entity instanceof Device) {
                    Device device = (Device) entity;
                    // As in DeviceDecorator, the subtitle is the device's area name, or null when
                    // the device has no area.
                    builder.subtitle = device.area == null ? null : device.area.getName();
                }
                // Channels are shown one-based
                int channel = deviceCondition.index + 1;
                // Example: index 2 with the PRESSED value gives the channel string, " 3 ", the
                // lowercased on string, a space and the lowercased is_pressed string. Any other
                // value, RELEASED included, takes the off string.
                ApplicationContext app = ApplicationContext.getInstance();
                StringBuilder stringBuilder = new StringBuilder();
                // equals is called on the constant, so a null value selects the off word instead
                // of throwing. toLowerCase without an argument uses the device's default locale.
                builder.description = stringBuilder.append(app.getString(R.string.channel)).append(" ").append(channel).append(" ").append(app.getString(IRemoteControl.VALUE_PRESSED.equals(deviceCondition.value) ? R.string.on : R.string.off).toLowerCase()).append(" ").append(app.getString(R.string.is_pressed).toLowerCase()).toString();
            }
            return builder.build();
        }
    }

    /**
     * Shows a battery percentage as the operator symbol followed by the value halved.
     */
    private final class BatteryDecorator implements Decorator {
        public final ConditionViewModel decorate(ICondition condition) {
            ConditionViewModel.Builder builder = new ConditionViewModel.Builder();
            // The condition is stored before the type check, so even a non-Condition input keeps
            // its reference in the view model, unlike DeviceDecorator.
            builder.condition = condition;
            if (condition instanceof Condition) {
                Condition deviceCondition = (Condition) condition;
                // The value is halved with long division, so 150 and 151 both show "75 %" after
                // the operator's symbol. %% prints a literal percent sign, and Locale.US fixes the
                // digit format.
                String description = String.format(Locale.US, "%s %d %%", deviceCondition.operator.symbol, deviceCondition.value.longValue() / 2);
                Entity entity = deviceCondition.entity;
                // There is no null fallback for the entity here, so a Condition reaching this
                // decorator needs its entity set.
                builder.icon = entity.getIcon();
                builder.title = entity.getName();
                builder.description = description;
                if (entity instanceof Device) {
                    Device device = (Device) entity;
                    builder.subtitle = device.area == null ? null : device.area.getName();
                }
            }
            return builder.build();
        }
    }

    /**
     * Fallback for conditions without a specific entry. It keeps the entity's icon, name and area,
     * and shows the numbers raw.
     */
    private final class DefaultDecorator implements Decorator {
        public final ConditionViewModel decorate(ICondition condition) {
            ConditionViewModel.Builder builder = new ConditionViewModel.Builder();
            if (condition instanceof Condition) {
                Condition deviceCondition = (Condition) condition;
                Entity entity = deviceCondition.entity;
                builder.condition = deviceCondition;
                builder.icon = entity == null ? R.drawable.icon_unknown : entity.getIcon();
                builder.title = entity == null ? ApplicationContext.getInstance().getString(R.string.unknown) : entity.getName();
                if (entity instanceof Device) {
                    Device device = (Device) entity;
                    builder.subtitle = device.area == null ? null : device.area.getName();
                }
                // Example: index 4 and value 20 give "4", the operator's symbol, then "20". Both
                // numbers go through %d, and Locale.US keeps the digits independent of the device
                // language.
                builder.description = String.format(Locale.US, "%d %s %d", deviceCondition.index, deviceCondition.operator.symbol, deviceCondition.value);
            }
            return builder.build();
        }
    }

    /**
     * Shows relative humidity from a value in hundredths, reusing the thermometer icon.
     */
    private final class HumidityDecorator implements Decorator {
        public final ConditionViewModel decorate(ICondition condition) {
            ConditionViewModel.Builder builder = new ConditionViewModel.Builder();
            // The condition and icon are set before the type check, so a non-Condition input still
            // gets an icon but no title.
            builder.condition = condition;
            builder.icon = R.drawable.icon_thermometer;
            if (condition instanceof Condition) {
                Condition deviceCondition = (Condition) condition;
                // longValue is divided by 100.0 and shown with one decimal, so 4550 gives "45.5 %"
                // after the operator's symbol. Locale.US makes the decimal separator a dot.
                String description = String.format(Locale.US, "%s %.1f %%", deviceCondition.operator.symbol, deviceCondition.value.longValue() / 100.0);
                Entity entity = deviceCondition.entity;
                // The entity is dereferenced without a null check, as in BatteryDecorator, so the
                // condition needs its entity set.
                builder.title = entity.getName();
                builder.description = description;
                if (entity instanceof Device) {
                    Device device = (Device) entity;
                    builder.subtitle = device.area == null ? null : device.area.getName();
                }
            }
            return builder.build();
        }
    }

    /**
     * Shows a temperature threshold from a value in hundredths of a degree Celsius, with the
     * thermometer icon.
     */
    private final class TemperatureDecorator implements Decorator {
        public final ConditionViewModel decorate(ICondition condition) {
            ConditionViewModel.Builder builder = new ConditionViewModel.Builder();
            builder.condition = condition;
            builder.icon = R.drawable.icon_thermometer;
            if (condition instanceof Condition) {
                Condition deviceCondition = (Condition) condition;
                // Example: 2150 gives "21.5 °C" and -250 gives "-2.5 °C", each after the
                // operator's symbol. The degree sign is passed as a separate argument to the %s
                // before the C.
                String description = String.format(Locale.US, "%s %.1f %sC", deviceCondition.operator.symbol, deviceCondition.value.longValue() / 100.0, "°");
                Entity entity = deviceCondition.entity;
                // As in the humidity case, the title comes straight from the entity's name without
                // a fallback for a missing entity.
                builder.title = entity.getName();
                builder.description = description;
                if (entity instanceof Device) {
                    Device device = (Device) entity;
                    builder.subtitle = device.area == null ? null : device.area.getName();
                }
            }
            return builder.build();
        }
    }
}
