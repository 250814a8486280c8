package com.veltanix.smarthome.ics2000.features.rule.modify;

import android.arch.lifecycle.MutableLiveData;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.models.conditions.TimeFrame;
import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.ics2000.features.rule.ConditionType;
import com.veltanix.smarthome.ics2000.features.rule.Conditions;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ResourceProvider;

import java.util.ArrayList;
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

    final MutableLiveData<List<? extends Observable>> viewModels = new MutableLiveData<>();


    ConditionEditController(ResourceProvider resources, ICondition condition) {
        this.resources = resources;
        this.condition = condition;
    }

    /**
     * Builds the rows once: the three time kinds for a timer, the three time frame kinds for a time
     * frame, and for a device condition every other condition of the same kind (trigger or not)
     * that its entity can take. The row of the current kind is checked.
     */
    final void loadViewModels() {
        if (viewModels.getValue() != null) {
            return;
        }
        final ConditionType type = ConditionType.of(condition);
        final List<ConditionEditViewModel> items = new ArrayList<>();
        if (condition instanceof Timer) {
            items.add(newViewModel(R.string.fixed_time, type == ConditionType.TRIGGER_TIMER, new ConditionEditController$3(this)));
            items.add(newViewModel(R.string.sunrise, type == ConditionType.TRIGGER_SUNRISE, new ConditionEditController$4(this)));
            items.add(newViewModel(R.string.sunset, type == ConditionType.TRIGGER_SUNSET, new ConditionEditController$5(this)));
        } else if (condition instanceof TimeFrame) {
            items.add(newViewModel(R.string.within_timespan, type == ConditionType.CONDITION_WITHIN_TIME_SPAN, new ConditionEditController$6(this)));
            items.add(newViewModel(R.string.its_light, type == ConditionType.CONDITION_DURING_DAYTIME, new ConditionEditController$8(this)));
            items.add(newViewModel(R.string.its_dark, type == ConditionType.CONDITION_DURING_NIGHTTIME, new ConditionEditController$7(this)));
        } else if (condition instanceof Condition && ((Condition) condition).entity != null) {
            final Entity entity = ((Condition) condition).entity;
            final String prefix = condition.isTrigger() ? "TRIGGER_" : "CONDITION_";
            final List<Condition> offered = new ArrayList<>();
            for (ConditionType conditionType : ConditionType.values()) {
                if (!conditionType.name().startsWith(prefix)) {
                    continue;
                }
                // Types that give the same condition for this entity are offered once.
                final Condition option = Conditions.getFactory(conditionType).createCondition(entity);
                if (option != null && !offered.contains(option)) {
                    offered.add(option);
                    items.add(newConditionViewModel(resources.getString(conditionType.name), conditionType,
                            ConditionType.of(option) == type));
                }
            }
        }
        for (ConditionEditViewModel item : items) {
            item.notifyDataChanged();
        }
        viewModels.setValue(items);
    }

    private ConditionEditViewModel newViewModel(int textResId, boolean checked, ConditionEditViewModel.ClickAction clickAction) {
        ConditionEditViewModel viewModel = new ConditionEditViewModel();
        viewModel.text = resources.getString(textResId);
        viewModel.checked = checked;
        viewModel.clickAction = clickAction;
        return viewModel;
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
