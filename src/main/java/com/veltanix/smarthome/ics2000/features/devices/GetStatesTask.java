/*
 * Fetches the current state of a list of entities from the cloud and turns each entry into a
 * StateUpdateEvent. Each entry carries a payload that is either plain JSON or Base64 text holding
 * a 16-byte IV followed by ciphertext, decrypted with the gateway's AES key. Entries that cannot
 * be read are collected in an error map under their entity id with code 64, while the readable
 * ones still reach the callback. The three callback methods separate a clean run, a request-level
 * failure and a partial result.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityUtil;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.HttpResponse;
import com.veltanix.smarthome.commons.parsers.events.StateUpdateEvent;
import com.veltanix.smarthome.commons.parsers.json.JsonUtil;
import com.veltanix.smarthome.commons.parsers.json.objects.StateUpdateJson;
import com.veltanix.smarthome.commons.utils.Cryptographer;
import com.veltanix.smarthome.commons.utils.StandardCharsets;
import com.veltanix.smarthome.commons.utils.Task;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class GetStatesTask implements Callable
{
    private Callback callback;
    private List<Entity> entities;

    public interface Callback
    {
        void onGetStatesSuccess(List<StateUpdateEvent> states);

        void onGetStatesFailed(int errorCode);

        /**
         * Receives the events that could be read together with a map from entity id to error code
         * for the rest; the event list is empty when every entry failed.
         */
        void onGetStatesFailed(List<StateUpdateEvent> states, Map<Long, Integer> errorCodes);
    }

    private GetStatesTask(List<Entity> entities, Callback callback)
    {
        this.entities = entities;
        this.callback = callback;
    }

    public static Runnable runnable(List<Entity> entities, Callback callback)
    {
        return new Task(new GetStatesTask(entities, callback))
        {
            @Override
            public void onError(int errorCode)
            {
                callback.onGetStatesFailed(errorCode);
            }
        };
    }

    @Override
    public Object call() throws Exception
    {
        SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
        Account account = context.account;
        Gateway gateway = context.gateway;

        List<Long> entityIds = EntityUtil.createIdList(entities);
        HttpResponse httpResponse = HttpFactory.getUpdates(account, gateway, entityIds).execute();
        // An OK status with a null or empty body also falls through to the else branch, which
        // reports only the response code.
        if(httpResponse.isOk() && httpResponse.body != null && !httpResponse.body.isEmpty())
        {
            String jsonData = httpResponse.body;

            // turn json data into list of models.
            Type type = new TypeToken<List<StateUpdateJson>>(){}.getType();
            Gson gson = JsonUtil.getGsonInstance();
            List<StateUpdateJson> stateUpdates = gson.fromJson(jsonData, type);

            List<StateUpdateEvent> stateUpdateEvents = new ArrayList<>(stateUpdates.size());
            // Keyed by entity id, so a second failing entry with the same id overwrites the first.
            Map<Long, Integer> errorCodes = new HashMap<>();
            for(StateUpdateJson stateUpdate : stateUpdates)
            {
                long entityId = stateUpdate.id;
                String base64EncryptedStateData = stateUpdate.base64EncodedJson;

                if(base64EncryptedStateData == null || base64EncryptedStateData.isEmpty())
                {
                    // Code 64 is the same value recorded for every per-entry failure below.
                    errorCodes.put(stateUpdate.id, 64);
                    continue;
                }

                byte[] bytes = base64EncryptedStateData.getBytes(StandardCharsets.UTF_8);
                int length = bytes.length;
                // At least two bytes are needed so the first and last byte tested below are
                // different positions; "{}" is the shortest text taken as plain JSON.
                if(length < 2)
                {
                    errorCodes.put(entityId, 64);
                    continue;
                }

                // plain json is used as is, anything else is base64 encoded with the iv in the first 16 bytes
                String stateData;
                // Only the outer characters are checked and the JSON is not validated here; any
                // text that does not both start with '{' and end with '}' takes the Base64 path.
                if(bytes[0] == '{' && bytes[length - 1] == '}')
                {
                    stateData = new String(bytes, StandardCharsets.UTF_8);
                }
                else
                {
                    // Invalid base64 or a decoded length under 16 is recorded as an error for this
                    // entry. Example: 48 decoded bytes give a 16-byte IV and 32 cipher
                    // bytes.
                    byte[] encryptedBytes;
                    try
                    {
                        encryptedBytes = Base64.decode(bytes, Base64.DEFAULT);
                    }
                    catch(IllegalArgumentException e)
                    {
                        errorCodes.put(entityId, 64);
                        continue;
                    }
                    if(encryptedBytes.length < 16)
                    {
                        errorCodes.put(entityId, 64);
                        continue;
                    }
                    byte[] iv = Arrays.copyOf(encryptedBytes, 16);
                    byte[] cipherBytes = Arrays.copyOfRange(encryptedBytes, 16, encryptedBytes.length);
                    // A null result from Cryptographer.decrypt leaves stateData null, which the
                    // check below records as an error.
                    byte[] clearBytes = Cryptographer.decrypt(cipherBytes, gateway.aesKey, iv);
                    stateData = clearBytes != null ? new String(clearBytes, StandardCharsets.UTF_8) : null;
                }

                if(stateData == null)
                {
                    errorCodes.put(entityId, 64);
                    continue;
                }

                // The event keeps the decoded text and the entry's version; the entry id itself is
                // not passed on.
                StateUpdateEvent stateUpdateEvent =
                        new StateUpdateEvent(stateData, stateUpdate.version);
                stateUpdateEvents.add(stateUpdateEvent);
            }

            // Success is reported only when every entry was readable; an empty response list also
            // counts as success, with no events.
            if(errorCodes.isEmpty())
            {
                callback.onGetStatesSuccess(stateUpdateEvents);
            }
            else
            {
                callback.onGetStatesFailed(stateUpdateEvents, errorCodes);
            }

        }
        else
        {
            callback.onGetStatesFailed(httpResponse.responseCode);
        }

        return null;
    }
}
