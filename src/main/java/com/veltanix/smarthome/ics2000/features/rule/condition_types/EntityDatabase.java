/*
 * Reads the entities of a home from the application database through the EntityRepository
 * interface. Each call creates a new HomeDataController for the given home id and returns its
 * device list.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Entity;

import java.util.List;

public final class EntityDatabase implements EntityRepository {
    private Database database;

    public EntityDatabase(ApplicationContext context) {
        this.database = context.database;
    }

    public final List<Entity> getEntities(long homeId) {
        // A new controller is built on each call, so nothing is cached between calls or between
        // home ids.
        return (new HomeDataController(this.database, homeId)).getDevices();
    }
}
