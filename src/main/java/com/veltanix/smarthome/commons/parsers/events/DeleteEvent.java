/*
 * Reads only the id of the entity to delete from the JSON payload of a delete message.
 */
package com.veltanix.smarthome.commons.parsers.events;

import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.parsers.json.JsonUtil;
import com.veltanix.smarthome.commons.parsers.json.objects.DeleteJson;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class DeleteEvent {


    private long id;

    public DeleteEvent(Message message) {
        // The payload must match the DeleteJson shape, and only its id field is kept.
        DeleteJson container = JsonUtil.getGsonInstance().fromJson(message.getDataAsJson(), DeleteJson.class);

        this.id = container.id;
    }
}
