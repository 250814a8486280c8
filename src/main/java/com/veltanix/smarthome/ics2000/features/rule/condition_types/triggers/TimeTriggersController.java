/*
 * Builds the timer choice rows of a rule editor and decides what each tap does from the rule's
 * time frames and timers. A tap either reaches the View given to setView, which substitutes a
 * no-op when given null, or opens one of two refusal dialogs.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types.triggers;

import android.arch.lifecycle.MutableLiveData;

import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeViewModel;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ResourceProvider;

import java.util.List;

public final class TimeTriggersController {

    private ResourceProvider resources;

    /**
     * Read inside the dialog actions on each click, so a setView after the models are built still
     * reaches the current host.
     */
    View view;
    final MutableLiveData<List<ConditionTypeViewModel>> viewModels = new MutableLiveData<>();

    private Rule rule;

    TimeTriggersController(ResourceProvider resources, Rule rule) {
        this.resources = resources;
        this.rule = rule;
    }

    final void setView(View view) {
        this.view = view == null ? new View() {
            @Override
            public void createFixedTimer() {}

            @Override
            public void createSunriseTimer() {}

            @Override
            public void createSunsetTimer() {}

            @Override
            public void showNotAllowedToCombineDialog() {}

            @Override
            public void showMaximumTimersReachedDialog() {}
        } : view;
    }

    interface View {

        void createFixedTimer();

        void createSunriseTimer();

        void createSunsetTimer();

        void showNotAllowedToCombineDialog();

        void showMaximumTimersReachedDialog();
    }

    private ConditionTypeViewModel.ClickAction showNotAllowedToCombineDialogAction = new ConditionTypeViewModel.ClickAction() {
        @Override
        public void onClick() {
            view.showNotAllowedToCombineDialog();
        }
    };

    private ConditionTypeViewModel.ClickAction showMaximumTimersReachedDialogAction = new ConditionTypeViewModel.ClickAction() {
        @Override
        public void onClick() {
            view.showMaximumTimersReachedDialog();
        }
    };

    final ConditionTypeViewModel newViewModel(int titleId, ConditionTypeViewModel.ClickAction clickAction) {
        // A non-empty time-frame list wins over the timer count: 2 timers plus a time frame gives
        // the combine dialog, 4 timers and no time frame gives the maximum dialog, 3 timers and
        // none gives clickAction.
        ConditionTypeViewModel model = new ConditionTypeViewModel(resources.getString(titleId));
        // a rule holds at most four timers
        model.clickAction = !rule.timeFrames.isEmpty() ? showNotAllowedToCombineDialogAction :
                rule.timers.size() >= 4 ? showMaximumTimersReachedDialogAction : clickAction;
        return model;
    }

}
