/*
 * Static helpers over actions: one picks a display colour for an action from its index and value,
 * and the other checks whether a collection of actions switches any entity off.
 */
package com.veltanix.smarthome.ics2000.features.actions;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.EntityAction;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.actions.XyValue;
import com.veltanix.smarthome.commons.models.components.SwitchComponent;
import com.veltanix.smarthome.commons.utils.color.ColorTemperature;
import com.veltanix.smarthome.commons.utils.color.Colors;

import java.util.Collection;

public final class Actions {
    public static int colorOf(Action action) {
        int color;
        // The index says how the value is encoded; only indexes 5 and 9 are read as a colour.
        switch (action.index) {
            case 5: { // xy color value
                XyValue xy = XyValue.fromValue(action.value);
                color = Colors.convertYxyToArgb(xy.color);
                break;
            }
            case 9: { // color temperature in mired
                color = ColorTemperature.fromMiredTemperature(action.value).toArgb();
                break;
            }
            default:
                // Any other index gets this fixed fallback colour.
                color = 0xfffff6cf;
        }
        return color;
    }

    /**
     * Returns true at the first EntityAction that equals its own entity's switch-off action. Other
     * IAction kinds and entities without a SwitchComponent are skipped, and an empty collection
     * gives false.
     */
    public static boolean containsLightOffAction(Collection<IAction> actions) {
        for (IAction action : actions) {
            if (action instanceof EntityAction) {
                EntityAction entityAction = (EntityAction) action;
                Entity entity = entityAction.entity;
                if (entity.has(SwitchComponent.class) &&
                        entity.get(SwitchComponent.class).turnOff().equals(entityAction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
