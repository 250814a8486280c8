/*
 * Edit-time model for a rule action. The constructor builds the enable and disable actions for the
 * rule once, and the isEnabled and isDisabled checks compare the current action against them.
 * onEnable and onDisable pass one of those prebuilt actions to the inherited setAction.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify.rule;

import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.ics2000.features.actions.modify.ActionEditViewModel;

@SuppressWarnings("PackageVisibleField")
public class RuleActionEdit extends ActionEditViewModel {
    /**
     * Package-visible so that RuleActionPickerView in this package reads it directly.
     */
    String name;
    private final IAction enable;
    private final IAction disable;

    public RuleActionEdit(Rule rule, IAction action) {
        this.name = rule.getName();
        // Both actions use the rule factory entry at index 0 and differ only in the value
        // constant.
        this.enable = new Action(rule.actionFactory.rule, 0, Rule.VALUE_ENABLED);
        this.disable = new Action(rule.actionFactory.rule, 0, Rule.VALUE_DISABLED);

        this.action = action;
    }

    public final boolean isEnabled() {
        return this.enable.equals(this.action);
    }

    public final boolean isDisabled() {
        return this.disable.equals(this.action);
    }

    public final void onEnable() {
        setAction(enable);
    }

    public final void onDisable() {
        setAction(disable);
    }
}
