/*
 * Carries an entity changed by an update. The entity is either supplied directly or parsed from a
 * message payload, with an EntityProvider to resolve references.
 */
package com.veltanix.smarthome.commons.parsers.events;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityProvider;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.parsers.json.JsonUtil;
import com.veltanix.smarthome.commons.parsers.json.objects.EntityContainerJson;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class UpdateEvent {

    public Entity entity;

    public UpdateEvent(Entity entity) {
        this.entity = entity;
    }

    // Same parsing as CreateEvent, except that the entity JSON is converted against a provider
    // rather than a Home. EventFactory passes a HomeDataController here.
    public UpdateEvent(Message message, EntityProvider provider) {
        EntityContainerJson container = JsonUtil.getGsonInstance().fromJson(message.getDataAsJson(), EntityContainerJson.class);
        this.entity = container.getEntityJson().toEntity(provider);
    }

}
