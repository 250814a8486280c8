/*
 * Builds a scene holding a device action, a delay and a group action, compares its JSON with an
 * exact string, and reads it back through an anonymous EntityProvider that resolves entities from
 * a map. Actions keep the order in which they were added, both when written and when read back.
 */
package com.veltanix.smarthome.commons.models;

import static org.junit.Assert.assertEquals;

import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.Delay;
import com.veltanix.smarthome.commons.models.actions.GroupAction;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices._433.Switch;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.commons.parsers.json.EntityParser;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A scene's actions as the gateway stores them: written by the app and read back. */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    @Test
    public void aScenesActionsAreWrittenInOrderAndReadBack() {
        Switch lamp = new Switch();
        lamp.id = 16777216;
        ZigbeeLightGroup lights = new ZigbeeLightGroup();
        lights.id = 134217728;
        Map<Long, Entity> entities = new HashMap<>();
        entities.put(lamp.id, lamp);
        entities.put(lights.id, lights);

        Scene scene = new Scene();
        scene.id = 33554432;
        scene.setName("Evening");
        // Function 0 with value 1 on the lamp.
        scene.getActions().add(new Action(lamp, 0, 1));
        scene.getActions().add(new Delay(90));
        scene.getActions().add(new GroupAction(lights, 5, 123456, true));

        String json = EntityParser.toJson(scene);
        // A delay is written as an object holding only delay, without id or function; smd_info
        // carries the default group, type, flags and version 0.
        assertEquals("{\"scene\":{\"id\":33554432,\"name\":\"Evening\",\"version\":0,\"entities\":["
                + "{\"id\":16777216,\"function\":0,\"value\":1},{\"delay\":90},"
                + "{\"id\":134217728,\"function\":5,\"value\":123456,\"update_group_members\":true}],"
                + "\"smd_info\":{\"group\":0,\"group-type\":0,\"hidden\":false,\"disabled\":false,\"smd_version\":0}}}", json);

        // Only getEntity answers from the map, while area and device lookups return null; the
        // read-back is still expected to equal the original.
        Scene read = (Scene) EntityParser.createFullDeserializer(new EntityProvider() {
            @Override
            public Entity getEntity(long id) {
                return entities.get(id);
            }

            @Override
            public Area getArea(long id) {
                return null;
            }

            @Override
            public Device getDevice(long id) {
                return null;
            }
        }).fromJson(json, Entity.class);
        assertEquals("Evening", read.getName());
        assertEquals(scene.getActions(), read.getActions());
        // The group action's update flag is checked directly, apart from the list comparison.
        assertEquals(true, ((GroupAction) read.getActions().get(2)).updateMembers);
    }
}
