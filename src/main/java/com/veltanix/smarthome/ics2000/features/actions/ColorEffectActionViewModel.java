/*
 * Row model for a colour-effect action. The factory fills the icon, name and area from the entity
 * and sets no description. Each getter decodes the action's value through ColorEffectValue every
 * time it is called, giving the effect type, a localized name, a duration text and an optional
 * colour. The getters cast action to Action, which holds for every instance here because the
 * factory builds one only for an Action.
 */
package com.veltanix.smarthome.ics2000.features.actions;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityUtil;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.ColorEffectValue;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.utils.color.Colors;

import java.util.Locale;

public class ColorEffectActionViewModel extends ActionViewModel {
    private ColorEffectActionViewModel() {
    }

    public static ActionViewModel newViewModel(IAction action) {
        if (action instanceof Action) {
            Action entityAction = (Action) action;
            Entity entity = entityAction.entity;

            ColorEffectActionViewModel viewModel = new ColorEffectActionViewModel();
            viewModel.action = entityAction;

            viewModel.icon = EntityUtil.getIcon(entity);
            viewModel.title = EntityUtil.getName(entity);
            viewModel.subtitle = EntityUtil.getAreaName(entity);

            return viewModel;
        } else {
            return unknownViewModel(action);
        }
    }

    /**
     * Narrows the return type; the cast holds because the factory builds this class only for an
     * Action.
     */
    public Action getAction() {
        return (Action) super.getAction();
    }

    public int getEffectType() {
        return ColorEffectValue.fromValue(((Action) action).value).type;
    }

    public String getEffectName() {
        int name;

        // DISCO maps to the disco name, and every other type is reported as a colour loop.
        if (getEffectType() == ColorEffectValue.Type.DISCO) {
            name = R.string.disco;
        } else {
            name = R.string.color_loop;
        }

        return ApplicationContext.getInstance().getString(name);
    }

    public String getEffectDescription() {
        int time = ColorEffectValue.fromValue(((Action) action).value).duration;

        String description;

        // A positive duration reads as the number plus the lower-cased short-second string, so 30
        // gives "30 s" when that string is "s"; zero or less shows the stop text instead.
        if (time > 0) {
            description = String.format(Locale.US, "%d %s", time, ApplicationContext.getInstance().getString(R.string.second_short).toLowerCase());
        } else {
            description = ApplicationContext.getInstance().getString(R.string.stop);
        }

        return description;
    }

    public Integer getEffectColor() {
        float hue = ColorEffectValue.fromValue(((Action) action).value).hue;
        // A hue of exactly 0 returns null instead of a colour, so callers must check for null.
        if (hue == 0.0f) {
            return null;
        } else {
            return Colors.convertHueToArgb(hue);
        }
    }
}
