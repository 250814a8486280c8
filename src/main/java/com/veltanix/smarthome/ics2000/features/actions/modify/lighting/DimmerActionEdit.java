/*
 * Edits the action for a 433 dimmer, a Zigbee light or a Zigbee light group by choosing among
 * prebuilt on, off and dim actions. Each constructor records the name, the icon and the top dim
 * level. It seeds the dim action with the current level only when the given action is already a
 * dim.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify.lighting;

import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.devices._433.Dimmer;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLight;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.ics2000.features.actions.modify.ActionEditViewModel;

public class DimmerActionEdit extends ActionEditViewModel {

    String name;
    int icon;
    int maxDimValue;
    boolean isDimming;

    private final Action on;
    private final Action off;
    final Action dim;

    public DimmerActionEdit(Dimmer dimmer, Action action) {
        name = dimmer.getName();
        icon = dimmer.getIcon();
        // Top raw dim level for 433 dimmers; the Zigbee constructors use 254.
        maxDimValue = 15;

        // action index of the dim capability
        isDimming = action.index == 1;
        on = dimmer.actionFactory.turnOn();
        off = dimmer.actionFactory.turnOff();
        dim = dimmer.actionFactory.dim(isDimming ? (int) action.value : 0);

        this.action = action;
    }

    public DimmerActionEdit(ZigbeeLight light, Action action) {
        name = light.getName();
        icon = light.getIcon();
        maxDimValue = 254;

        // action index of the dim capability
        isDimming = action.index == 4;
        on = light.actionFactory.turnOn();
        off = light.actionFactory.turnOff();
        dim = light.actionFactory.dim(isDimming ? (int) action.value : 0);

        this.action = action;
    }

    public DimmerActionEdit(ZigbeeLightGroup group, Action action) {
        name = group.getName();
        icon = group.getIcon();
        maxDimValue = 254;

        // action index of the dim capability
        isDimming = action.index == 4;
        on = group.actionFactory.turnOn();
        off = group.actionFactory.turnOff();
        dim = group.actionFactory.dim(isDimming ? (int) action.value : 0);

        this.action = action;
    }

    final boolean isOn() {
        // Anything other than the off action counts as on, so a dim action shows as on.
        return !isOff();
    }

    final boolean isOff() {
        return off.equals(action);
    }

    public void onOnClicked() {
        setAction(isDimming ? dim : on);
    }

    public void onOffClicked() {
        setAction(off);
    }

    public void onStopDimming() {
        // When the slider is released, the dim action is kept if the last level was 0 or more. It
        // falls back to off when the picker has set isDimming false at the bottom of the slider.
        setAction(isDimming ? dim : off);
    }
}
