package com.veltanix.smarthome.commons.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.Notification;
import com.veltanix.smarthome.commons.models.components.IContactSensorComponent;
import com.veltanix.smarthome.commons.models.components.SwitchComponent;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.TimeFrame;
import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.commons.models.devices.DeviceType;
import com.veltanix.smarthome.commons.models.devices._433.ContactSensor;
import com.veltanix.smarthome.commons.models.devices._433.Switch;
import com.veltanix.smarthome.commons.models.time.Day;
import com.veltanix.smarthome.commons.models.time.FixedTime;
import com.veltanix.smarthome.commons.models.time.Sunrise;
import com.veltanix.smarthome.commons.models.time.WeekDate;
import com.veltanix.smarthome.commons.parsers.json.EntityParser;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A rule written as the gateway's JSON and read back, as the app does for every rule it sends and receives. */
@RunWith(RobolectricTestRunner.class)
public class RuleJsonTest {

    @Test
    public void triggersConditionsActionsAndTimeFramesComeBackAsWritten() {
        Switch lamp = new Switch();
        lamp.id = 16777216;
        ContactSensor door = new ContactSensor(DeviceType.CONTACT_SENSOR);
        door.id = 16777217;
        Home home = new Home();
        home.add(lamp);
        home.add(door);

        Rule rule = new Rule();
        rule.id = 50331700;
        rule.setName("Door at night");
        rule.active = false;
        rule.cooldown = 60;
        WeekDate weekdays = new WeekDate();
        weekdays.setDays(Arrays.asList(Day.MONDAY, Day.FRIDAY));
        FixedTime half8 = new FixedTime();
        half8.timeInSeconds = 7 * 3600 + 30 * 60;
        rule.add(new Timer(weekdays, half8));
        Condition opened = door.get(IContactSensorComponent.class).isOpen();
        opened.trigger = true;
        rule.add(opened);
        Condition lampOn = lamp.get(SwitchComponent.class).isOn();
        lampOn.trigger = true;
        rule.add(lampOn);
        rule.add(lamp.get(SwitchComponent.class).isOff());
        FixedTime ten = new FixedTime();
        ten.timeInSeconds = 22 * 3600;
        Sunrise sunrise = new Sunrise();
        sunrise.offset = -600;
        rule.add(new TimeFrame(new Timer(new WeekDate(), ten), new Timer(new WeekDate(), sunrise)));
        rule.addAction(new Notification("Door", "Opened"));
        rule.addAction(new Action(lamp, 0, 1L));

        String json = EntityParser.toJson(rule);
        JsonObject scenario = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("scenario");
        assertEquals("Door|Opened", scenario.get("notify").getAsString());
        assertEquals(60, scenario.get("timeout").getAsInt());
        assertEquals("07:30", scenario.getAsJsonArray("timers").get(0).getAsJsonObject().getAsJsonObject("time").get("time").getAsString());
        assertEquals("[1,5]", scenario.getAsJsonArray("timers").get(0).getAsJsonObject().get("day").toString());
        assertTrue(scenario.getAsJsonObject("if").has("&"));
        assertEquals(-600, scenario.getAsJsonArray("timeframes").get(0).getAsJsonObject().getAsJsonObject("stop")
                .getAsJsonObject("time").get("offset").getAsInt());
        assertEquals("[{\"id\":16777216,\"function\":0,\"value\":1}]", scenario.getAsJsonArray("entities").toString());

        Rule read = (Rule) EntityParser.createFullDeserializer(home).fromJson(json, Entity.class);

        assertTrue(read.isEqualTo(rule));
        assertEquals(rule.getTriggers(), read.getTriggers());
        assertEquals(rule.getConditions(), read.getConditions());
        assertEquals(rule.getActions(), read.getActions());
    }
}
