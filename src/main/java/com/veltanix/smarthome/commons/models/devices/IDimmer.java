/*
 * Adds a current level, its maximum and a dim-to-level action to the switch contract.
 */
package com.veltanix.smarthome.commons.models.devices;

import com.veltanix.smarthome.commons.models.actions.Action;

@SuppressWarnings("unused")
@Deprecated
public interface IDimmer extends ISwitch {
    interface IActionFactory extends ISwitch.IActionFactory {
        Action dim(int level);
    }

    int getLevel();

    int getMaxLevel();
}
