/*
 * Holds a SomfyActuator's open and close actions, plus a third choice, my, taken from the
 * component's stop action, next to the chosen action. The is* queries compare each one with the
 * inherited action field, and the on*Clicked handlers pass the matching action to setAction.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify.actuators;

import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.devices.somfy.SomfyActuator;
import com.veltanix.smarthome.ics2000.features.actions.modify.ActionEditViewModel;

public class SomfyActionEdit extends ActionEditViewModel {

    /**
     * Package-private so SomfyActionPickerView can use it directly as the row title.
     */
    String name;
    private final IAction open;
    private final IAction close;
    private final IAction my;

    public SomfyActionEdit(SomfyActuator actuator, IAction action) {
        this.name = actuator.getName();
        this.open = actuator.actuatorComponent.open();
        this.close = actuator.actuatorComponent.close();
        this.my = actuator.actuatorComponent.stop();
        this.action = action;
    }

    public final boolean isOpen() {
        return open.equals(action);
    }

    public final boolean isClosed() {
        return close.equals(action);
    }

    public final boolean isMy() {
        return my.equals(action);
    }

    public final void onOpenClicked() {
        setAction(open);
    }

    public final void onCloseClicked() {
        setAction(close);
    }

    public final void onMyClicked() {
        setAction(my);
    }

}
