package com.veltanix.smarthome.ics2000.features.rule.modify;

import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.commons.models.time.FixedTime;
import com.veltanix.smarthome.commons.models.time.Time;

final class ConditionEditController$3 implements ConditionEditViewModel.ClickAction {
    final ConditionEditController controller;

    ConditionEditController$3(ConditionEditController controller) {
        this.controller = controller;
    }

    /**
     * Turns the timer into a fixed time on condition.date.copy(). The sunrise and sunset actions
     * pass the date itself.
     */
    public final void execute() {
        Time time;
        Timer condition = (Timer) controller.condition;
        time = new FixedTime();
        time.consume(condition.time);
        // A zero time is replaced by the current time, so the editor never opens at zero seconds.
        if (time.getTimeInSeconds() == 0) {
            time.timeInSeconds = FixedTime.now().getTimeInSeconds();
        }
        controller.view.editFixedTimer(new Timer(condition.date.copy(), time));
    }
}
