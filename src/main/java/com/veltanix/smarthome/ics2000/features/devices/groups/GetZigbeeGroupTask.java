/*
 * Looks up one group of a home in the local database and reports through the caller's Callback
 * whether it is a Zigbee light group. The static runnable wraps the task in a Task whose onError
 * hands the error code to onZigbeeGroupNotAvailable. call builds a HomeDataController for homeId
 * and asks it for the group with its area.
 */
package com.veltanix.smarthome.ics2000.features.devices.groups;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.commons.utils.Task;

import java.util.concurrent.Callable;

public final class GetZigbeeGroupTask implements Callable {
    private long homeId;
    private long groupId;
    private Callback callback;

    /**
     * Only the returned Runnable runs the lookup, and errors caught by Task reach the same
     * not-available callback as a missing group.
     */
    public static Runnable runnable(long homeId, long groupId, Callback callback) {
        Callable<Void> task = new GetZigbeeGroupTask(homeId, groupId, callback);
        return new Task(task) {
            @Override
            public final void onError(int errorCode) {
                callback.onZigbeeGroupNotAvailable(errorCode);
            }
        };
    }

    private GetZigbeeGroupTask(long homeId, long groupId, Callback callback) {
        this.homeId = homeId;
        this.groupId = groupId;
        this.callback = callback;
    }

    @Override
    public Object call() throws Exception {
        ApplicationContext context = ApplicationContext.getInstance();
        Database database = context.database;
        HomeDataController controller = new HomeDataController(database, homeId);
        Group group = controller.getGroupWithArea(groupId);

        // A null result or a group of any other type fails this instanceof check and is reported
        // as not available with reason -1.
        if (group instanceof ZigbeeLightGroup) {
            callback.onZigbeeGroupAvailable((ZigbeeLightGroup) group);
        } else {
            callback.onZigbeeGroupNotAvailable(-1);
        }
        return null;
    }

    public interface Callback {
        void onZigbeeGroupAvailable(ZigbeeLightGroup group);
        void onZigbeeGroupNotAvailable(int reason);
    }

}
