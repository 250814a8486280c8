/*
 * Puts a home's ghost groups back at the front of an area and sends the updated area through
 * UpdateAreaTask. newTask wraps the callable in a Task Runnable whose error handler does nothing,
 * and the constructor works on `area.copy()` instead of the caller's object.
 */
package com.veltanix.smarthome.ics2000.features.home;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.utils.Task;
import com.veltanix.smarthome.ics2000.features.devices.UpdateAreaTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class RecoverGroupsTask implements Callable {

    /**
     * One shared no-op Callback, created lazily by the synchronized accessor below.
     */
    private static Callback emptyCallback;
    private long homeId;
    private Area area;
    private Callback callback;

    public static Runnable newTask(final long homeId, final Area area) {
        return new Task(new RecoverGroupsTask(homeId, area, emptyCallback())) {
            @Override
            public void onError(final int errorCode) {}
        };
    }

    private RecoverGroupsTask(final long homeId, final Area area, final Callback cb) {
        this.homeId = homeId;
        this.area = area.copy();
        this.callback = cb;
    }

    private synchronized static Callback emptyCallback() {
        if (emptyCallback == null) {
            emptyCallback = new Callback() {};
        }
        return emptyCallback;
    }

    public interface Callback {}

    @Override
    public Object call() throws Exception {
        /*
         * Put all ghost groups back at the front of the area and update it
         */
        final HomeDataController homeDataController = new HomeDataController(ApplicationContext.getInstance().database, homeId);
        final List<? extends Entity> ghostGroups = homeDataController.db.groupDao.getGhostGroups(homeDataController.homeId);
        if (!ghostGroups.isEmpty()) {
            List<Entity> groups = new ArrayList<>(ghostGroups);
            // Reversing before adding each group to the front keeps the stored order: [A, B, C] is
            // visited as C, B, A, and each add-first leaves the area starting A, B, C.
            Collections.reverse(groups);
            for (Entity ghostGroup : groups) {
                ghostGroup.accept(area.ADD_FIRST_ENTITY_VISITOR);
            }
            // The update runs on the calling thread, and both its success and failure callbacks
            // are ignored.
            UpdateAreaTask.runnable(this.area, new UpdateAreaTask.Callback() {
                @Override
                public void onAreaUpdated(final Area area) {}

                @Override
                public void onAreaUpdateFailed(final int errorCode) {}
            }).run();
        }
        // Always returns null; the only effect is the area update.
        return null;
    }
}
