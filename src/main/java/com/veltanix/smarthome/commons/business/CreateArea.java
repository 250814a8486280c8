/*
 * Creates an area on the gateway, records it locally, then tries to add it to the home's default
 * zone. execute gives the area a temporary id and sends the create request through the client
 * passed at construction. On acknowledgement, the id and versions from the response replace the
 * temporary ones. The area row, one member row per contained entity and the home are then
 * persisted. If a default zone exists, a zone update follows; if the gateway rejects it, the area
 * is rolled back on the gateway and locally, and the task fails.
 */
package com.veltanix.smarthome.commons.business;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Zone;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.models.messages.MessageType;
import com.veltanix.smarthome.commons.net.GatewayClient;
import com.veltanix.smarthome.commons.net.SendOptions;

public final class CreateArea {
    private Area area;
    /**
     * Copied into the send options used for both the create and the zone update; both constructors
     * set it to false.
     */
    private boolean skipAcknowledge;
    private GatewayClient client;

    /**
     * Only the public two-argument constructor calls this one.
     */
    private CreateArea(Area area, GatewayClient client, byte unused) {
        this.area = area;
        this.client = client;
        this.skipAcknowledge = false;
    }

    public final void execute() throws Exception {
        SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
        Home home = context.home;
        Gateway gateway = context.gateway;

        // No new entity has been yet found, thus use temporary ID:
        area.id = context.home.getTemporaryId();
        // Construct corresponding message:
        SendOptions options = new SendOptions();
        // The same options object is reused for the zone update sent later.
        options.skipAcknowledge = skipAcknowledge;

        Message request = new MessageFactory(gateway)
                .create(area)
                .setVersion(home.versions);

        // On rejection the area still holds only its temporary id, and nothing has been added to
        // the home or the database.
        Message response = client.send(request, options);
        if (!response.is(MessageType.ACKNOWLEDGE)) {
            throw new GeneralTaskException(response.getErrorCode());
        }

        // Persist new row and update home:
        area.id = response.getEntityId();
        area.updateData(response.getVersions());
        home.add(area);
        home.versions = response.getVersions();

        Database db = ApplicationContext.getInstance().database;
        db.areaDao.createArea(home.id, area);
        // Each entity in the area gets a member row linking it to this area.
        for (Entity member : area.entities) {
            db.memberDao.create(home.id, member, area);
        }

        db.homeDao.update(home);

        // New areas are added to the default zone, if there is one:
        HomeDataController controller = new HomeDataController(db, home.id);
        // With no default zone the task ends here, with the area already saved.
        Zone zone = controller.getDefaultZone();
        if (zone != null) {
            zone.addArea(area);
            Message areaZoneMessage = new MessageFactory(gateway)
                    .update(zone);
            // The zone update uses the frame number after the create response's, so a response
            // with frame 7 gives 8. It is stamped with the versions from that create response.
            areaZoneMessage.setFrameNumber(response.getFrameNumber() + 1);
            areaZoneMessage.setVersion(response.getVersions());

            Message zoneRsp = client.send(areaZoneMessage, options);
            // If the zone update is rejected, the area is taken out of the zone, deleted on the
            // gateway and taken out of the home and the area table. The task then fails with the
            // zone error code.
            if (!zoneRsp.is(MessageType.ACKNOWLEDGE)) {
                zone.removeArea(area);
                // DeleteEntity sends its own delete request and also removes the area from the
                // home and saves the home; the lines that follow then remove the area row.
                new DeleteEntity(area).execute();
                home.delete(area);
                context.database.db.areaDao.delete(home.id, area.id);
                context.database.db.homeDao.update(home);
                throw new GeneralTaskException(zoneRsp.getErrorCode());
            }

            // Update local database data:
            zone.updateData(zoneRsp.getVersions());
            home.versions = zoneRsp.getVersions();
            db.memberDao.create(home.id, area, zone);
            db.zoneDao.update(home.id, zone);
            db.homeDao.update(home);
        }
    }

    /**
     * Delegates to the private constructor, which leaves the skip-acknowledge flag false.
     */
    public CreateArea(Area area, GatewayClient client) {
        this(area, client, (byte) 0);
    }
}
