/*
 * Removes a device from a security system and then saves the changed system by chaining
 * RemoveDeviceTask and UpdateSecuritySystemTask on the calling thread. The object is the callback
 * of both inner tasks: on removal it changes the shared SecuritySystem model, tells the outer
 * Callback and only then starts the update, and it forwards each update result unchanged.
 */
package com.veltanix.smarthome.ics2000.features.security;

import com.veltanix.smarthome.commons.models.SecuritySystem;
import com.veltanix.smarthome.commons.models.devices.Device;

public final class RemoveSecurityDeviceTask implements RemoveDeviceTask.Callback,
        UpdateSecuritySystemTask.Callback,
        Runnable {

    /**
     * One listener receives both the removal results and the update results.
     */
    public interface Callback extends RemoveDeviceTask.Callback, UpdateSecuritySystemTask.Callback {

    }

    private long homeId;
    private Device device;
    private SecuritySystem securitySystem;
    private Callback callback;

    RemoveSecurityDeviceTask(Device device, SecuritySystem securitySystem, Callback callback) {
        this.homeId = securitySystem.homeId;
        this.device = device;
        this.securitySystem = securitySystem;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Runs synchronously, so the removal and the follow-up update both run on whichever thread
        // calls run().
        RemoveDeviceTask.runnable(homeId, device, this).run();
    }

    @Override
    public void onDeviceRemoved(Device device) {
        // The model is changed before the callback, so a listener that caches it, as
        // SecurityController does, stores the system without the device; the update then saves
        // this same instance.
        this.securitySystem.remove(device);
        this.callback.onDeviceRemoved(device);
        UpdateSecuritySystemTask.runnable(this.securitySystem, this).run();
    }

    @Override
    public void onDeviceRemoveFailed(int error) {
        this.callback.onDeviceRemoveFailed(error);
    }

    @Override
    public void onSecuritySystemUpdated(SecuritySystem securitySystem) {
        this.callback.onSecuritySystemUpdated(securitySystem);
    }

    @Override
    public void onSecuritySystemUpdateFailed(int error) {
        this.callback.onSecuritySystemUpdateFailed(error);
    }

    @Override
    public void onSecuritySystemUpdateFailed(int error, SecuritySystem securitySystem) {
        this.callback.onSecuritySystemUpdateFailed(error, securitySystem);
    }
}
