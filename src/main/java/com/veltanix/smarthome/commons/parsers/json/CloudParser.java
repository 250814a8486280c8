/*
 * Parses a JSON array of cloud updates into Update objects, handing the given secret bytes to the
 * adapter that reads each Update.
 */
package com.veltanix.smarthome.commons.parsers.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.veltanix.smarthome.commons.models.cloud.Update;

import java.lang.reflect.Type;
import java.util.List;

public final class CloudParser {

    /**
     * A new Gson is built on every call because the adapter holds the secret. Nothing is cached
     * between calls.
     */
    public List<Update> fromJson(byte[] secret, String json) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Update.class, new Update.Adapter(secret))
                .create();

        // The anonymous TypeToken captures List<Update>, so Gson applies the Update adapter to
        // each element. A null json string makes Gson return null.
        Type listType = new TypeToken<List<Update>>() {}.getType();
        return gson.fromJson(json, listType);
    }
}
