/*
 * Filters the given entities down to paired ZigBee lights and, if any remain, sends the gateway
 * one UPDATE_ZIGBEE message that lists their IDs as JSON. Once the gateway acknowledges, it waits
 * on the last light's state and then runs RefreshTask on the full entity list on the same thread,
 * with the same callback. The Task wrapper built in newTask maps its onError code onto
 * onCouldNotGetStates.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityUtil;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLight;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageType;
import com.veltanix.smarthome.commons.net.AwaitStateUpdateEvent;
import com.veltanix.smarthome.commons.net.GatewayClient;
import com.veltanix.smarthome.commons.net.HttpClient;
import com.veltanix.smarthome.commons.utils.Bytes;
import com.veltanix.smarthome.commons.utils.Collections;
import com.veltanix.smarthome.commons.utils.Task;

import java.io.InterruptedIOException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Asks the gateway to update the states of the paired ZigBee lights among the given entities,
 * waits for the state update of the last one and then runs a {@link RefreshTask}.
 */
public final class ForceRefreshDevicesTask implements Callable<Void> {

    /**
     * The home ID, the entity list and the callback are all set once by the constructor and then
     * passed on unchanged to RefreshTask.
     */
    private long homeId;
    private List<Entity> entities;
    private RefreshTask.Callback callback;

    /**
     * The only way to build this task, since the constructor is private; the returned Runnable is
     * what DeviceController2 submits to its executor.
     */
    public static Runnable newTask(final long homeId, final List<Entity> entities,
                                   final RefreshTask.Callback callback) {
        return new Task(new ForceRefreshDevicesTask(homeId, entities, callback)) {
            @Override
            public void onError(int errorCode) {
                // Errors from the Task wrapper reach the callback as a state failure, with no
                // onRefreshComplete sent from here.
                callback.onCouldNotGetStates(errorCode);
            }
        };
    }

    private ForceRefreshDevicesTask(long homeId, List<Entity> entities,
                                    RefreshTask.Callback callback) {
        this.homeId = homeId;
        this.entities = entities;
        this.callback = callback;
    }

    @Override
    public Void call() throws Exception {
        // findAll keeps only ZigbeeLight instances; exclude is then applied to that list with its
        // result ignored, dropping the unpaired lights from it. An empty result skips the gateway
        // step and goes straight to the refresh.
        List<ZigbeeLight> zigbeeLights = Collections.findAll(entities, ZigbeeLight.class);
        Collections.exclude(zigbeeLights, new Collections.ExclusionCondition<ZigbeeLight>() {
            public boolean exclude(ZigbeeLight entity) {
                return !entity.isPaired();
            }
        });

        if (!zigbeeLights.isEmpty()) {
            SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
            Gateway gateway = context.gateway;
            GatewayClient gatewayClient = ApplicationContext.getInstance().getGatewayControl();

            // Payload shape: lights with IDs 12 and 15 give {"modules":[12,15]}.
            List<Long> moduleIds = EntityUtil.createIdList(zigbeeLights);
            Gson gson = new Gson();
            JsonElement jsonElement = gson.toJsonTree(moduleIds);
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("modules", jsonElement);
            String json = gson.toJson(jsonObject);

            Message message = new Message();
            // The request is sent as a single message with frame number 1, addressed with the
            // gateway's MAC address as bytes.
            message.setFrameNumber(1);
            message.setMessageType(MessageType.UPDATE_ZIGBEE);
            message.setMacAddress(Bytes.macAddressToBytes(gateway.macAddress));
            message.setMagicNumber();
            message.setData(json);
            // send returns the reply, which replaces the request; only an acknowledging reply
            // leads to the wait.
            message = gatewayClient.send(message);
            if (message.isAcknowledge()) {
                // Wait up to 90 seconds for the state update of the last light.
                ZigbeeLight lastZigbeeLight =
                        zigbeeLights.get(zigbeeLights.size() - 1);
                // Reuses the gateway client when it is already an HttpClient; otherwise a new one
                // is built from the context just for this wait.
                HttpClient httpClient = (gatewayClient instanceof HttpClient) ?
                        (HttpClient) gatewayClient :
                        new HttpClient(context);
                AwaitStateUpdateEvent stateUpdateEvent =
                        new AwaitStateUpdateEvent(lastZigbeeLight.id,
                                lastZigbeeLight.stateVersion);
                try {
                    httpClient.await(stateUpdateEvent, 90000);
                } catch (InterruptedException | InterruptedIOException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag, so the check below skips the refresh.
                    Thread.currentThread().interrupt();
                }
            } else {
                // With no acknowledgement the error code comes from the reply; completion is then
                // signalled and the refresh is skipped.
                callback.onCouldNotGetStates(message.getErrorCode());
                callback.onRefreshComplete();
                return null;
            }
        }
        // Skip the refresh when this thread has been interrupted.
        if (!Thread.interrupted()) {
            // Thread.interrupted() clears the flag as it reads it, so after a skipped refresh the
            // thread is no longer marked interrupted. The refresh runs synchronously on this same
            // thread.
            RefreshTask.runnable(homeId, entities, callback).run();
        }
        return null;
    }
}
