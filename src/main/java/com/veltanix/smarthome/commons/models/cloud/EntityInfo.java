package com.veltanix.smarthome.commons.models.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

/**
 * The cloud's copy of one entity, its answer to entity.php action=check, e.g.
 * <pre>
 * { "id": 100663297, "version": 3, "data": "&lt;base64&gt;", "status_version": 7, "status": "&lt;base64&gt;" }
 * </pre>
 * "data" is the entity's data JSON (e.g. {"module": {...}}), "status" its state JSON (e.g.
 * {"module": {"id": .., "functions": [..]}}); each is Base64 of a 16-byte IV followed by the
 * AES/CBC cipher text under the gateway key. "version" is the data version, "status_version" the
 * state version.
 */
public final class EntityInfo {

    public int version;

    @SerializedName("status_version")
    public int statusVersion;

    public String data;

    @SerializedName("status")
    public String statusData;

    /**
     * @return the parsed answer, or null when the body is empty or not an entity object.
     */
    public static EntityInfo parse(String body) {
        try {
            return new Gson().fromJson(body, EntityInfo.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
