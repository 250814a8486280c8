/*
 * Builds a graph from a switch and a rule, keeps what is reachable from the rule's play action,
 * and asks Loops for the objects that form a loop. It finds none while the rule starts on a sunset
 * timer, and reports the lamp action once the lamp turning on also triggers the rule.
 */
package com.veltanix.smarthome.commons.utils.loopdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.commons.models.devices._433.Switch;
import com.veltanix.smarthome.commons.models.time.Sunset;
import com.veltanix.smarthome.commons.models.time.WeekDate;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Loop detection on the graph of a home's devices and rules. */
@RunWith(RobolectricTestRunner.class)
public class LoopsTest {

    /**
     * The graph is cut down to the nodes reachable from play before the search, so only chains
     * that running the rule can start are examined.
     */
    private static Set<Object> loopersOf(Rule rule, Entity... entities) {
        EntityGraph graph = new EntityGraph(Arrays.asList(entities));
        Node play = new Node(rule.actionFactory.play());
        graph.retainReachable(play);
        return Loops.findIllegalObjects(graph, play);
    }

    @Test
    public void aRuleWhoseActionTriggersItIsALoopAndOneOnATimerIsNot() {
        Switch lamp = new Switch();
        lamp.id = 16777216;
        Rule rule = new Rule();
        rule.id = 50331648;
        rule.add(new Timer(new WeekDate(), new Sunset()));
        // The action sets function 0 of the lamp to 1, which turns it on.
        Action turnOn = new Action(lamp, 0, 1L);
        rule.addAction(turnOn);

        // The timer is the rule's only trigger and the lamp's action never reaches it, so nothing
        // loops.
        assertEquals(Collections.emptySet(), loopersOf(rule, lamp, rule));

        Condition lampTurnedOn = lamp.get(com.veltanix.smarthome.commons.models.components.SwitchComponent.class).isOn();
        lampTurnedOn.trigger = true;
        rule.add(lampTurnedOn);

        // Now play turns the lamp on, the lamp turning on triggers the rule, and the rule plays
        // again, so turnOn is among the objects reported.
        Set<Object> loopers = loopersOf(rule, lamp, rule);
        assertTrue(loopers.contains(turnOn));
    }
}
