/*
 * One selectable row: its label, whether it shows a check mark, and the action run on click.
 */
package com.veltanix.smarthome.ics2000.features.rule.modify;

import com.veltanix.smarthome.commons.models.SimpleObservable;

final class ConditionEditViewModel extends SimpleObservable {

    boolean checked;
    String text;
    ClickAction clickAction;

    interface ClickAction {
        void execute();
    }
}
