/*
 * Edit-time model for a siren action, with five prebuilt candidates: arm, disarm, panic, arm error
 * and activate alarm. Each is* check compares one candidate with the current action, and each on*
 * handler passes one candidate to the inherited setAction. The picker view uses these to highlight
 * the chosen button and to change the choice on a tap.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify.security;

import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.ics2000.features.actions.modify.ActionEditViewModel;

public class SirenActionEdit extends ActionEditViewModel {
    /**
     * Package-visible so SirenActionPickerView reads it directly. No icon is carried here because
     * the siren view sets a fixed siren icon itself.
     */
    String name;

    private final IAction arm;
    private final IAction disarm;
    private final IAction panic;
    private final IAction armError;
    private final IAction activate;

    public SirenActionEdit(Siren siren, IAction action) {
        this.name = siren.getName();
        // Arm and disarm come from the device the factory inherits from SecurityDevice's factory.
        // Panic, arm error and activate come from the siren's own factory.
        this.arm = siren.actionFactory.device.arm();
        this.disarm = siren.actionFactory.device.disarm();
        this.panic = siren.actionFactory.panic();
        this.armError = siren.actionFactory.armError();
        this.activate = siren.actionFactory.activateAlarm();

        this.action = action;
    }

    /**
     * The five checks are independent of each other; at most one is true only when the five
     * candidate actions are pairwise unequal.
     */
    public final boolean isArmed() {
        return arm.equals(action);
    }

    public final boolean isDisarmed() {
        return disarm.equals(action);
    }

    public final boolean isPanicked() {
        return panic.equals(action);
    }

    public final boolean isArmError() {
        return armError.equals(action);
    }

    public final boolean isActivated() {
        return activate.equals(action);
    }

    public final void onArm() {
        setAction(arm);
    }

    public final void onDisarm() {
        setAction(disarm);
    }

    public final void onPanicked() {
        setAction(panic);
    }

    public final void onArmError() {
        setAction(armError);
    }

    public final void onActivate() {
        setAction(activate);
    }
}
