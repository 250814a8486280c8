/*
 * Checks ConditionType.of against models built by hand. Timers are sorted by the kind of time they
 * use: sunrise, sunset or a fixed time. Time frames are sorted into day, night or a span between
 * two timers. Device conditions are sorted by the state check they make and by whether they are
 * triggers. The same condition object changes kind when its trigger flag is set, so that flag is
 * part of every device match. A condition whose state no matcher covers gives null.
 */
package com.veltanix.smarthome.ics2000.features.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.veltanix.smarthome.commons.models.components.IContactSensorComponent;
import com.veltanix.smarthome.commons.models.components.SwitchComponent;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.RelationalOperator;
import com.veltanix.smarthome.commons.models.conditions.TimeFrame;
import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.commons.models.devices.DeviceType;
import com.veltanix.smarthome.commons.models.devices._433.ContactSensor;
import com.veltanix.smarthome.commons.models.devices._433.Switch;
import com.veltanix.smarthome.commons.models.time.FixedTime;
import com.veltanix.smarthome.commons.models.time.Sunrise;
import com.veltanix.smarthome.commons.models.time.Sunset;
import com.veltanix.smarthome.commons.models.time.WeekDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The matchers that tell which kind a trigger or condition is, which decides how it is shown and edited. */
@RunWith(RobolectricTestRunner.class)
public class ConditionTypeTest {

    @Test
    public void timersAndTimeFramesAreToldApartByTheirTimes() {
        assertEquals(ConditionType.TRIGGER_SUNRISE, ConditionType.of(new Timer(new WeekDate(), new Sunrise())));
        assertEquals(ConditionType.TRIGGER_SUNSET, ConditionType.of(new Timer(new WeekDate(), new Sunset())));
        assertEquals(ConditionType.TRIGGER_TIMER, ConditionType.of(new Timer(new WeekDate(), new FixedTime())));
        assertEquals(ConditionType.CONDITION_DURING_DAYTIME, ConditionType.of(TimeFrame.dayTime()));
        assertEquals(ConditionType.CONDITION_DURING_NIGHTTIME, ConditionType.of(TimeFrame.nightTime()));
        // A frame built from two explicit timers, here a fixed time to sunrise, matches as a time
        // span rather than as day or night.
        assertEquals(ConditionType.CONDITION_WITHIN_TIME_SPAN, ConditionType.of(new TimeFrame(
                new Timer(new WeekDate(), new FixedTime()), new Timer(new WeekDate(), new Sunrise()))));
    }

    @Test
    public void deviceConditionsAreToldApartByDeviceStateAndTrigger() {
        Switch lamp = new Switch();
        Condition on = lamp.get(SwitchComponent.class).isOn();
        assertEquals(ConditionType.CONDITION_LIGHT_ON, ConditionType.of(on));
        // Only the flag changes here; the device and the state check stay the same.
        on.trigger = true;
        assertEquals(ConditionType.TRIGGER_LIGHT_ON, ConditionType.of(on));
        Condition off = lamp.get(SwitchComponent.class).isOff();
        off.trigger = true;
        assertEquals(ConditionType.TRIGGER_LIGHT_OFF, ConditionType.of(off));

        // The contact sensor is built with its device type. Its open check set as a trigger and
        // its closed check left as a plain condition map to different kinds.
        ContactSensor door = new ContactSensor(DeviceType.CONTACT_SENSOR);
        Condition opened = door.get(IContactSensorComponent.class).isOpen();
        opened.trigger = true;
        assertEquals(ConditionType.TRIGGER_CONTACT_OPEN, ConditionType.of(opened));
        assertEquals(ConditionType.CONDITION_CONTACT_CLOSED, ConditionType.of(door.get(IContactSensorComponent.class).isClosed()));

        // A state no matcher knows has no kind: it can be shown but not edited.
        assertNull(ConditionType.of(new Condition(lamp, 7, RelationalOperator.EQUAL, 1)));
    }
}
