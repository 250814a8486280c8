package com.veltanix.smarthome.commons.models.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.components.IMotionSensorComponent;
import com.veltanix.smarthome.commons.models.components.SwitchComponent;
import com.veltanix.smarthome.commons.models.components.Thermometer;
import com.veltanix.smarthome.commons.models.devices._433.Actuator;
import com.veltanix.smarthome.commons.models.devices._433.Dimmer;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLight;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeSensor;
import com.veltanix.smarthome.commons.parsers.events.StateUpdateEvent;
import com.veltanix.smarthome.commons.parsers.json.EntityParser;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Module data and states as the gateway sends them, read per device kind. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatesTest {

    /** A module from its data and a state message with the given functions. */
    private static Entity module(int type, String info, String functions) {
        Entity entity = EntityParser.createFullDeserializer(null).fromJson(
                "{\"module\":{\"id\":16777300,\"name\":\"M\",\"device\":" + type + ",\"info\":[" + info + "]}}", Entity.class);
        entity.setStates(new StateUpdateEvent("{\"module\":{\"id\":16777300,\"functions\":[" + functions + "]}}", 9).states);
        return entity;
    }

    @Test
    public void a433DeviceIsPairedByItsLearnedAddressAndReadsItsFunctions() {
        Dimmer dimmer = (Dimmer) module(2, "84,0,0,129,0,0,0,0,0,0,0,0,0,0,0,0", "1,10");
        assertTrue(dimmer.isPaired());
        assertTrue(dimmer.isOn());
        assertEquals(10, dimmer.getLevel());
        assertFalse(((Dimmer) module(2, "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0", "0,0")).isPaired());

        // An actuator keeps its inverted direction in info byte 4: the invert action flips it.
        assertEquals(Actuator.VALUE_INVERTED.intValue(), ((Actuator) module(3, "1,0,0,129,0,0,0,0,0,0,0,0,0,0,0,0", "0")).getInvertedValue());
        assertEquals(Actuator.VALUE_NOT_INVERTED.intValue(), ((Actuator) module(3, "1,0,0,129,1,0,0,0,0,0,0,0,0,0,0,0", "0")).getInvertedValue());

        // A single-function message (function 0) carries one value.
        assertEquals(Arrays.asList(1L), new StateUpdateEvent("{\"module\":{\"id\":1,\"function\":0,\"value\":1}}", 1).states);
    }

    @Test
    public void aZigbeeDeviceTakesItsPairingAndComponentsFromItsInfo() {
        // Short id 0x1a01, Home Automation profile 0x0104, dimmable light, functions 1-4.
        ZigbeeLight light = (ZigbeeLight) module(40, "1,26,4,1,1,1,0,0,0,0,0,0,15,0,0,0", "1,0,0,1,127");
        assertTrue(light.isPaired());
        assertEquals(0x1a01, light.getShortId());
        assertTrue(light.get(SwitchComponent.class).isOn().isTrue());
        assertEquals(127, light.getLevel());
        // Lightness (function 7) is the stored value as a fraction of 254.
        assertEquals(0.5f, ((ZigbeeLight) module(40, "1,26,4,1,1,1,0,0,0,0,0,0,15,0,0,0", "1,0,0,1,127,0,0,127")).getLightness(), 0.001f);
        // Profile 0 (no Zigbee network yet): unpaired.
        assertFalse(((ZigbeeLight) module(40, "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0", "")).isPaired());

        // Motion sensor (IAS zone 0x000d) with battery, thermometer, alarm, tamper and humidity.
        ZigbeeSensor sensor = (ZigbeeSensor) module(37, "3,26,4,1,2,4,0,0,0,0,0,0,125,4,13,0",
                "1,0,0,150,2150,0,1,0,0,0,0,4550");
        assertEquals(21.5f, sensor.get(Thermometer.class).getTemperature(), 0.001f);
        assertEquals(45.5f, sensor.get(IHumiditySensor.class).getHumidity(), 0.001f);
        assertEquals(0.75f, sensor.get(IBatterySensor.class).getBatteryLife(), 0.001f);
        assertTrue(sensor.get(IMotionSensorComponent.class).isMotionDetected().isTrue());
        assertFalse(sensor.isOffline());
    }
}
