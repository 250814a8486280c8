/*
 * Builds an update-entity message whose data is a JSON payload carrying one entity's id together
 * with a new name. The constructor fixes the header (frame number 1, the magic number and the
 * UPDATE_ENTITY type). The inner visitor SetMessageData is created with the new name and handed to
 * an entity, and the visit overload chosen by the entity's type fills one slot of an
 * EntityContainerJson. It then serializes the container with the shared Gson instance and passes
 * the text to setData on the enclosing message. Because SetMessageData is an inner class, it must
 * be created from an existing UpdateEntityName, and each visit calls setData again.
 */
package com.veltanix.smarthome.commons.models.messages;

import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.EntityVisitor;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.Zone;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.parsers.json.JsonUtil;
import com.veltanix.smarthome.commons.parsers.json.objects.AreaJson;
import com.veltanix.smarthome.commons.parsers.json.objects.DeviceJson;
import com.veltanix.smarthome.commons.parsers.json.objects.EntityContainerJson;
import com.veltanix.smarthome.commons.parsers.json.objects.GroupJson;
import com.veltanix.smarthome.commons.parsers.json.objects.RuleJson;
import com.veltanix.smarthome.commons.parsers.json.objects.SceneJson;
import com.veltanix.smarthome.commons.parsers.json.objects.ZoneJson;

public final class UpdateEntityName extends Message {

    public UpdateEntityName() {
        setFrameNumber(1);
        setMagicNumber();
        setMessageType(MessageType.UPDATE_ENTITY);
    }

    /**
     * Visitor that sets a different name in the message data based on the entity type
     */
    public final class SetMessageData implements EntityVisitor {

        /**
         * The new name for the entity
         */
        String newName;

        /**
         * Visitor that sets a different name in the message data based on the entity type.
         *
         * @param newName the name to be assigned to the entity
         */
        public SetMessageData(String newName) {
            // The name is stored as given and is not checked, so a null or empty name ends up in
            // every payload built by this visitor.
            this.newName = newName;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void visit(Zone zone) {
            // Only the zone slot of the container is filled and the other slots are left unset, so
            // the payload describes this single entity.
            EntityContainerJson json = new EntityContainerJson();
            json.zone = new ZoneJson();
            json.zone.id = zone.id;
            json.zone.name = newName;

            // The Gson instance comes from JsonUtil, so the field naming and null handling in the
            // output follow that shared configuration.
            String data = JsonUtil.getGsonInstance().toJson(json);
            // setData belongs to the enclosing UpdateEntityName; the visitor reaches it through
            // the implicit outer reference.
            setData(data);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void visit(Area area) {
            EntityContainerJson json = new EntityContainerJson();
            json.area = new AreaJson();
            json.area.id = area.id;
            json.area.name = newName;

            String data = JsonUtil.getGsonInstance().toJson(json);
            setData(data);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void visit(Device device) {
            // Devices go into the container's module slot, not a slot named after devices, and are
            // built as a DeviceJson.
            EntityContainerJson json = new EntityContainerJson();
            json.module = new DeviceJson();
            json.module.id = device.id;
            json.module.name = newName;

            String data = JsonUtil.getGsonInstance().toJson(json);
            setData(data);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void visit(Scene scene) {
            EntityContainerJson json = new EntityContainerJson();
            json.scene = new SceneJson();
            json.scene.id = scene.id;
            json.scene.name = newName;

            String data = JsonUtil.getGsonInstance().toJson(json);
            setData(data);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void visit(Rule rule) {
            EntityContainerJson json = new EntityContainerJson();
            json.rule = new RuleJson();
            json.rule.id = rule.id;
            json.rule.name = newName;

            String data = JsonUtil.getGsonInstance().toJson(json);
            setData(data);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void visit(Group group) {
            EntityContainerJson json = new EntityContainerJson();
            json.group = new GroupJson();
            json.group.id = group.id;
            json.group.name = newName;

            String data = JsonUtil.getGsonInstance().toJson(json);
            setData(data);
        }
    }
}
