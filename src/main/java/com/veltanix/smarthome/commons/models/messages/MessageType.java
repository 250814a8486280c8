/*
 * Maps the message type byte of a header to named constants and back. Message.getType passes
 * header byte 2 to parse, which finds the constant through a map filled once from values(). An ID
 * between 0 and 255 that matches no constant logs a warning and becomes INVALID, the same constant
 * as ID 0x00.
 */
package com.veltanix.smarthome.commons.models.messages;

import com.veltanix.smarthome.commons.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The type of the message, encoded in the 3rd byte of a message header.
 */
public enum MessageType {

    INVALID(0x00),
    COMMANDS_AVAILABLE(0x01),
    EVENT_NOTIFICATION(0x02),
    ANNOUNCEMENT(0x03),
    DEVICE_LINK_REQUEST(0x04),
    DEVICE_LINK_RESPONSE(0x05),
    GET_DEVICE_TIME(0x06),

    URL_REDIRECT(0x0A),
    SYNC_ALL_DATA(0x0B),
    STOP_SYNC_ALL_DATA(0x0C),

    GET_DEVICE_INFO(0x10),
    UPDATE_USER_SETTINGS(0x11),
    GET_USER_SETTINGS(0x12),
    LOCAL_ENERGY_PRODUCTION(0x13),
    WEATHER_INFORMATION(0x14),
    VERSION_CHECK(0x15),
    GET_VERSION_LIST(0x16),
    VERSION_LIST(0x17),

    CONTROL_ENTITY(0x80),
    CREATE_ENTITY(0x81),
    DELETE_ENTITY(0x82),
    UPDATE_ENTITY(0x83),
    GET_ENTITY_STATUS(0x84),
    LIST_NEW_ENTITIES(0x85),
    GET_DATA_ENTITIES(0x86),
    LEARN_MODULE(0x87),
    GET_868_STATES(0x88),
    IDENTIFY_ZIGBEE(0x89),
    UPDATE_ZIGBEE(0x8A),

    CONTROL_ZIGBEE(0x90),
    RESET_ZIGBEE(0x91),

    FIRMWARE_AVAILABLE(0xB0),

    BACKUP_SYNC_START(0xB2),
    BACKUP_SYNC_COMPLETE(0xB3),
    REMOTE_REBOOT(0xB4),

    FACTORY_DEFAULT_RESET_NOTIFICATION(0x5B),

    REQUEST_NEXT_DATA_FRAME(0xFB),
    ACKNOWLEDGE(0xFC),
    NOT_ACKNOWLEDGE(0xFD),
    NO_COMMANDS_AVAILABLE(0xFE);

    /**
     * A map to improve the lookup time of a message type.
     */
    private static final Map<Integer, MessageType> lookup = new HashMap<>();

    static {
        // Runs after every constant exists, so each one is indexed by its ID. Two constants
        // sharing an ID would leave only the later one reachable.
        for (MessageType value : values()) {
            lookup.put(value.ID, value);
        }
    }

    /**
     * A unique ID associated with a specific message type.
     */
    public final int ID;

    MessageType(int id) {
        this.ID = id;
    }

    /**
     * For example, parse(0xFC) returns ACKNOWLEDGE, parse(0x07) logs a warning and returns
     * INVALID, and parse(256) throws IllegalArgumentException.
     */
    public static MessageType parse(int id) {
        if (id < 0 || id > 255) {
            throw new IllegalArgumentException("Invalid message type");
        }

        MessageType messageType = lookup.get(id);
        if (messageType == null) {
            Log.w("Message with type " + id + " does not exist.");
            return INVALID;
        }

        return messageType;
    }

    /**
     * Returns the bare constant name, which Message.toString pads to 14 characters.
     */
    @Override
    public final String toString() {
        return this.name();
    }
}
