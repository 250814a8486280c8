package com.veltanix.smarthome.ics2000.features.rule.modify;

import com.veltanix.smarthome.commons.models.conditions.TimeFrame;
import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.commons.models.time.Sunrise;
import com.veltanix.smarthome.commons.models.time.Sunset;
import com.veltanix.smarthome.commons.models.time.WeekDate;
import com.veltanix.smarthome.ics2000.features.rule.timeframe.TimeFrameAndroidRepository;

final class ConditionEditController$7 implements ConditionEditViewModel.ClickAction {
    final ConditionEditController controller;

    ConditionEditController$7(ConditionEditController controller) {
        this.controller = controller;
    }

    /**
     * Dark runs from sunset to sunrise on the start timer's date. Both new timers share one
     * WeekDate object. The view receives the existing condition, not the new frame.
     */
    public final void execute() {
        TimeFrame condition = (TimeFrame) controller.condition;
        WeekDate date = (WeekDate) condition.start.date.copy();
        TimeFrameAndroidRepository.newInstance(new TimeFrame(new Timer(date, new Sunset()), new Timer(date, new Sunrise())));
        controller.view.editDark(condition);
    }
}
