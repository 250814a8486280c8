package com.veltanix.smarthome.ics2000.features.rule.modify;

import android.arch.lifecycle.MutableLiveData;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.models.conditions.TimeFrame;
import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.ics2000.features.rule.ConditionType;
import com.veltanix.smarthome.ics2000.features.rule.Conditions;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ResourceProvider;

import java.util.List;

/**
 * Backs the condition edit screen. It builds row view models and sends row clicks to a View, which
 * holds no null once setView has run.
 */
final class ConditionEditController {

    ResourceProvider resources;

    ICondition condition;

    View view;

    interface View {

        void editDark(TimeFrame timeFrame);

        void editLight(TimeFrame timeFrame);

        void editTimeSpan(TimeFrame timeFrame);

        void editSunsetTimer(Timer timer);

        void editSunriseTimer(Timer timer);

        void editFixedTimer(Timer timer);

        void editCondition(ICondition condition);
    }

    /**
     * Click actions call view without a null check, so this must run before any row can be
     * clicked.
     */
    final void setView(View view) {
        // Falls back to a no-op view when none is given
        this.view = view == null ? new ConditionEditController$1(this) : view;
    }

    final MutableLiveData<List<Observable>> viewModels = new MutableLiveData<>();


    ConditionEditController(ResourceProvider resources, ICondition condition) {
        this.resources = resources;
        this.condition = condition;
    }

    /**
     * Builds one row. Its click creates a new condition of conditionType for the same entity and
     * hands it to the view.
     */
    final ConditionEditViewModel newConditionViewModel(String text, ConditionType conditionType, boolean checked) {
        ConditionEditViewModel viewModel = new ConditionEditViewModel();
        viewModel.text = text;
        viewModel.checked = checked;
        viewModel.clickAction = new ConditionEditViewModel.ClickAction() {
            @Override
            final public void execute() {
                // The entity is read at click time, not when the row is built. The cast requires
                // condition to be a Condition then.
                Entity entity = ((Condition) ConditionEditController.this.condition).entity;
                ICondition currentCondition = Conditions.getFactory(conditionType).createCondition(entity);
                view.editCondition(currentCondition);
            }
        };
        return viewModel;
    }
}
