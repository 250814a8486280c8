/*
 * Tears down a whole security system. It deletes the system's rules, scenes, areas and devices in
 * that order, removing each group from the SecuritySystem model right after its delete call, and
 * then sends a control sequence of zero values to the security module. Each step runs only if the
 * one before returned normally, so an exception leaves the earlier groups deleted, the later ones
 * in place and onSecuritySystemRemoved uncalled. The runnable factory routes the Task wrapper's
 * onError to onSecuritySystemRemoveFailed.
 */
package com.veltanix.smarthome.ics2000.features.security;

import com.veltanix.smarthome.commons.business.ControlEntity;
import com.veltanix.smarthome.commons.business.DeleteArea;
import com.veltanix.smarthome.commons.business.DeleteDevice;
import com.veltanix.smarthome.commons.business.DeleteRule;
import com.veltanix.smarthome.commons.business.DeleteScene;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.SecuritySystem;
import com.veltanix.smarthome.commons.models.actions.ActionSequence;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.utils.Task;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class RemoveSecuritySystemTask implements Callable {

    public interface Callback {
        void onSecuritySystemRemoved();

        void onSecuritySystemRemoveFailed(int error);
    }

    public static Runnable runnable(SecuritySystem securitySystem, Callback callback) {
        final RemoveSecuritySystemTask task = new RemoveSecuritySystemTask(securitySystem, callback);
        return new Task(task) {
            @Override
            public void onError(int error) {
                callback.onSecuritySystemRemoveFailed(error);
            }
        };
    }

    private SecuritySystem securitySystem;
    private Callback callback;

    private RemoveSecuritySystemTask(SecuritySystem securitySystem, Callback callback) {
        this.securitySystem = securitySystem;
        this.callback = callback;
    }

    @Override
    public Object call() throws Exception {
        {   // remove rules
            final List<Rule> rules = securitySystem.rules;
            new DeleteRule(rules).execute();
            securitySystem.removeAll(rules);
        }
        {   // remove scenes
            final List<Scene> scenes = securitySystem.scenes;
            new DeleteScene(scenes, (byte) 0).execute();
            securitySystem.removeAll(scenes);
        }
        {   // remove areas
            final List<Area> areas = securitySystem.areas;
            new DeleteArea(areas, true).execute();
            securitySystem.removeAll(areas);
        }
        {   // remove devices
            final List<Entity> devices = securitySystem.devices;
            // Every entry of devices is cast to Device, so the list must hold only Device
            // instances or a ClassCastException stops the teardown here. The area link is cleared
            // after the areas were deleted in the block above, so the devices are sent for
            // deletion without an area.
            for (final Entity entity : devices) {
                final Device device = (Device)entity;
                device.area = null;
            }
            new DeleteDevice(devices).execute();
            securitySystem.removeAll(devices);
        }
        {   // reset the security module's state values to zero
            // Collections.nCopies builds an immutable list of 17 copies of 0L, which becomes the
            // sequence for the security module.
            final ActionSequence sequence = ActionSequence.createSequence(securitySystem.securityModule, Collections.nCopies(17, 0L));
            new ControlEntity(sequence).execute();
        }
        // Reached only after all five steps finish; the callback runs on the thread that executes
        // call().
        callback.onSecuritySystemRemoved();
        return null;
    }
}
