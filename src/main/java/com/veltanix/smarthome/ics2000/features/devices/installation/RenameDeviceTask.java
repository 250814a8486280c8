/*
 * Renames a device in the background by setting the new name on the Device and running
 * UpdateDevice, then reporting success or an error code. Results are posted to the given executor,
 * and the caller's callback is held only weakly, so a callback that has been collected is silently
 * skipped.
 */
package com.veltanix.smarthome.ics2000.features.devices.installation;

import com.veltanix.smarthome.commons.business.UpdateDevice;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.devices.Device;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public final class RenameDeviceTask implements Runnable {

    public interface Callback {

        void onRenameSuccess();

        void onRenameFailed(int errorCode);
    }

    private Device device;
    private String newName;
    private Callback callback;

    RenameDeviceTask(Device device, String newName, Callback callback, final Executor callbackExecutor) {
        this.device = device;
        this.newName = newName;
        // The weak reference means a pending task does not keep the caller, such as an activity,
        // reachable.
        final WeakReference<Callback> callbackWeakReference = new WeakReference<>(callback);
        this.callback = new Callback() {

            @Override
            public void onRenameSuccess() {
                callbackExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Callback internalCallback = callbackWeakReference.get();
                        if (internalCallback != null) internalCallback.onRenameSuccess();
                    }
                });
            }

            @Override
            public void onRenameFailed(final int errorCode) {
                callbackExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Callback internalCallback = callbackWeakReference.get();
                        if (internalCallback != null) internalCallback.onRenameFailed(errorCode);
                    }
                });
            }
        };
    }

    @Override
    public final void run() {
        try {
            // The name is set on the shared Device before the update, so it stays changed even if
            // UpdateDevice fails.
            device.setName(newName);
            new UpdateDevice(device).execute();
            callback.onRenameSuccess();
        } catch (GeneralTaskException e) {
            e.printStackTrace();
            callback.onRenameFailed(e.errorCode);
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception is reported as error code -1.
            callback.onRenameFailed(-1);
        }
    }
}
