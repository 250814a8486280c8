/*
 * Deletes a collection of areas one at a time, first detaching each one from its zone. Unless the
 * usages check is skipped, an area that the home uses or that still has members fails the task
 * with code 53; areas processed before it stay deleted. For each area, the zone is looked up by id
 * and the area is removed from it through UpdateZone. DeleteEntity then deletes the area on the
 * gateway and in the home, and the area row is removed.
 */
package com.veltanix.smarthome.commons.business;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Zone;

import java.util.Collection;

public final class DeleteArea {
    private Collection<Area> areas;
    private boolean skipUsagesCheck;

    public DeleteArea(Collection<Area> areas) {
        this(areas, false);
    }

    public DeleteArea(Collection<Area> areas, boolean skipUsagesCheck) {
        this.areas = areas;
        this.skipUsagesCheck = skipUsagesCheck;
    }

    public final void execute() throws Exception {
        Home home = ApplicationContext.getInstance().getSmartHomeContext().home;
        Database db = ApplicationContext.getInstance().database;
        HomeDataController controller = new HomeDataController(db, home.id);

        for (Area area : areas) {
            if (!skipUsagesCheck && (home.uses(area) || !area.isEmpty())) {
                throw new GeneralTaskException(53);
            }

            // Remove the area from the zone it belongs to:
            Zone zone = area.zone == null ? null : controller.getZone(area.zone.id);

            if (zone != null && zone.areas.contains(area)) {
                zone.removeArea(area);

                UpdateZone update = new UpdateZone(zone);
                update.execute();
            }

            // The skip flag is passed on, so DeleteEntity applies the same usage rule as this
            // loop.
            DeleteEntity deletion = new DeleteEntity(skipUsagesCheck, area);
            deletion.execute();
            db.areaDao.delete(home.id, area.id);
        }
    }
}
