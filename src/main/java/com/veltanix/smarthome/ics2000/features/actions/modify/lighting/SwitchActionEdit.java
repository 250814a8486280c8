/*
 * Edits an on/off switch action by choosing between the switch's turn-on and turn-off actions.
 * Both are built once so that isOn and isOff can compare the current action to them with equals.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify.lighting;

import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.devices._433.Switch;
import com.veltanix.smarthome.ics2000.features.actions.modify.ActionEditViewModel;

public class SwitchActionEdit extends ActionEditViewModel {

    String name;

    private final IAction on;
    private final IAction off;

    public SwitchActionEdit(Switch sw, IAction action) {
        name = sw.getName();

        on = sw.actions().turnOn();
        off = sw.actions().turnOff();

        this.action = action;
    }

    public boolean isOn() {
        // An action that matches neither leaves both buttons unselected.
        return on.equals(action);
    }

    public boolean isOff() {
        return off.equals(action);
    }

    public void onOnClicked() {
        setAction(on);
    }

    public void onOffClicked() {
        setAction(off);
    }
}
