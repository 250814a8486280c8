/*
 * Sends an area update to the current gateway and mirrors the change in the local database only
 * once the gateway acknowledges it. The home's version data travels with the request and is
 * replaced by the versions in the reply. Any other reply becomes a GeneralTaskException carrying
 * its error code.
 */
package com.veltanix.smarthome.commons.business;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.models.messages.MessageType;

public final class UpdateArea {
    private Area area;

    public UpdateArea(Area area) {
        this.area = area;
    }

    public final void execute() throws Exception {
        Home home = ApplicationContext.getInstance().getSmartHomeContext().home;
        Gateway gateway = ApplicationContext.getInstance().getSmartHomeContext().gateway;

        // The request is stamped with the home's current versions, read from the shared smart-home
        // context.
        Message message = new MessageFactory(gateway).update(this.area).setVersion(home.versions);
        message = ApplicationContext.getInstance().getGatewayControl().send(message);

        if (message.is(MessageType.ACKNOWLEDGE)) {
            this.area.updateData(message.getVersions());
            // This is set before homeDao.update below, so the stored home row carries the reply's
            // versions.
            home.versions = message.getVersions();

            Database database = ApplicationContext.getInstance().database;

            // Writes a member row linking each entity in the area to that area, under the current
            // home.
            for (Entity entity : this.area.entities)
                database.memberDao.create(home.id, entity, this.area);
            database.areaDao.update(home.id, this.area);
            database.homeDao.update(home);
        } else {
            throw new GeneralTaskException(message.getErrorCode());
        }
    }
}
