package com.veltanix.smarthome.commons.models.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.utils.Bytes;

/**
 * The cloud's answer to command.php action=hex-check: the state of a relayed command and, once
 * the gateway has answered, its reply, e.g.
 * <pre>
 * { "status": "CONFIRMED", "message": "&lt;hex of the reply message&gt;" }
 * </pre>
 * "status" is a {@link Status} name (PENDING while the gateway has not answered); "message" is the
 * gateway's reply (43-byte header and payload) in hex, as the app sends its command.
 */
public final class MessageInfo {

    /**
     * @return the status, or null when the body holds none.
     */
    public static Status parseStatus(String body) {
        JsonObject object = parse(body);
        return object == null ? null : Status.parse(getString(object, "status"));
    }

    /**
     * @return the gateway's reply, or null when the body holds none.
     */
    public static Message parseMessage(String body) {
        JsonObject object = parse(body);
        String hex = object == null ? null : getString(object, "message");
        return hex == null ? null : new Message(Bytes.hexStringToBytes(hex));
    }

    private static JsonObject parse(String body) {
        if (body == null) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static String getString(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
