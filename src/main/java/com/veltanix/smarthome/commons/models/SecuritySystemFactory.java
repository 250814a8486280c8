/*
 * Builds the hidden area, the walkout scene and the rule set that make up a security system around
 * one SecurityModule and the devices passed in with it. Callers pass the same entity list to each
 * method, and createRules also needs the scene from createWalkoutScene because several rules play
 * or stop it. Every object gets group id 240, a "[security,android]" name prefix and hidden set to
 * true. Each rule's groupType is also the argument to SecuritySystem.versionOf. The rules move the
 * module through DISARMED, PRE_WALKOUT, WALKOUT, ARMED and the alarm or error states, while the
 * sensor rules write flag values onto the module that later rules read.
 */
package com.veltanix.smarthome.commons.models;

import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.Delay;
import com.veltanix.smarthome.commons.models.actions.Notification;
import com.veltanix.smarthome.commons.models.actions.NotificationFactory;
import com.veltanix.smarthome.commons.models.conditions.And;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.ConditionTree;
import com.veltanix.smarthome.commons.models.conditions.Or;
import com.veltanix.smarthome.commons.models.devices.security.ContactSensor;
import com.veltanix.smarthome.commons.models.devices.security.MotionSensor;
import com.veltanix.smarthome.commons.models.devices.security.RemoteControl;
import com.veltanix.smarthome.commons.models.devices.security.SecurityState;
import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.utils.Collections;

import java.util.ArrayList;
import java.util.List;

public final class SecuritySystemFactory {

    private NotificationFactory notificationFactory;

    public SecuritySystemFactory(NotificationFactory notificationFactory) {
        this.notificationFactory = notificationFactory;
    }

    /**
     * Puts the module and every given entity into one area, module first. The list is added as
     * passed, with no filtering by device type.
     */
    public static Area createArea(SecurityModule module, List<Entity> entities) {
        Area area = new Area();
        area.setName(String.format("%s Room", "[security,android]"));
        area.groupId = 240;
        // security system room is hidden
        area.hidden = true;

        area.add(module);
        area.addAll(entities);
        return area;
    }

    /**
     * Arms only the contact sensors, after a Delay of 85, and sets ARMED as the last action, so
     * the contacts are armed before the state changes. Rule 02 plays this scene on the way to
     * WALKOUT, and rules 05 and 09 stop it. Its groupType of 128 lies outside the 1–25 range used
     * by the rules.
     */
    public static Scene createWalkoutScene(SecurityModule module, List<Entity> entities) {
        List<ContactSensor> contacts = Collections.findAll(entities, ContactSensor.class);
        Scene scene = new Scene();
        scene.setName(String.format("%s Walkout Time", "[security,android]"));
        scene.groupId = 240;
        scene.groupType = 128;
        // security system scene is hidden
        scene.hidden = true;
        scene.smdVersion = SecuritySystem.versionOf(128);
        scene.addAction(new Delay(85));
        for (ContactSensor sensor : contacts) {
            scene.addAction(sensor.arm());
        }
        scene.addAction(module.actionFactory.setState(SecurityState.ARMED));
        return scene;
    }

    /**
     * Same as the four-argument form with isSilent false, so rule 03 keeps its alarm notification.
     */
    public static List<Rule> createRules(SecurityModule module, List<Entity> entities, Scene walkoutScene) {
        return createRules(module, entities, walkoutScene, false);
    }

    /**
     * Looks up one siren and every remote, contact and motion sensor in entities, then builds each
     * rule in turn. Each rule's active flag depends on how many contacts or motion sensors exist,
     * so a rule for an absent device group is still returned but inactive. Returns 21 rules.
     */
    public static List<Rule> createRules(SecurityModule module, List<Entity> entities, Scene walkoutScene, boolean isSilent) {
        // This single siren is dereferenced by rules 01, 02, 04, 05, 06, 09 and 12 and by
        // createRule3.
        Siren siren = Collections.find(entities, Siren.class);
        List<RemoteControl> remotes = Collections.findAll(entities, RemoteControl.class);
        List<ContactSensor> contacts = Collections.findAll(entities, ContactSensor.class);
        List<MotionSensor> motions = Collections.findAll(entities, MotionSensor.class);

        // Arming from any remote or from the module, with a DISARMED state condition, sets
        // PRE_WALKOUT and then arms every motion sensor, every contact sensor and finally the
        // siren.
        Rule rule01 = new Rule();
        rule01.setName(String.format("%s Rule 01", "[security,android]"));
        rule01.active = true;
        rule01.groupId = 240;
        rule01.groupType = 1;
        // security system rules are hidden
        rule01.hidden = true;
        rule01.smdVersion = SecuritySystem.versionOf(1);
        for (RemoteControl remote : remotes) {
            Condition condition = remote.conditionFactory.isArmed();
            condition.trigger = true;
            rule01.add(condition);
        }
        // Added after the remote loop, so rule01 still has a trigger when the remote list is
        // empty.
        Condition condition = module.conditionFactory.isArmed();
        condition.trigger = true;
        rule01.add(condition);
        rule01.add(module.conditionFactory.isState(SecurityState.DISARMED));
        rule01.addAction(module.actionFactory.setState(SecurityState.PRE_WALKOUT));
        for (MotionSensor sensor : motions) {
            rule01.addAction(sensor.arm());
        }
        for (ContactSensor sensor : contacts) {
            rule01.addAction(sensor.arm());
        }
        rule01.addAction(siren.arm());

        // Rule 02 and rule 06 share the siren-armed trigger and the PRE_WALKOUT condition and
        // differ only in module value 1. At 0, the rule moves on to WALKOUT and plays the walkout
        // scene. At 1, it sends a contact-opened notification and sets ARM_ERROR.
        Rule rule02 = new Rule();
        rule02.setName(String.format("%s Rule 02", "[security,android]"));
        rule02.active = true;
        rule02.groupId = 240;
        rule02.groupType = 2;
        // security system rules are hidden
        rule02.hidden = true;
        rule02.smdVersion = SecuritySystem.versionOf(2);
        condition = siren.conditionFactory.isArmed();
        condition.trigger = true;
        rule02.add(condition);
        rule02.add(module.conditionFactory.isState(SecurityState.PRE_WALKOUT));
        rule02.add(new Condition(module, 1, 0));
        rule02.addAction(module.actionFactory.setState(SecurityState.WALKOUT));
        rule02.addAction(walkoutScene.actionFactory.play());

        // Built by the public createRule3, so isSilent affects only this rule.
        Rule rule03 = createRule3(module, siren, isSilent);

        // On entering ARMED with module value 1 at 1, which rules 13–15 set when a contact opens,
        // this rule notifies and raises the alarm. It is active only when at least one contact
        // exists.
        Rule rule04 = new Rule();
        rule04.setName(String.format("%s Rule 04", "[security,android]"));
        rule04.active = !contacts.isEmpty();
        rule04.groupId = 240;
        rule04.groupType = 4;
        // security system rules are hidden
        rule04.hidden = true;
        rule04.smdVersion = SecuritySystem.versionOf(4);
        condition = module.conditionFactory.isState(SecurityState.ARMED);
        condition.trigger = true;
        rule04.add(condition);
        rule04.add(new Condition(module, 1, 1));
        rule04.addAction(NotificationFactory.createContactOpened());
        rule04.addAction(module.actionFactory.setState(SecurityState.ALARM_ACTIVATED));
        rule04.addAction(siren.actionFactory.activateAlarm());

        // Disarming from a remote or the module, or the module entering UNDEFINED, stops the
        // walkout scene, disarms the siren and all sensors, and sets DISARMED last. Unlike in rule
        // 01, every module condition here is a trigger.
        Rule rule05 = new Rule();
        rule05.setName(String.format("%s Rule 05", "[security,android]"));
        rule05.active = true;
        rule05.groupId = 240;
        rule05.groupType = 5;
        // security system rules are hidden
        rule05.hidden = true;
        rule05.smdVersion = SecuritySystem.versionOf(5);
        for (RemoteControl remote : remotes) {
            condition = remote.conditionFactory.isDisarmed();
            condition.trigger = true;
            rule05.add(condition);
        }
        condition = module.conditionFactory.isDisarmed();
        condition.trigger = true;
        rule05.add(condition);
        condition = module.conditionFactory.isState(SecurityState.UNDEFINED);
        condition.trigger = true;
        rule05.add(condition);
        rule05.addAction(walkoutScene.actionFactory.stop());
        rule05.addAction(siren.disarm());
        for (MotionSensor sensor : motions) {
            rule05.addAction(sensor.disarm());
        }
        for (ContactSensor sensor : contacts) {
            rule05.addAction(sensor.disarm());
        }
        rule05.addAction(module.actionFactory.setState(SecurityState.DISARMED));

        Rule rule06 = new Rule();
        rule06.setName(String.format("%s Rule 06", "[security,android]"));
        rule06.active = !contacts.isEmpty();
        rule06.groupId = 240;
        rule06.groupType = 6;
        // security system rules are hidden
        rule06.hidden = true;
        rule06.smdVersion = SecuritySystem.versionOf(6);
        condition = siren.conditionFactory.isArmed();
        condition.trigger = true;
        rule06.add(condition);
        rule06.add(module.conditionFactory.isState(SecurityState.PRE_WALKOUT));
        rule06.add(new Condition(module, 1, 1));
        rule06.addAction(NotificationFactory.createContactOpened());
        rule06.addAction(module.actionFactory.setState(SecurityState.ARM_ERROR));
        rule06.addAction(siren.actionFactory.armError());

        // Uses an explicit ConditionTree instead of add: (siren tampered OR module value 6 at 1)
        // AND (PRE_WALKOUT OR WALKOUT). Only the two tamper conditions are triggers. Module value
        // 6 is the one that rules 23–25 set when a motion sensor is tampered.
        Rule rule09 = new Rule();
        rule09.setName(String.format("%s Rule 09", "[security,android]"));
        rule09.active = true;
        rule09.groupId = 240;
        rule09.groupType = 9;
        // security system rules are hidden
        rule09.hidden = true;
        rule09.smdVersion = SecuritySystem.versionOf(9);
        condition = siren.conditionFactory.isTampered();
        condition.trigger = true;
        Condition condition1 = new Condition(module, 6, 1);
        condition1.trigger = true;
        Or or = new Or(condition, condition1);
        // condition and condition1 are reassigned for the state pair only after the first Or
        // already holds the tamper objects.
        condition = module.conditionFactory.isState(SecurityState.PRE_WALKOUT);
        condition1 = module.conditionFactory.isState(SecurityState.WALKOUT);
        Or or1 = new Or(condition, condition1);
        And and = new And(or, or1);
        rule09.conditionTree = new ConditionTree(and);
        rule09.addAction(new Notification("security_alert", "notification_tampered"));
        rule09.addAction(walkoutScene.actionFactory.stop());
        rule09.addAction(module.actionFactory.setState(SecurityState.ARM_ERROR));
        rule09.addAction(siren.actionFactory.armError());

        // Built with active false whatever the inputs. It pairs entering PRE_WALKOUT with a
        // disconnected siren, giving a notification and ARM_ERROR.
        Rule rule12 = new Rule();
        rule12.setName(String.format("%s Rule 12", "[security,android]"));
        rule12.active = false;
        rule12.groupId = 240;
        rule12.groupType = 12;
        // security system rules are hidden
        rule12.hidden = true;
        rule12.smdVersion = SecuritySystem.versionOf(12);
        condition = module.conditionFactory.isState(SecurityState.PRE_WALKOUT);
        condition.trigger = true;
        rule12.add(condition);
        rule12.add(siren.conditionFactory.isDisconnected());
        rule12.addAction(new Notification("security_alert", "notification_siren_disconnected"));
        rule12.addAction(module.actionFactory.setState(SecurityState.ARM_ERROR));

        // Contact sensors are handled three per rule: rules 13, 14 and 15 cover indices 0–2, 3–5
        // and 6–8. An opening sensor in a group, while the state is not DISARMED, writes 1 to
        // module value 1 and to the group's own value (2, 3 or 4). With 5 contacts, rules 13 and
        // 14 are active (5 > 3) and rule 15 is not (5 is not > 6). No open or close rule reads
        // contacts past index 8.
        Rule rule13 = new Rule();
        rule13.setName(String.format("%s Rule 13", "[security,android]"));
        rule13.active = !contacts.isEmpty();
        rule13.groupId = 240;
        rule13.groupType = 13;
        // security system rules are hidden
        rule13.hidden = true;
        rule13.smdVersion = SecuritySystem.versionOf(13);
        for (ContactSensor sensor : Collections.subList(contacts, 0, 3)) {
            condition = sensor.conditionFactory.isOpen();
            condition.trigger = true;
            rule13.add(condition);
        }
        rule13.add(module.conditionFactory.isNotState(SecurityState.DISARMED));
        rule13.addAction(new Action(module, 1, 1L));
        rule13.addAction(new Action(module, 2, 1L));

        Rule rule14 = new Rule();
        rule14.setName(String.format("%s Rule 14", "[security,android]"));
        rule14.active = contacts.size() > 3;
        rule14.groupId = 240;
        rule14.groupType = 14;
        // security system rules are hidden
        rule14.hidden = true;
        rule14.smdVersion = SecuritySystem.versionOf(14);
        for (ContactSensor sensor : Collections.subList(contacts, 3, 6)) {
            condition = sensor.conditionFactory.isOpen();
            condition.trigger = true;
            rule14.add(condition);
        }
        rule14.add(module.conditionFactory.isNotState(SecurityState.DISARMED));
        rule14.addAction(new Action(module, 1, 1L));
        rule14.addAction(new Action(module, 3, 1L));

        Rule rule15 = new Rule();
        rule15.setName(String.format("%s Rule 15", "[security,android]"));
        rule15.active = contacts.size() > 6;
        rule15.groupId = 240;
        rule15.groupType = 15;
        // security system rules are hidden
        rule15.hidden = true;
        rule15.smdVersion = SecuritySystem.versionOf(15);
        for (ContactSensor sensor : Collections.subList(contacts, 6, 9)) {
            condition = sensor.conditionFactory.isOpen();
            condition.trigger = true;
            rule15.add(condition);
        }
        rule15.add(module.conditionFactory.isNotState(SecurityState.DISARMED));
        rule15.addAction(new Action(module, 1, 1L));
        rule15.addAction(new Action(module, 4, 1L));

        // Mirrors rules 13–15: a closing sensor in the group writes 0 to the group's value (2, 3
        // or 4). Each sensor adds two isClosed conditions, one as a trigger and one plain. Module
        // value 1 is left for rule 19 to clear.
        Rule rule16 = new Rule();
        rule16.setName(String.format("%s Rule 16", "[security,android]"));
        rule16.active = !contacts.isEmpty();
        rule16.groupId = 240;
        rule16.groupType = 16;
        // security system rules are hidden
        rule16.hidden = true;
        rule16.smdVersion = SecuritySystem.versionOf(16);
        for (ContactSensor sensor : Collections.subList(contacts, 0, 3)) {
            condition = sensor.conditionFactory.isClosed();
            condition.trigger = true;
            rule16.add(condition);
            rule16.add(sensor.conditionFactory.isClosed());
        }
        rule16.add(module.conditionFactory.isNotState(SecurityState.DISARMED));
        rule16.addAction(new Action(module, 2, 0L));

        Rule rule17 = new Rule();
        rule17.setName(String.format("%s Rule 17", "[security,android]"));
        rule17.active = contacts.size() > 3;
        rule17.groupId = 240;
        rule17.groupType = 17;
        // security system rules are hidden
        rule17.hidden = true;
        rule17.smdVersion = SecuritySystem.versionOf(17);
        for (ContactSensor sensor : Collections.subList(contacts, 3, 6)) {
            condition = sensor.conditionFactory.isClosed();
            condition.trigger = true;
            rule17.add(condition);
            rule17.add(sensor.conditionFactory.isClosed());
        }
        rule17.add(module.conditionFactory.isNotState(SecurityState.DISARMED));
        rule17.addAction(new Action(module, 3, 0L));

        Rule rule18 = new Rule();
        rule18.setName(String.format("%s Rule 18", "[security,android]"));
        rule18.active = contacts.size() > 6;
        rule18.groupId = 240;
        rule18.groupType = 18;
        // security system rules are hidden
        rule18.hidden = true;
        rule18.smdVersion = SecuritySystem.versionOf(18);
        for (ContactSensor sensor : Collections.subList(contacts, 6, 9)) {
            condition = sensor.conditionFactory.isClosed();
            condition.trigger = true;
            rule18.add(condition);
            rule18.add(sensor.conditionFactory.isClosed());
        }
        rule18.add(module.conditionFactory.isNotState(SecurityState.DISARMED));
        rule18.addAction(new Action(module, 4, 0L));

        // Triggers when any of module values 2, 3 or 4 becomes 0 and carries plain conditions that
        // all three are 0, then writes 0 to value 1. So value 1, which rule 04 and createRule3
        // read, drops only after every contact group has closed. Example: groups 0–2 and 3–5 open,
        // then group 0–2 closes; value 3 is still 1, so value 1 stays at 1.
        Rule rule19 = new Rule();
        rule19.setName(String.format("%s Rule 19", "[security,android]"));
        rule19.active = !contacts.isEmpty();
        rule19.groupId = 240;
        rule19.groupType = 19;
        // security system rules are hidden
        rule19.hidden = true;
        rule19.smdVersion = SecuritySystem.versionOf(19);
        condition = new Condition(module, 2, 0);
        condition.trigger = true;
        rule19.add(condition);
        condition = new Condition(module, 3, 0);
        condition.trigger = true;
        rule19.add(condition);
        condition = new Condition(module, 4, 0);
        condition.trigger = true;
        rule19.add(condition);
        rule19.add(module.conditionFactory.isNotState(SecurityState.DISARMED));
        rule19.add(new Condition(module, 2, 0));
        rule19.add(new Condition(module, 3, 0));
        rule19.add(new Condition(module, 4, 0));
        rule19.addAction(new Action(module, 1, 0L));

        // Motion sensors use the same three-per-rule split. Motion detected in any group, while
        // not DISARMED, writes 1 to module value 5, which createRule3 uses as a trigger.
        Rule rule20 = new Rule();
        rule20.setName(String.format("%s Rule 20", "[security,android]"));
        rule20.active = !motions.isEmpty();
        rule20.groupId = 240;
        rule20.groupType = 20;
        // security system rules are hidden
        rule20.hidden = true;
        rule20.smdVersion = SecuritySystem.versionOf(20);
        for (MotionSensor sensor : Collections.subList(motions, 0, 3)) {
            condition = sensor.conditionFactory.isMotionDetected();
            condition.trigger = true;
            rule20.add(condition);
        }
        rule20.add(module.conditionFactory.isNotState(SecurityState.DISARMED));
        rule20.addAction(new Action(module, 5, 1L));

        Rule rule21 = new Rule();
        rule21.setName(String.format("%s Rule 21", "[security,android]"));
        rule21.active = motions.size() > 3;
        rule21.groupId = 240;
        rule21.groupType = 21;
        // security system rules are hidden
        rule21.hidden = true;
        rule21.smdVersion = SecuritySystem.versionOf(21);
        for (MotionSensor sensor : Collections.subList(motions, 3, 6)) {
            condition = sensor.conditionFactory.isMotionDetected();
            condition.trigger = true;
            rule21.add(condition);
        }
        rule21.add(module.conditionFactory.isNotState(SecurityState.DISARMED));
        rule21.addAction(new Action(module, 5, 1L));

        Rule rule22 = new Rule();
        rule22.setName(String.format("%s Rule 22", "[security,android]"));
        rule22.active = motions.size() > 6;
        rule22.groupId = 240;
        rule22.groupType = 22;
        // security system rules are hidden
        rule22.hidden = true;
        rule22.smdVersion = SecuritySystem.versionOf(22);
        for (MotionSensor sensor : Collections.subList(motions, 6, 9)) {
            condition = sensor.conditionFactory.isMotionDetected();
            condition.trigger = true;
            rule22.add(condition);
        }
        rule22.add(module.conditionFactory.isNotState(SecurityState.DISARMED));
        rule22.addAction(new Action(module, 5, 1L));

        // Tamper on any motion sensor in a group, while not DISARMED, writes 1 to module value 6.
        // Both createRule3 and rule 09 use that value as a trigger.
        Rule rule23 = new Rule();
        rule23.setName(String.format("%s Rule 23", "[security,android]"));
        rule23.active = !motions.isEmpty();
        rule23.groupId = 240;
        rule23.groupType = 23;
        // security system rules are hidden
        rule23.hidden = true;
        rule23.smdVersion = SecuritySystem.versionOf(23);
        for (MotionSensor sensor : Collections.subList(motions, 0, 3)) {
            condition = sensor.conditionFactory.isTampered();
            condition.trigger = true;
            rule23.add(condition);
        }
        rule23.add(module.conditionFactory.isNotState(SecurityState.DISARMED));
        rule23.addAction(new Action(module, 6, 1L));

        Rule rule24 = new Rule();
        rule24.setName(String.format("%s Rule 24", "[security,android]"));
        rule24.active = motions.size() > 3;
        rule24.groupId = 240;
        rule24.groupType = 24;
        // security system rules are hidden
        rule24.hidden = true;
        rule24.smdVersion = SecuritySystem.versionOf(24);
        for (MotionSensor sensor : Collections.subList(motions, 3, 6)) {
            condition = sensor.conditionFactory.isTampered();
            condition.trigger = true;
            rule24.add(condition);
        }
        rule24.add(module.conditionFactory.isNotState(SecurityState.DISARMED));
        rule24.addAction(new Action(module, 6, 1L));

        Rule rule25 = new Rule();
        rule25.setName(String.format("%s Rule 25", "[security,android]"));
        rule25.active = motions.size() > 6;
        rule25.groupId = 240;
        rule25.groupType = 25;
        // security system rules are hidden
        rule25.hidden = true;
        rule25.smdVersion = SecuritySystem.versionOf(25);
        for (MotionSensor sensor : Collections.subList(motions, 6, 9)) {
            condition = sensor.conditionFactory.isTampered();
            condition.trigger = true;
            rule25.add(condition);
        }
        rule25.add(module.conditionFactory.isNotState(SecurityState.DISARMED));
        rule25.addAction(new Action(module, 6, 1L));

        // The returned list follows rule number order.
        List<Rule> rules = new ArrayList<>();
        rules.add(rule01);
        rules.add(rule02);
        rules.add(rule03);
        rules.add(rule04);
        rules.add(rule05);
        rules.add(rule06);
        rules.add(rule09);
        rules.add(rule12);
        rules.add(rule13);
        rules.add(rule14);
        rules.add(rule15);
        rules.add(rule16);
        rules.add(rule17);
        rules.add(rule18);
        rules.add(rule19);
        rules.add(rule20);
        rules.add(rule21);
        rules.add(rule22);
        rules.add(rule23);
        rules.add(rule24);
        rules.add(rule25);
        return rules;
    }

    /**
     * Any of module values 1, 5 or 6 becoming VALUE_ON, or the siren reporting tamper, triggers
     * this rule, with ARMED as a plain condition. It then sets ALARM_ACTIVATED and sounds the
     * siren. Being public and static, it can rebuild just this rule with a different isSilent
     * value.
     */
    public static Rule createRule3(SecurityModule module, Siren siren, boolean isSilent) {
        Rule rule03 = new Rule();
        rule03.setName(String.format("%s Rule 03", "[security,android]"));
        rule03.active = true;
        rule03.groupId = 240;
        rule03.groupType = 3;
        // security system rules are hidden
        rule03.hidden = true;
        rule03.smdVersion = SecuritySystem.versionOf(3);
        Condition condition = new Condition(module, 1, SecurityModule.VALUE_ON);
        condition.trigger = true;
        rule03.add(condition);
        condition = new Condition(module, 5, SecurityModule.VALUE_ON);
        condition.trigger = true;
        rule03.add(condition);
        condition = siren.conditionFactory.isTampered();
        condition.trigger = true;
        rule03.add(condition);
        condition = new Condition(module, 6, SecurityModule.VALUE_ON);
        condition.trigger = true;
        rule03.add(condition);
        rule03.add(module.conditionFactory.isState(SecurityState.ARMED));
        // With isSilent set, only the notification is dropped. The state change and siren alarm
        // still happen.
        if (!isSilent) {
            rule03.addAction(new Notification("security_alert", "notification_alarm_activated"));
        }
        rule03.addAction(module.actionFactory.setState(SecurityState.ALARM_ACTIVATED));
        rule03.addAction(siren.actionFactory.activateAlarm());
        return rule03;
    }
}
