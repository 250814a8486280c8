/*
 * Waits until one entity's data version reaches a target and delivers the updated Entity wrapped
 * in an UpdateEvent. Locally it listens for sticky UpdateEvent posts from the home's
 * MessageService. Through the cloud it polls the entity-version endpoint, decrypts the entity data
 * with the gateway key and deserializes the JSON into a full Entity for the current home. The
 * shape mirrors AwaitStateUpdateEvent, but here the data version is compared rather than the state
 * version.
 */
package com.veltanix.smarthome.commons.net;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.cloud.EntityInfo;
import com.veltanix.smarthome.commons.models.cloud.Update;
import com.veltanix.smarthome.commons.parsers.events.UpdateEvent;
import com.veltanix.smarthome.commons.parsers.json.EntityParser;
import com.veltanix.smarthome.commons.utils.StandardCharsets;

import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;

public final class AwaitUpdateEvent implements Awaiter<UpdateEvent> {

    /**
     * Entity id compared with the id of each received Entity and sent in the cloud version check.
     */
    long     id;
    /**
     * Lowest acceptable data version; equal or newer versions satisfy the wait.
     */
    int      version;

    public AwaitUpdateEvent(long id, int version) {
        this.id = id;
        this.version = version;
    }

    @Override
    public final UdpClient.EventRecipient<UpdateEvent> createLocalRecipient() {
        return new UpdateEventRecipient();
    }

    @Override
    public final HttpClient.RecipientDecorator<UpdateEvent> createCloudRecipient() {
        return new HttpClient.RecipientDecorator<UpdateEvent>() {

            @Override
            final HttpRequest createRequest() {
                return HttpFactory.checkEntityVersion(ApplicationContext.getInstance().getSmartHomeContext(), id);
            }

            @Override
            final boolean isValid(HttpResponse response) {
                EntityInfo entityInfo = EntityInfo.parse(response.body);
                // Compares the data version (entityInfo.version), not the status version, against
                // the target; a non-OK response or a body that parses to null keeps polling.
                return response.isOk() && entityInfo != null && entityInfo.version >= version;
            }

            @Override
            final UpdateEvent parse(HttpResponse response) {
                EntityInfo entityInfo = EntityInfo.parse(response.body);

                if (entityInfo != null) {

                    SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
                    // Decrypts the data field with the gateway AES key; when parsing or decryption
                    // yields null, null is returned and the waiter gets no entity.
                    byte[] decrypted = Update.Adapter.parseEncryptedData(entityInfo.data, context.gateway.aesKey);

                    if (decrypted != null) {
                        String json = new String(decrypted, StandardCharsets.UTF_8);
                        // The full deserializer is given a HomeDataController over the application
                        // database and the current home id, so the JSON becomes an Entity within
                        // that home's data.
                        Entity entity = new EntityParser().createFullDeserializer(new HomeDataController(ApplicationContext.getInstance().database, context.home.id)).fromJson(json, Entity.class);
                        return new UpdateEvent(entity);
                    }
                }
                return null;
            }
        };
    }

    public final class UpdateEventRecipient extends UdpClient.EventRecipient<UpdateEvent> {

        private MessageService service;

        public UpdateEventRecipient() {
            // Registering in the constructor lets a sticky UpdateEvent that was already posted
            // satisfy the wait immediately; close must run to remove the observer and release the
            // service reference.
            this.service = MessageService.getInstance(ApplicationContext.getInstance().getSmartHomeContext().home);
            this.service.addObserver(this);
        }

        @Subscribe(sticky = true)
        public final void onEvent(UpdateEvent event) {
            Entity entity = event.entity;

            // Reads id and dataVersion from the carried Entity; events for other ids or older
            // versions are ignored.
            if (entity.id == id && entity.dataVersion >= version) {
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
