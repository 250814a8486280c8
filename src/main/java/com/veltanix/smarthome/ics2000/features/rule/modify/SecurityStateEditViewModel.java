/*
 * Wraps the security-state condition being edited. The constructor stores condition.copy(), so
 * edits go to that result and not to the caller's object.
 */
package com.veltanix.smarthome.ics2000.features.rule.modify;

import com.veltanix.smarthome.commons.models.SimpleObservable;
import com.veltanix.smarthome.commons.models.conditions.Condition;

public final class SecurityStateEditViewModel extends SimpleObservable {

    Condition condition;

    SecurityStateEditViewModel(Condition condition) {
        this.condition = condition.copy();
    }
}
