package com.veltanix.smarthome.commons.models.cloud;

import android.util.Base64;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.veltanix.smarthome.commons.parsers.json.adapters.SimpleAdapter;
import com.veltanix.smarthome.commons.utils.Cryptographer;
import com.veltanix.smarthome.commons.utils.StandardCharsets;

import java.lang.reflect.Type;
import java.util.Arrays;

/**
 * One entity as the cloud keeps it, decrypted: an element of the JSON array that gateway.php
 * action=sync and entity.php action=get-multiple answer, e.g.
 * <pre>
 * [ { "id": 5, "version": 3, "data": "&lt;base64&gt;", "status_version": 7, "status": "&lt;base64&gt;" }, ... ]
 * </pre>
 * The fields are those of {@link EntityInfo}: "data" holds the entity's data JSON (e.g.
 * {"room": {...}}) and "status" its state JSON, each Base64 of a 16-byte IV followed by the
 * AES/CBC cipher text under the gateway key. "status" may be missing for entities without
 * state.
 */
public final class Update {

    public long entityId;
    public int stateVersion;
    public String stateJson;
    private String dataJson;

    /**
     * @return the entity's data JSON, or null when it was missing or could not be decrypted.
     */
    public final String getDataJson() {
        return dataJson;
    }

    /**
     * Reads updates, decrypting their data and state with the gateway's key.
     */
    public static final class Adapter extends SimpleAdapter implements JsonDeserializer<Update> {

        private final byte[] secret;

        public Adapter(byte[] secret) {
            this.secret = secret;
        }

        @Override
        public final Update deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (!(json instanceof JsonObject)) {
                return null;
            }
            JsonObject object = json.getAsJsonObject();

            Update update = new Update();
            update.entityId = readLong(object, "id");
            update.stateVersion = readInt(object, "status_version");
            update.dataJson = toString(parseEncryptedData(readString(object, "data"), secret));
            update.stateJson = toString(parseEncryptedData(readString(object, "status"), secret));
            return update;
        }

        private static String toString(byte[] bytes) {
            return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
        }

        /**
         * Decodes Base64 of a 16-byte IV followed by AES/CBC cipher text and decrypts it with the
         * key.
         *
         * @return the plain bytes, or null when there is nothing to decrypt or decryption fails.
         */
        public static byte[] parseEncryptedData(String encrypted, byte[] key) {
            if (encrypted == null) {
                return null;
            }
            byte[] bytes = Base64.decode(encrypted, Base64.DEFAULT);
            if (bytes.length <= 16) {
                return null;
            }
            byte[] iv = Arrays.copyOf(bytes, 16);
            return Cryptographer.decrypt(Arrays.copyOfRange(bytes, 16, bytes.length), key, iv);
        }
    }
}
