/*
 * Looks up one entity of a given home in the local database and renames it by running a
 * RenameEntityTask in place, on the same thread. Lookup and rename share one Callable, so every
 * outcome reaches the caller's RenameEntityTask.Callback: success or failure from the rename
 * itself, and any error the Task wrapper reports through onError.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.utils.Task;

import java.util.concurrent.Callable;

public final class GetAndRenameEntityTask implements Callable {
    private RenameEntityTask.Callback callback;
    private long entityId;
    private String newName;
    private long homeId;

    private GetAndRenameEntityTask(long homeId, long entityId, String newName, RenameEntityTask.Callback callback) {
        this.homeId = homeId;
        this.entityId = entityId;
        this.newName = newName;
        this.callback = callback;
    }

    @Override
    public Object call() throws Exception {
        ApplicationContext applicationContext = ApplicationContext.getInstance();
        Database database = applicationContext.database;
        HomeDataController homeDataController = new HomeDataController(database, homeId);

        Entity entity = homeDataController.getEntity(entityId);
        // run() is called directly rather than scheduled, so the rename has finished, successfully
        // or not, before call() returns.
        RenameEntityTask.runnable(entity, newName, callback).run();
        return null;
    }

    public static Runnable runnable(long homeId, long entityId, String newName, RenameEntityTask.Callback callback) {
        return new Task(new GetAndRenameEntityTask(homeId, entityId, newName, callback)) {
            @Override
            public void onError(int errorCode) {
                callback.onRenameFailed(errorCode);
            }
        };
    }
}
