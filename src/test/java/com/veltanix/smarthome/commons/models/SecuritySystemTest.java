/*
 * Builds security systems as the system helper does, creating the walkout scene, the rules and the
 * area with SecuritySystemFactory around a new SecurityModule. It then checks the rules' triggers
 * and active flags, and the completeness, silence and version checks. devices numbers the devices
 * upward from 1 << 24 and marks them hidden in group 240; rule looks a rule up by its groupType.
 */
package com.veltanix.smarthome.commons.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.security.ContactSensor;
import com.veltanix.smarthome.commons.models.devices.security.MotionSensor;
import com.veltanix.smarthome.commons.models.devices.security.RemoteControl;
import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hidden scene, rules and area the security system is built of, and the checks made on them. */
@RunWith(RobolectricTestRunner.class)
public class SecuritySystemTest {

    private static List<Entity> devices(Device... devices) {
        List<Entity> list = new ArrayList<>();
        // 1 << 24 is 16777216; each later device gets the next id.
        long id = 1 << 24;
        for (Device device : devices) {
            device.id = id++;
            device.groupId = 240;
            device.hidden = true;
            list.add(device);
        }
        return list;
    }

    /** A system as the installation builds it for the devices. */
    private static SecuritySystem system(List<Entity> devices, boolean silent) {
        SecuritySystem system = new SecuritySystem();
        system.securityModule = new SecurityModule();
        system.devices = devices;
        Scene walkout = SecuritySystemFactory.createWalkoutScene(system.securityModule, devices);
        // The walkout scene gets its fixed id, 1 << 25 = 33554432, before it is added.
        walkout.id = 1 << 25;
        system.add(walkout);
        for (Rule rule : SecuritySystemFactory.createRules(system.securityModule, devices, walkout, silent)) system.add(rule);
        system.add(SecuritySystemFactory.createArea(system.securityModule, devices));
        return system;
    }

    private static Rule rule(SecuritySystem system, int number) {
        // Rules are found by their groupType number; null comes back when none has it.
        for (Rule rule : system.rules) if (rule.groupType == number) return rule;
        return null;
    }

    private static List<Long> triggers(Rule rule) {
        List<Long> ids = new ArrayList<>();
        // Each trigger is cast to Condition to read its entity id.
        for (ICondition trigger : rule.getTriggers()) ids.add(((Condition) trigger).getEntityId());
        return ids;
    }

    @Test
    public void theRulesCoverTheSensorsInGroupsOfThree() {
        List<Entity> devices = devices(new Siren(), new RemoteControl(), new ContactSensor(), new ContactSensor(),
                new ContactSensor(), new ContactSensor(), new MotionSensor());
        SecuritySystem system = system(devices, false);
        long module = system.securityModule.id;

        // Seven devices give 21 rules.
        assertEquals(21, system.rules.size());
        assertEquals(List.of(devices.get(1).id, module), triggers(rule(system, 1)));
        // Four contact sensors split into groups of three: rule 13 takes the first three, and rule
        // 14 takes the fourth alone and is active, while rule 15 is not.
        assertEquals(List.of(devices.get(2).id, devices.get(3).id, devices.get(4).id), triggers(rule(system, 13)));
        assertEquals(List.of(devices.get(5).id), triggers(rule(system, 14)));
        assertTrue(rule(system, 14).isActive());
        assertFalse(rule(system, 15).isActive());
        assertTrue(rule(system, 20).isActive());
        assertFalse(rule(system, 21).isActive());
        assertFalse(rule(system, 12).isActive());
        // Delay, the four contacts armed, the module set to armed.
        assertEquals(6, system.getWalkoutScene().getActions().size());
        assertEquals(8, system.getArea().entities.size());
    }

    @Test
    public void aSystemIsCompleteOnlyAsTheFactoryBuildsItAndFuturisticWhenANewerAppBuiltIt() {
        SecuritySystem system = system(devices(new Siren(), new ContactSensor()), false);
        assertTrue(system.isComplete());
        assertFalse(system.isSilent());
        assertFalse(system.isFuturistic());
        // Adding a device after building is enough to make the system incomplete.
        system.devices.addAll(devices(new MotionSensor()));
        assertFalse(system.isComplete());

        SecuritySystem silent = system(devices(new Siren()), true);
        assertTrue(silent.isSilent());
        assertTrue(silent.isComplete());
        // Rule 5's smdVersion decides: 0 makes the silent system incomplete, while 2 marks it as
        // futuristic.
        rule(silent, 5).smdVersion = 0;
        assertFalse(silent.isComplete());
        rule(silent, 5).smdVersion = 2;
        assertTrue(silent.isFuturistic());

        // 128 gives version 1 and 7 gives 0.
        assertEquals(1, SecuritySystem.versionOf(128));
        assertEquals(0, SecuritySystem.versionOf(7));
        // Built without the factory parts and without a siren, this system must not count as
        // complete.
        SecuritySystem sirenless = new SecuritySystem();
        sirenless.securityModule = new SecurityModule();
        sirenless.devices = devices(new ContactSensor());
        assertFalse(sirenless.isComplete());
    }
}
