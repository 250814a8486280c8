/*
 * Deletes devices or groups one at a time and keeps their area in step. An entity that the home
 * still uses fails the task with code 53. When a Device or Group belongs to an area, it is removed
 * from that area and the area update must be acknowledged. The area's versions and member rows are
 * then refreshed. Next, DeleteEntity deletes the entity on the gateway and from the home, and
 * finally the entity's row is removed from the device table.
 */
package com.veltanix.smarthome.commons.business;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.models.messages.MessageType;

import java.util.Arrays;
import java.util.Collection;

public final class DeleteDevice {
    private Collection<Entity> devices;

    public DeleteDevice(Entity... targets) {
        this(Arrays.asList(targets));
    }

    public DeleteDevice(Collection<Entity> targets) {
        this.devices = targets;
    }

    public final void execute() throws Exception {
        SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
        Home home = context.home;
        Gateway gateway = context.gateway;

        for (Entity device : this.devices) {
            if (home.uses(device)) {
                throw new GeneralTaskException(53);
            }

            // If a device to be deleted is a member of an area, this area should be updated:
            Area area = null;
            if (device instanceof Device) {
                area = ((Device) device).area;
            } else if (device instanceof Group) {
                area = ((Group) device).area;
            }

            if (area != null) {
                // The position is read before removal, because the members after it shift down
                // one. For members [a, b, c, d], deleting b (index 1) leaves [a, c, d], so the
                // loop below rewrites the rows for c and d.
                int index = area.entities.indexOf(device);
                boolean isThere = area.contains(device);

                area.removeMember(device);
                Message areaUpdateMessage = new MessageFactory(gateway)
                        .update(area)
                        .setVersion(home.versions);
                Message areaRsp = ApplicationContext.getInstance()
                        .getGatewayControl().send(areaUpdateMessage);

                if (!areaRsp.is(MessageType.ACKNOWLEDGE)) {
                    throw new GeneralTaskException(areaRsp.getErrorCode());
                }

                area.updateData(areaRsp.getVersions());
                home.versions = areaRsp.getVersions();

                Database db = ApplicationContext.getInstance().database;

                // If the entity was not actually listed in the area, the gateway update still
                // happens, but no member or area rows are written.
                if (isThere) {

                    for (int i = index; i < area.entities.size(); i++) {
                        Entity member = area.entities.get(i);
                        db.memberDao.update(home.id, member, area);
                    }

                    db.areaDao.update(home.id, area);
                }
            }

            // DeleteEntity repeats the usage check and stamps its request with the versions just
            // advanced by the area update.
            new DeleteEntity(device).execute();

            ApplicationContext.getInstance().database.deviceDao.delete(home.id, device.id);
        }
    }
}
