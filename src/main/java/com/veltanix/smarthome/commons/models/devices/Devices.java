/*
 * Turns numeric device ids into concrete Device and Group models. createDevice resolves the id
 * through DeviceType.valueOf(int) and switches on the constant. Classes that serve several types
 * receive the constant or a fixed number. Ids without a case get a FutureDevice holding the raw
 * id. createGroup does the same for groups but recognises only the Zigbee light group.
 * containsComponent checks a list of entities for one that has a given component type.
 */
package com.veltanix.smarthome.commons.models.devices;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.FutureGroup;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.devices._433.Actuator;
import com.veltanix.smarthome.commons.models.devices._433.Chime;
import com.veltanix.smarthome.commons.models.devices._433.ContactSensor;
import com.veltanix.smarthome.commons.models.devices._433.Dimmer;
import com.veltanix.smarthome.commons.models.devices._433.Doorbell;
import com.veltanix.smarthome.commons.models.devices._433.DuskSensor;
import com.veltanix.smarthome.commons.models.devices._433.Light;
import com.veltanix.smarthome.commons.models.devices._433.MotionSensor;
import com.veltanix.smarthome.commons.models.devices._433.RemoteControl;
import com.veltanix.smarthome.commons.models.devices._433.Switch;
import com.veltanix.smarthome.commons.models.devices._433.WallSwitch;
import com.veltanix.smarthome.commons.models.devices.brel.BrelActuator;
import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.commons.models.devices.security.SmokeSensor;
import com.veltanix.smarthome.commons.models.devices.somfy.SomfyActuator;
import com.veltanix.smarthome.commons.models.devices.virtual.CameraModule;
import com.veltanix.smarthome.commons.models.devices.virtual.EnergyModule;
import com.veltanix.smarthome.commons.models.devices.virtual.LocationModule;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.models.devices.virtual.SystemModule;
import com.veltanix.smarthome.commons.models.devices.virtual.WeatherModule;
import com.veltanix.smarthome.commons.models.devices.zigbee.Lock;
import com.veltanix.smarthome.commons.models.devices.zigbee.PowerMeter;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLeakageSensor;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLight;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeRemote;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeSensor;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeSmokeSensor;

import java.util.ArrayList;
import java.util.List;

public final class Devices {
    /**
     * Device.Adapter calls this for every deserialized device. valueOf(int) never returns null, so
     * the switch never sees a null constant.
     */
    public static Device createDevice(final int type) {
        switch (DeviceType.valueOf(type)) {
            case SWITCH:
                return new Switch();
            case DIMMER:
                return new Dimmer();
            case LIGHT:
                return new Light();
            case ACTUATOR:
                return new Actuator();
            case MOTION_SENSOR:
                return new MotionSensor();
            case DOORBELL_ACDB_7000A:
                // Doorbell, ContactSensor, WallSwitch and ZigbeeLight each serve several types and
                // receive the matching constant as an argument.
                return new Doorbell(DeviceType.DOORBELL_ACDB_7000A);
            case DOORBELL_ACDB_7000B:
                return new Doorbell(DeviceType.DOORBELL_ACDB_7000B);
            case CONTACT_SENSOR:
                return new ContactSensor(DeviceType.CONTACT_SENSOR);
            // The four wall types and AWMT all build a WallSwitch, each with its own constant.
            case WALL_CONTROL_1_CHANNEL:
                return new WallSwitch(DeviceType.WALL_CONTROL_1_CHANNEL);
            case WALL_CONTROL_2_CHANNEL:
                return new WallSwitch(DeviceType.WALL_CONTROL_2_CHANNEL);
            case WALL_SWITCH_AGST_8800:
                return new WallSwitch(DeviceType.WALL_SWITCH_AGST_8800);
            case WALL_SWITCH_AGST_8802:
                return new WallSwitch(DeviceType.WALL_SWITCH_AGST_8802);
            case BREL_ACTUATOR:
                return new BrelActuator();
            case REMOTE_CONTROL_1_CHANNEL:
                // RemoteControl gets a number, not a constant: 1, 2, 4, 17, and 5 for the
                // AYCT-202. For the 3- and 16-channel types the number is not the channel count in
                // the name.
                return new RemoteControl(1);
            case REMOTE_CONTROL_2_CHANNEL:
                return new RemoteControl(2);
            case REMOTE_CONTROL_3_CHANNEL:
                return new RemoteControl(4);
            case REMOTE_CONTROL_16_CHANNEL:
                return new RemoteControl(17);
            case REMOTE_CONTROL_AYCT_202:
                return new RemoteControl(5);
            case CHIME:
                return new Chime();
            case DUSK_SENSOR:
                return new DuskSensor();
            case ARC_REMOTE:
                // Fully qualified because the simple names RemoteControl, ContactSensor and
                // MotionSensor are imported from the _433 package.
                return new com.veltanix.smarthome.commons.models.devices.security.RemoteControl();
            case ARC_SMOKE_SENSOR:
                return new SmokeSensor();
            case ARC_SIREN:
                return new Siren();
            case ARC_CONTACT_SENSOR:
                return new com.veltanix.smarthome.commons.models.devices.security.ContactSensor();
            case ARC_MOTION_SENSOR:
                return new com.veltanix.smarthome.commons.models.devices.security.MotionSensor();
            case AWMT:
                return new WallSwitch(DeviceType.AWMT);

            case CONTACT_SENSOR_2:
                return new ContactSensor(DeviceType.CONTACT_SENSOR_2);
            case ZIGBEE_MULTI_PURPOSE_SENSOR:
                return new ZigbeeSensor();
            case ZIGBEE_LOCK:
                return new Lock();
            case ZIGBEE_SWITCH:
                // Five Zigbee light types share ZigbeeLight, including ZIGBEE_LIGHT further down.
                return new ZigbeeLight(DeviceType.ZIGBEE_SWITCH);
            case ZIGBEE_DIMMER:
                return new ZigbeeLight(DeviceType.ZIGBEE_DIMMER);
            case ZIGBEE_TUNABLE:
                return new ZigbeeLight(DeviceType.ZIGBEE_TUNABLE);
            case ZIGBEE_RGB:
                return new ZigbeeLight(DeviceType.ZIGBEE_RGB);
            case ZIGBEE_LIGHT_LINK_REMOTE:
                return new ZigbeeRemote();

            case SOMFY_ACTUATOR:
                return new SomfyActuator();

            case ENERGY_MODULE:
                return new EnergyModule();
            case WEATHER_MODULE:
                return new WeatherModule();
            case SECURITY_MODULE:
                return new SecurityModule();

            case ZIGBEE_LIGHT:
                return new ZigbeeLight(DeviceType.ZIGBEE_LIGHT);

            case ZIGBEE_POWER_METER:
                return new PowerMeter();
            case ZIGBEE_LEAKAGE_SENSOR:
                return new ZigbeeLeakageSensor();
            case ZIGBEE_SMOKE_SENSOR:
                return new ZigbeeSmokeSensor();

            case CAMERA_MODULE:
                return new CameraModule();
            case LOCATION_MODULE:
                return new LocationModule();
            case SYSTEM_MODULE:
                return new SystemModule();

            // Both default and UNKNOWN land here with the raw id. This covers constants without a
            // case, such as ZIGBEE_UNKNOWN_DEVICE (32) and ZIGBEE_LIGHT_GROUP (48), and ids absent
            // from the enum, such as 99. Each gives a FutureDevice whose getType() still returns
            // that number.
            default:
            case UNKNOWN:
                return new FutureDevice(type);
        }
    }

    /**
     * Only id 48 gives a ZigbeeLightGroup. Every other id, including other known device types,
     * gives a FutureGroup that keeps the id.
     */
    public static Group createGroup(final int type) {
        switch (DeviceType.valueOf(type)) {
            case ZIGBEE_LIGHT_GROUP:
                return new ZigbeeLightGroup();
            default:
                return new FutureGroup(type);
        }
    }

    /**
     * Collects every entity whose has(type) is true and reports whether any was found, so an empty
     * list gives false.
     */
    @SuppressWarnings("unused")
    public static boolean containsComponent(final List<Entity> devices, final Class<?> type) {
        final List<Entity> filtered = new ArrayList<>();

        // A null list or null element throws NullPointerException.
        for (final Entity entity : devices) {
            if (entity.has(type)) {
                filtered.add(entity);
            }
        }

        return !filtered.isEmpty();
    }
}
