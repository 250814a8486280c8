package com.veltanix.smarthome.ics2000.features.rule.modify;

import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.models.conditions.TimeFrame;
import com.veltanix.smarthome.commons.models.conditions.Timer;

/**
 * No-op View that setView uses when given null, so click actions never need a null check. Every
 * method ignores its argument.
 */
final class ConditionEditController$1 implements ConditionEditController.View {
    final ConditionEditController controller;

    ConditionEditController$1(ConditionEditController controller) {
        this.controller = controller;
    }

    public final void editDark(TimeFrame pTimeFrame) {
    }

    public final void editLight(TimeFrame pTimeFrame) {
    }

    public final void editTimeSpan(TimeFrame pTimeFrame) {
    }

    public final void editSunsetTimer(Timer pTimer) {
    }

    public final void editSunriseTimer(Timer pTimer) {
    }

    public final void editFixedTimer(Timer pTimer) {
    }

    public final void editCondition(ICondition pCondition) {
    }
}
