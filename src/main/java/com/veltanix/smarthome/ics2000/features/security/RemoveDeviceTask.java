/*
 * Deletes one device in two steps, first through DeleteEntity and then from the local device table
 * by home id and device id, and reports the outcome through Callback. The static runnable factory
 * wraps the task in a Task whose onError hook passes the error code to onDeviceRemoveFailed.
 */
package com.veltanix.smarthome.ics2000.features.security;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.business.DeleteEntity;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.utils.Task;

import java.util.concurrent.Callable;

public final class RemoveDeviceTask implements Callable {

    public interface Callback {
        void onDeviceRemoved(Device device);

        void onDeviceRemoveFailed(int error);
    }

    public static Runnable runnable(long homeId, Device device, Callback callback) {
        final RemoveDeviceTask task = new RemoveDeviceTask(homeId, device, callback);
        return new Task(task) {
            @Override
            public void onError(int error) {
                callback.onDeviceRemoveFailed(error);
            }
        };
    }

    private long homeId;
    private Device device;
    private Callback callback;

    private RemoveDeviceTask(long homeId, Device device, Callback callback) {
        this.homeId = homeId;
        this.device = device;
        this.callback = callback;
    }

    @Override
    public Object call() throws Exception {
        // If this step throws, the local row is not deleted and onDeviceRemoved is never called;
        // on success the callback runs on whatever thread executes call().
        new DeleteEntity(true, device).execute();
        ApplicationContext.getInstance().database.deviceDao.delete(homeId, device.id);
        callback.onDeviceRemoved(device);
        return null;
    }
}
