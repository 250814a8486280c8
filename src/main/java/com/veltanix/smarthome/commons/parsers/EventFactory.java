/*
 * Turns an incoming Message into a typed event object by switching on the message's enum type.
 * Create, delete, update and control messages each get their own event class. Any other type
 * yields the shared EVENT_TO_IGNORE marker. Only the update case touches application state,
 * building a data controller for the home from the global database.
 */
package com.veltanix.smarthome.commons.parsers;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.parsers.events.CreateEvent;
import com.veltanix.smarthome.commons.parsers.events.DeleteEvent;
import com.veltanix.smarthome.commons.parsers.events.StateUpdateEvent;
import com.veltanix.smarthome.commons.parsers.events.UpdateEvent;

public final class EventFactory {

    /**
     * Returned for every message type that has no case below, so callers receive this one shared
     * object instead of null.
     */
    public static Object EVENT_TO_IGNORE = new Object();

    public static Object create(Message message, Home home) {
        switch (message.getType()) {
            case CREATE_ENTITY:
                return new CreateEvent(message, home);

            case DELETE_ENTITY:
                return new DeleteEvent(message);

            case UPDATE_ENTITY:
                // The controller is scoped to home.id and is passed to UpdateEvent as the
                // EntityProvider through which entity references are resolved.
                Database database = ApplicationContext.getInstance().database;
                HomeDataController controller = new HomeDataController(database, home.id);
                return new UpdateEvent(message, controller);

            case CONTROL_ENTITY:
                return new StateUpdateEvent(message);
        }

        return EVENT_TO_IGNORE;
    }
}
