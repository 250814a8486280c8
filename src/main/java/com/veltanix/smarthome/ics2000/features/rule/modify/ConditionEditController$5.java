package com.veltanix.smarthome.ics2000.features.rule.modify;

import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.commons.models.time.Sunset;
import com.veltanix.smarthome.commons.models.time.Time;

final class ConditionEditController$5 implements ConditionEditViewModel.ClickAction {
    final ConditionEditController controller;

    ConditionEditController$5(ConditionEditController controller) {
        this.controller = controller;
    }

    /**
     * Turns the timer into a sunset time seeded by consume from the current time. condition.date
     * is passed as is.
     */
    public final void execute() {
        Time time;
        Timer condition = (Timer) controller.condition;
        time = new Sunset();
        time.consume(condition.time);
        controller.view.editSunsetTimer(new Timer(condition.date, time));
    }
}
