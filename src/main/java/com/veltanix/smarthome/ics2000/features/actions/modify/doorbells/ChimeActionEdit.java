/*
 * Holds a chime's edited action and one prebuilt ring action that the picker view selects or tests
 * against.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify.doorbells;

import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.devices._433.Chime;
import com.veltanix.smarthome.ics2000.features.actions.modify.ActionEditViewModel;

public class ChimeActionEdit extends ActionEditViewModel {

    String name;
    private final IAction ring;

    public ChimeActionEdit(Chime chime, IAction action) {
        name = chime.getName();

        // The ring action is built once so isRinging can compare later choices to it with equals.
        ring = chime.chimeComponent.ring();

        this.action = action;
    }

    @Override
    public IAction getAction() {
        return action;
    }

    public boolean isRinging() {
        return ring.equals(action);
    }

    public void onRingClicked() {
        action = ring;
    }
}
