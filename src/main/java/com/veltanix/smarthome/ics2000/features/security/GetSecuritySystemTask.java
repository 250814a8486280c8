package com.veltanix.smarthome.ics2000.features.security;

import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityRange;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.SecuritySystem;
import com.veltanix.smarthome.commons.models.Zone;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.utils.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A runnable task that collects the security entities from the database belonging to a home, and
 * assembles the corresponding {@link SecuritySystem}.
 * <p>
 * Only when the home has no security devices, areas, scenes and rules at all,
 * {@link Callback#onSecuritySystemUnavailable(int)} is called; otherwise
 * {@link Callback#onSecuritySystemAvailable(SecuritySystem)} is called.
 */
public final class GetSecuritySystemTask implements Callable {

    /**
     * The interface defining two callback methods
     * {@link #onSecuritySystemAvailable(SecuritySystem)} and
     * {@link #onSecuritySystemUnavailable(int)} that can be called during the execution of the
     * task.
     */
    public interface Callback {

        void onSecuritySystemAvailable(final SecuritySystem securitySystem);

        void onSecuritySystemUnavailable(final int err);

    }


    public static Runnable runnable(final Database db,
                                    final long homeId,
                                    final Callback callback) {

        final GetSecuritySystemTask task = new GetSecuritySystemTask(db, homeId, callback);
        return new Task(task) {
            @Override
            public void onError(int err) {
                callback.onSecuritySystemUnavailable(err);
            }
        };
    }

    private Database db;
    private long homeId;
    private Callback callback;

    private GetSecuritySystemTask(final Database db, final long homeId, final Callback callback) {
        this.db = db;
        this.homeId = homeId;
        this.callback = callback;
    }

    @Override
    public Object call() throws Exception {
        final HomeDataController controller = new HomeDataController(db, homeId);

        final SecurityModule securityModule =
                (SecurityModule) controller.getDevice(EntityRange.ALARM_MODULE.MIN);
        // The entities are collected even when no area exists. They are sorted below before being
        // handed out.
        final List<Entity> entities = controller.getSecurityDevices();

        // Collect all areas belonging to the security system.
        // Gather the devices that are part of the area as well.
        final List<Area> areas = new ArrayList<>();
        for (final Area area : controller.db.areaDao.getAreas(controller.homeId)) {
            // Only areas with this group id count as security areas. Every other area of the home
            // is skipped.
            if (area.groupId == 0xf0) {
                areas.add(area);
            }
        }
        for (Area area : areas) {
            // Each area is filled with its devices, which provides the entity order used for
            // sorting below.
            for (Device device : controller.db.deviceDao.getDevices(controller.homeId, area.id)) {
                area.add(device);
            }
        }

        // Match the areas to their zone.
        for (final Zone zone : controller.db.zoneDao.getZones(controller.homeId)) {
            final List<Area> zoneAreas = controller.db.areaDao.getAreas(
                    controller.homeId,
                    zone.id);
            for (Area area : areas) {
                if (zoneAreas.contains(area)) {
                    area.zone = controller.getZone(zone.id);
                }
            }
        }

        final List<Scene> scenes = controller.getSecurityScenes();
        final List<Rule> rules = controller.getSecurityRules();

        // Only a home with no entities, areas, scenes or rules is unavailable. A single rule on
        // its own still yields a system.
        if (entities.isEmpty() && areas.isEmpty() && scenes.isEmpty() && rules.isEmpty()) {
            callback.onSecuritySystemUnavailable(9437185);
        } else {
            // Order the devices as in the first area, or naturally when there is no area.
            if (areas.isEmpty()) {
                // Without an area, the entities fall back to their natural Comparable order.
                Collections.sort(entities);
            } else {
                // The first area in DAO order alone defines the order.
                final List<Entity> entityOrder = areas.iterator().next().entities;
                Collections.sort(entities, new Comparator<Entity>() {
                    @Override
                    public int compare(Entity lhs, Entity rhs) {
                        // indexOf returns -1 for entities absent from the first area, so they sort
                        // ahead of all listed ones. Example: with first area [B, A], entities [A,
                        // B, C] become [C, B, A]. The sort is stable, so unlisted entities keep
                        // their relative order.
                        int left = entityOrder.indexOf(lhs);
                        int right = entityOrder.indexOf(rhs);
                        if (left < right) {
                            return -1;
                        } else if (left == right) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });
            }

            // Create a security system.
            final SecuritySystem securitySystem = new SecuritySystem();
            securitySystem.homeId = homeId;
            securitySystem.securityModule = securityModule;
            securitySystem.devices = entities;
            securitySystem.areas = areas;
            securitySystem.scenes = scenes;
            securitySystem.rules = rules;
            // Sticky, so screens that observe the system later still receive it.
            securitySystem.post(securitySystem);
            callback.onSecuritySystemAvailable(securitySystem);
        }
        return null;
    }
}
