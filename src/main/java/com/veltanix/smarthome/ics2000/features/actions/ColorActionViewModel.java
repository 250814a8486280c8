/*
 * Adds the ARGB colour of a colour action to the row model; a single factory fills it together
 * with the icon, name, area and a hex description taken from the action's entity.
 */
package com.veltanix.smarthome.ics2000.features.actions;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityUtil;
import com.veltanix.smarthome.commons.models.actions.Action;

import java.util.Locale;

public class ColorActionViewModel extends ActionViewModel {
    public int color;

    private ColorActionViewModel() {
    }

    public static ActionViewModel newViewModel(Action action, int color) {
        Entity entity = action.entity;

        ColorActionViewModel viewModel = new ColorActionViewModel();
        viewModel.action = action;

        viewModel.icon = EntityUtil.getIcon(entity);
        viewModel.title = EntityUtil.getName(entity);
        viewModel.subtitle = EntityUtil.getAreaName(entity);
        // Masks off the alpha and prints six upper-case hex digits, so 0xFF1A2B3C becomes
        // "#1A2B3C".
        viewModel.description = String.format(Locale.US, "#%06X", 0xFFFFFF & color);
        viewModel.color = color;

        return viewModel;
    }
}
