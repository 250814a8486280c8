/*
 * Holds the display data for one condition type (name, disabled flag, click action) and orders
 * models by name, with a null name sorting before any non-null name.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types;

import com.veltanix.smarthome.commons.models.SimpleObservable;

import java.io.Serializable;

public final class ConditionTypeViewModel extends SimpleObservable implements Serializable, Comparable {
    public ConditionTypeViewModel.ClickAction clickAction;
    public boolean disabled;
    String name;

    public ConditionTypeViewModel(String name) {
        this.name = name;
    }

    public final int compareTo(Object other) {
        ConditionTypeViewModel model = (ConditionTypeViewModel)other;
        if(this.name == null) {
            // Two null names are equal (0). A null name against "Lamp" gives -1.
            return model.name == null ? 0 : -1;
        } else if(model.name == null) {
            return 1;
        } else {
            // This compares case-sensitively in UTF-16 code-unit order, so "Z" sorts before "a".
            return this.name.compareTo(model.name);
        }
    }

    public interface ClickAction {
        void onClick();
    }
}
