/*
 * Edit-time model for arming or disarming. It is built either from a single security device or
 * from the security module, and both the device picker and the security-system picker views use
 * it. Each constructor copies the name and icon and prebuilds the arm and disarm candidates. The
 * is* checks compare those candidates with the current action, and the on* handlers pass one of
 * them to the inherited setAction.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify.security;

import android.support.annotation.DrawableRes;

import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.devices.security.SecurityDevice;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.ics2000.features.actions.modify.ActionEditViewModel;

public class SecurityDeviceActionEdit extends ActionEditViewModel {
    /**
     * Package-visible so the picker views in this package read the name and icon directly.
     */
    String name;
    @DrawableRes
    int icon;

    private final IAction arm;
    private final IAction disarm;

    public SecurityDeviceActionEdit(SecurityDevice device, IAction action) {
        this.name = device.getName();
        this.icon = device.getIcon();
        // A device's actions come from device.actions().device, while the module's come straight
        // from its actionFactory.
        this.arm = device.actions().device.arm();
        this.disarm = device.actions().device.disarm();

        this.action = action;
    }

    public SecurityDeviceActionEdit(SecurityModule securitySystem, IAction action) {
        this.name = securitySystem.getName();
        this.icon = securitySystem.getIcon();
        this.arm = securitySystem.actionFactory.arm();
        this.disarm = securitySystem.actionFactory.disarm();

        this.action = action;
    }

    public final boolean isArmed() {
        return arm.equals(action);
    }

    public final boolean isDisarmed() {
        return disarm.equals(action);
    }

    public final void onArm() {
        setAction(arm);
    }

    public final void onDisarm() {
        setAction(disarm);
    }


}
