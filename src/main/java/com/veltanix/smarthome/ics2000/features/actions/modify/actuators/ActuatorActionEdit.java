/*
 * Holds an actuator's open, close and stop actions next to the chosen action, so an editing screen
 * can see which one matches and change it. Each is* query compares its stored action with the
 * inherited action field. Each on*Clicked handler passes its stored action to setAction.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify.actuators;

import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.devices._433.Actuator;
import com.veltanix.smarthome.ics2000.features.actions.modify.ActionEditViewModel;

public class ActuatorActionEdit extends ActionEditViewModel {

    /**
     * Package-private so ActuatorActionPickerView can read it directly as the row title.
     */
    String name;
    private final IAction open;
    private final IAction close;
    private final IAction stop;

    public ActuatorActionEdit(Actuator actuator, IAction action) {
        this.name = actuator.getName();
        this.open = actuator.actuatorComponent.open();
        this.close = actuator.actuatorComponent.close();
        this.stop = actuator.actuatorComponent.stop();
        this.action = action;
    }

    public final boolean isOpen() {
        return open.equals(action);
    }

    public final boolean isClosed() {
        return close.equals(action);
    }

    public final boolean isStopped() {
        return stop.equals(action);
    }

    public final void onOpenClicked() {
        setAction(open);
    }

    public final void onCloseClicked() {
        setAction(close);
    }

    public final void onStopClicked() {
        setAction(stop);
    }

}
