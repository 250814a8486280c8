/*
 * Holds the display fields for one action row together with the action they came from. The static
 * factories fill these fields from an IAction. Factories that need an entity accept only Action
 * instances, take the icon, name and area from the entity through EntityUtil, and fall back to an
 * unknown-action model for anything else. Views read the public fields directly, and subclasses in
 * this package add colour, effect or delay data.
 */
package com.veltanix.smarthome.ics2000.features.actions;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityUtil;
import com.veltanix.smarthome.commons.models.SimpleObservable;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.utils.Debugging;

import java.util.Locale;

public class ActionViewModel extends SimpleObservable {
    /**
     * The title displayed in the view.
     */
    public String title;
    /**
     * The subtitle displayed in the view.
     */
    public String subtitle;
    /**
     * The description displayed in the view.
     */
    public String description;
    /**
     * The icon resource displayed in the view.
     */
    public int icon;
    /**
     * Whether is a loop.
     */
    public boolean isLooper;
    /**
     * Whether the move-up control is visible.
     */
    public boolean isMoveUpVisible;
    /**
     * Package-private so the factories and subclasses here can set it; getAction exposes it.
     */
    IAction action;

    public static ActionViewModel unknownViewModel(IAction action) {
        ActionViewModel viewModel = new ActionViewModel();
        viewModel.action = action;

        viewModel.icon = R.drawable.icon_unknown;
        viewModel.title = ApplicationContext.getInstance().getString(R.string.unknown_action);

        // Only developers see the raw index and value, so index 3 with value 100 reads "3 -> 100";
        // everyone else gets no description.
        if (action instanceof Action && Debugging.isDeveloper()) {
            Action entityAction = (Action) action;
            viewModel.description = String.format(Locale.US, "%d -> %d", entityAction.index, entityAction.value);
        }

        return viewModel;
    }

    public static ActionViewModel descriptionViewModel(IAction action, String description) {
        if (action instanceof Action) {
            Action entityAction = (Action) action;
            Entity entity = entityAction.entity;
            // Delegates to the four-argument form with the entity's icon and name, so no subtitle
            // is set.
            return descriptionViewModel(action, EntityUtil.getIcon(entity), EntityUtil.getName(entity), description);
        } else {
            return unknownViewModel(action);
        }
    }

    /**
     * Takes the icon and name from the caller, so it also serves actions that have no entity.
     */
    public static ActionViewModel descriptionViewModel(IAction action, int icon, String name, String description) {
        ActionViewModel viewModel = new ActionViewModel();
        viewModel.action = action;

        viewModel.icon = icon;
        viewModel.title = name;
        viewModel.description = description;

        return viewModel;
    }

    /**
     * Like descriptionViewModel, but also sets the entity's area name as the subtitle.
     */
    public static ActionViewModel descriptionWithSubtitleViewModel(IAction action, String description) {
        if (action instanceof Action) {
            Action entityAction = (Action) action;
            Entity entity = entityAction.entity;

            ActionViewModel viewModel = new ActionViewModel();
            viewModel.action = entityAction;

            viewModel.icon = EntityUtil.getIcon(entity);
            viewModel.title = EntityUtil.getName(entity);
            viewModel.subtitle = EntityUtil.getAreaName(entity);
            viewModel.description = description;

            return viewModel;
        } else {
            return unknownViewModel(action);
        }
    }

    public static ActionViewModel numberViewModel(IAction action) {
        if (action instanceof Action) {
            Action entityAction = (Action) action;
            Entity entity = entityAction.entity;

            ActionViewModel viewModel = new ActionViewModel();
            viewModel.action = entityAction;

            viewModel.icon = EntityUtil.getIcon(entity);
            viewModel.title = EntityUtil.getName(entity);
            viewModel.subtitle = EntityUtil.getAreaName(entity);
            // Shows the raw action value, so 42 becomes "42".
            viewModel.description = String.format(Locale.US, "%d", entityAction.value);

            return viewModel;
        } else {
            return unknownViewModel(action);
        }
    }

    public static ActionViewModel percentageViewModel(IAction action, int min, int max) {
        if (action instanceof Action) {
            Action entityAction = (Action) action;
            Entity entity = entityAction.entity;

            // Maps the value linearly from min..max onto 0..100 without clamping. With min 0, max
            // 255 and value 128, 12800 / 255 = 50.2, which rounds to 50 and shows as "50%". The
            // product is taken in long before the float division, and max must differ from min.
            int percentage = Math.round((float) ((entityAction.value - min) * 100L) / (max - min));
            String description = String.format(Locale.US, "%d%%", percentage);

            ActionViewModel viewModel = new ActionViewModel();
            viewModel.action = entityAction;

            viewModel.icon = EntityUtil.getIcon(entity);
            viewModel.title = EntityUtil.getName(entity);
            viewModel.subtitle = EntityUtil.getAreaName(entity);
            viewModel.description = description;

            return viewModel;
        } else {
            return unknownViewModel(action);
        }
    }

    /**
     * Package-private, so instances come only from the factories and subclasses in this package.
     */
    ActionViewModel() {
    }

    public IAction getAction() {
        return action;
    }
}
