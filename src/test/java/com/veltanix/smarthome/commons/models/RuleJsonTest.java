/*
 * Builds rules against a Home holding the devices, writes them with EntityParser.toJson, checks
 * chosen fields of the scenario object, and reads them back with a deserializer that resolves
 * device ids through the Home. The first test covers every part of a rule; the second changes the
 * conditions in a set order and evaluates the read-back condition tree with holds. The ids given
 * here must match those the Home returns, or conditions and actions cannot be resolved on reading.
 */
package com.veltanix.smarthome.commons.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.Notification;
import com.veltanix.smarthome.commons.models.components.IContactSensorComponent;
import com.veltanix.smarthome.commons.models.components.SwitchComponent;
import com.veltanix.smarthome.commons.models.conditions.And;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.models.conditions.Or;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A rule written as the gateway's JSON and read back, as the app does for every rule it sends and receives. */
@RunWith(RobolectricTestRunner.class)
public class RuleJsonTest {

    @Test
    public void triggersConditionsActionsAndTimeFramesComeBackAsWritten() {
        Switch lamp = new Switch();
        // 16777216 is 1 << 24.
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
        // 7 * 3600 + 30 * 60 = 27000 seconds, written as "07:30".
        half8.timeInSeconds = 7 * 3600 + 30 * 60;
        rule.add(new Timer(weekdays, half8));
        Condition opened = door.get(IContactSensorComponent.class).isOpen();
        // The trigger flag makes a condition a trigger; the lamp-off condition added below stays a
        // plain condition.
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
        // A time frame from 22:00 to ten minutes before sunrise; the offset of -600 seconds is
        // written under stop.time.offset.
        rule.add(new TimeFrame(new Timer(new WeekDate(), ten), new Timer(new WeekDate(), sunrise)));
        rule.addAction(new Notification("Door", "Opened"));
        rule.addAction(new Action(lamp, 0, 1L));

        String json = EntityParser.toJson(rule);
        JsonObject scenario = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("scenario");
        // Title and text of the notification are joined with a bar into the single notify field.
        assertEquals("Door|Opened", scenario.get("notify").getAsString());
        // The rule's cooldown goes out under the key timeout.
        assertEquals(60, scenario.get("timeout").getAsInt());
        assertEquals("07:30", scenario.getAsJsonArray("timers").get(0).getAsJsonObject().getAsJsonObject("time").get("time").getAsString());
        // Monday and Friday are written as 1 and 5.
        assertEquals("[1,5]", scenario.getAsJsonArray("timers").get(0).getAsJsonObject().get("day").toString());
        assertTrue(scenario.getAsJsonObject("if").has("&"));
        assertEquals(-600, scenario.getAsJsonArray("timeframes").get(0).getAsJsonObject().getAsJsonObject("stop")
                .getAsJsonObject("time").get("offset").getAsInt());
        // Only the device action is listed in entities; the notification goes out through notify
        // instead.
        assertEquals("[{\"id\":16777216,\"function\":0,\"value\":1}]", scenario.getAsJsonArray("entities").toString());

        // The deserializer parses any Entity, so the result is cast to Rule.
        Rule read = (Rule) EntityParser.createFullDeserializer(home).fromJson(json, Entity.class);

        assertTrue(read.isEqualTo(rule));
        assertEquals(rule.getTriggers(), read.getTriggers());
        assertEquals(rule.getConditions(), read.getConditions());
        assertEquals(rule.getActions(), read.getActions());
    }

    @Test
    public void aConditionRemovedBeforeMoreTriggersLeavesTheOthersRequiredByEveryTrigger() {
        Home home = new Home();
        List<ICondition> lampsOn = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Switch lamp = new Switch();
            lamp.id = 16777216 + i;
            home.add(lamp);
            lampsOn.add(lamp.get(SwitchComponent.class).isOn());
        }
        List<Condition> doorsOpened = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ContactSensor door = new ContactSensor(DeviceType.CONTACT_SENSOR);
            door.id = 16777226 + i;
            home.add(door);
            Condition opened = door.get(IContactSensorComponent.class).isOpen();
            opened.trigger = true;
            doorsOpened.add(opened);
        }

        // Four lamps on, door 0 opened; then lamp 0 is taken out and doors 1 and 2 are added.
        Rule rule = new Rule();
        // The lamp conditions stay plain conditions, since their trigger flag is never set.
        rule.addAll(lampsOn);
        rule.add(doorsOpened.get(0));
        // The lamp condition is removed before doors 1 and 2 become triggers, so the remaining
        // three lamps must still be required under every trigger.
        rule.remove(lampsOn.get(0));
        rule.add(doorsOpened.get(1));
        rule.add(doorsOpened.get(2));

        Rule read = (Rule) EntityParser.createFullDeserializer(home).fromJson(EntityParser.toJson(rule), Entity.class);
        for (int door = 0; door < 3; door++) {
            // Lamps 1 to 3 plus any one door must satisfy the tree; dropping lamp 1 must not.
            List<ICondition> met = new ArrayList<>(lampsOn.subList(1, 4));
            met.add(doorsOpened.get(door));
            assertTrue("lamps 1-3 on, door " + door + " opened", holds(read.conditionTree.root, met));
            met.remove(lampsOn.get(1));
            assertFalse("lamp 1 off, door " + door + " opened", holds(read.conditionTree.root, met));
        }
    }

    /** Whether the condition tree holds when exactly the given triggers and conditions are met. */
    private static boolean holds(ICondition tree, List<ICondition> met) {
        // And and Or nodes are treated as binary, with get(0) and get(1); a leaf holds when the
        // met list contains it by equals.
        if (tree instanceof And) return holds(((And) tree).get(0), met) && holds(((And) tree).get(1), met);
        if (tree instanceof Or) return holds(((Or) tree).get(0), met) || holds(((Or) tree).get(1), met);
        return met.contains(tree);
    }
}
