package com.veltanix.smarthome.ics2000.features.rule.modify;

import com.veltanix.smarthome.commons.models.conditions.TimeFrame;
import com.veltanix.smarthome.ics2000.features.rule.timeframe.TimeFrameAndroidRepository;

final class ConditionEditController$6 implements ConditionEditViewModel.ClickAction {
    final ConditionEditController controller;

    ConditionEditController$6(ConditionEditController controller) {
        this.controller = controller;
    }

    /**
     * The repository gets condition.copy() while the view gets the condition itself. The result of
     * newInstance is not kept.
     */
    public final void execute() {
        TimeFrame condition = (TimeFrame) controller.condition;
        TimeFrameAndroidRepository.newInstance(condition.copy());
        controller.view.editTimeSpan(condition);
    }
}
