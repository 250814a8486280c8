/*
 * Waits until the gateway reports a state version of one entity that is at least a target version,
 * by either of two routes. The local route registers a UDP event recipient with the home's
 * MessageService, which delivers sticky StateUpdateEvent posts on the event bus. The cloud route
 * polls an HTTP entity-version check and decrypts the returned state, and HttpClient.await uses
 * this route. The local recipient must be closed to unregister and release its service reference.
 */
package com.veltanix.smarthome.commons.net;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.cloud.EntityInfo;
import com.veltanix.smarthome.commons.models.cloud.Update;
import com.veltanix.smarthome.commons.parsers.events.StateUpdateEvent;
import com.veltanix.smarthome.commons.utils.StandardCharsets;

import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;

public final class AwaitStateUpdateEvent implements Awaiter<StateUpdateEvent> {

    /**
     * Entity id matched against incoming events and sent in the cloud version check.
     */
    long     id;
    /**
     * Lowest acceptable state version; an event or response with an equal or higher version ends
     * the wait.
     */
    int      version;

    public AwaitStateUpdateEvent(long id, int version) {
        this.id = id;
        this.version = version;
    }

    @Override
    public final UdpClient.EventRecipient<StateUpdateEvent> createLocalRecipient() {
        return new UpdateEventRecipient();
    }

    @Override
    public final HttpClient.RecipientDecorator<StateUpdateEvent> createCloudRecipient() {
        return new HttpClient.RecipientDecorator<StateUpdateEvent>() {

            @Override
            final HttpRequest createRequest() {
                return HttpFactory.checkEntityVersion(ApplicationContext.getInstance().getSmartHomeContext(), id);
            }

            @Override
            final boolean isValid(HttpResponse response) {
                EntityInfo entityInfo = EntityInfo.parse(response.body);
                // Accepts only a successful response whose status version has reached the target,
                // so polling goes on while the cloud holds an older state: for target 7, a
                // statusVersion of 6 keeps polling and 7 or 8 stops it.
                return response.isOk() && entityInfo != null && entityInfo.statusVersion >= version;
            }

            @Override
            final StateUpdateEvent parse(HttpResponse response) {
                EntityInfo entityInfo = EntityInfo.parse(response.body);

                if (entityInfo != null) {

                    SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
                    // statusData is decrypted with the gateway's AES key; if parsing or decryption
                    // yields null, no event is built and null is returned.
                    byte[] decrypted = Update.Adapter.parseEncryptedData(entityInfo.statusData, context.gateway.aesKey);

                    if (decrypted != null) {
                        String json = new String(decrypted, StandardCharsets.UTF_8);
                        return new StateUpdateEvent(json, entityInfo.statusVersion);
                    }
                }
                return null;
            }
        };
    }

    public final class UpdateEventRecipient extends UdpClient.EventRecipient<StateUpdateEvent> {

        private MessageService service;

        public UpdateEventRecipient() {
            // Registering here lets an already posted sticky event satisfy the wait at once; close
            // undoes both this registration and the service reference obtained here.
            this.service = MessageService.getInstance(ApplicationContext.getInstance().getSmartHomeContext().home);
            this.service.addObserver(this);
        }

        @Subscribe(sticky = true)
        public final void onEvent(StateUpdateEvent event) {

            // Events for other entities or with a lower version are dropped and the recipient
            // keeps waiting.
            if (event.id == id && event.version >= version) {
                wakeUp(event);
            }
        }

        @Override
        public final void close() throws IOException {
            service.removeObserver(this);
            service.releaseReference();
        }
    }
}
