/*
 * Sends a zone update to the current gateway and stores it locally after an acknowledge reply. The
 * zone and the home take the reply's versions, and each member area's row is updated with its
 * position in the zone. Then the zone and home rows are written. A reply that is not an
 * acknowledge throws GeneralTaskException with its error code.
 */
package com.veltanix.smarthome.commons.business;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Zone;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.models.messages.MessageType;

public final class UpdateZone {
    private Zone zone;

    public UpdateZone(Zone zone) {
        this.zone = zone;
    }

    public final void execute() throws Exception {
        Home home = ApplicationContext.getInstance().getSmartHomeContext().home;
        Gateway gateway = ApplicationContext.getInstance().getSmartHomeContext().gateway;

        // The home's current versions are attached to the request before it is sent.
        Message message = new MessageFactory(gateway).update(this.zone).setVersion(home.versions);
        message = ApplicationContext.getInstance().getGatewayControl().send(message);

		if (message.is(MessageType.ACKNOWLEDGE)) {
			this.zone.updateData(message.getVersions());
			home.versions = message.getVersions();

            Database database = ApplicationContext.getInstance().database;

            // The position comes from indexOf, so areas [A, B, C] get 0, 1 and 2. An area listed
            // twice gets the index of its first occurrence both times, because indexOf returns the
            // first equal element.
            for (Area area : this.zone.areas)
                database.memberDao.update(home.id, area, this.zone, this.zone.areas.indexOf(area));

            database.zoneDao.update(home.id, this.zone);
            database.homeDao.update(home);
        } else {
            throw new GeneralTaskException(message.getErrorCode());
        }
    }
}
