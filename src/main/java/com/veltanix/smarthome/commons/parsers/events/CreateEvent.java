/*
 * Parses the JSON payload of a create-entity message into an Entity bound to the given home.
 */
package com.veltanix.smarthome.commons.parsers.events;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.parsers.json.JsonUtil;
import com.veltanix.smarthome.commons.parsers.json.objects.EntityContainerJson;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class CreateEvent {

    private Entity entity;

    public CreateEvent(Message message, Home home) {
        // Gson first reads the payload into an EntityContainerJson wrapper. The inner entity JSON
        // is then converted with the home as context.
        EntityContainerJson container = JsonUtil.getGsonInstance().fromJson(message.getDataAsJson(), EntityContainerJson.class);

        this.entity = container.getEntityJson().toEntity(home);
    }

}
