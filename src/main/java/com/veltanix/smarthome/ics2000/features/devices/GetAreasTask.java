/*
 * Reads all areas of one home from the local database and hands them to a callback. runnable wraps
 * the Callable in a Task whose onError hook reports failures through onAreasNotAvailable, while
 * success is reported from inside call() on whatever thread runs the Task.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.utils.Task;

import java.util.List;
import java.util.concurrent.Callable;

public final class GetAreasTask implements Callable {
    private Callback callback;
    private long homeId;

    public interface Callback {
        void onAreasAvailable(List<Area> areas);

        void onAreasNotAvailable(int errorCode);
    }

    /**
     * Private, so instances come only through runnable.
     */
    private GetAreasTask(long homeId, Callback callback) {
        this.homeId = homeId;
        this.callback = callback;
    }

    public static Runnable runnable(long homeId, Callback callback) {
        return new Task(new GetAreasTask(homeId, callback)) {
            @Override
            public void onError(int errorCode) {
                callback.onAreasNotAvailable(errorCode);
            }
        };
    }

    @Override
    public Object call() throws Exception {
        ApplicationContext applicationContext = ApplicationContext.getInstance();
        Database database = applicationContext.database;
        HomeDataController homeDataController = new HomeDataController(database, homeId);
        // The list from HomeDataController goes to onAreasAvailable as is, without filtering.
        List<Area> areas = homeDataController.getAreas();

        callback.onAreasAvailable(areas);
        return null;
    }
}
