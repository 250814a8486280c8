/*
 * Deletes entities on the gateway one by one and removes them from the in-memory home. Unless the
 * usages check is skipped, an entity that the home uses is logged and the task fails with code 53.
 * Each delete request carries the home's current versions, so each entity uses the versions
 * returned for the previous one. If the gateway answers with error 48, the code falls back to an
 * HTTP delete; any other non-acknowledgement throws. Type-specific rows are left to callers such
 * as DeleteArea, DeleteDevice and DeleteRule.
 */
package com.veltanix.smarthome.commons.business;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeDevice;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.models.messages.MessageType;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.SendOptions;
import com.veltanix.smarthome.commons.utils.Log;

import java.util.Arrays;
import java.util.List;

public final class DeleteEntity {
    private List<? extends Entity> entities;
    private boolean skipUsagesCheck;

    /**
     * Keeps the usages check on.
     */
    public DeleteEntity(Entity... targets) {
        this(false, targets);
    }

    public DeleteEntity(boolean skipUsagesCheck, Entity... targets) {
        this(Arrays.asList(targets), skipUsagesCheck);
    }

    private DeleteEntity(List<? extends Entity> targets, boolean skipUsagesCheck) {
        this.entities = targets;
        this.skipUsagesCheck = skipUsagesCheck;
    }

    public final void execute() throws Exception {
        SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
        Home home = context.home;
        Gateway gateway = context.gateway;

        for (Entity entity : entities) {
            if (!skipUsagesCheck && home.uses(entity)) {
                Log.e("Attempt to delete referenced entity " + entity.id);
                throw new GeneralTaskException(53);
            }

            // Zigbee devices get longer timeouts:
            SendOptions options = new SendOptions();
            // A Zigbee device gets 30000 for both the UDP and HTTP timeouts; any other entity gets
            // 2000 for UDP and 10000 for HTTP.
            options.udpTimeout = entity instanceof ZigbeeDevice ? 30000 : 2000;
            options.httpTimeout = entity instanceof ZigbeeDevice ? 30000 : 10000;
            Message message = new MessageFactory(gateway)
                    .delete(entity)
                    .setVersion(home.versions);

            Message response = ApplicationContext.getInstance().getGatewayControl().send(message, options);

            // Error 48: delete over HTTP instead
            if (response.getErrorCode() == 48) {
                // After the HTTP delete, the steps below still take their versions from the
                // error-48 response.
                HttpFactory.deleteEntity(context, entity.id).execute();
            } else if (!response.is(MessageType.ACKNOWLEDGE)) {
                throw new GeneralTaskException(response.getErrorCode());
            }

            // Update local database:
            entity.update(response.getVersions());
            // The home row is saved for each entity, so entities removed before a later failure
            // stay persisted.
            home.delete(entity);
            home.versions = response.getVersions();
            ApplicationContext.getInstance().database.homeDao.update(home);
        }
    }
}
