/*
 * Builds the choice rows for editing one rule condition and turns a row click into a call on the
 * View. loadViewModels reads the controller's condition once and publishes ConditionEditViewModel
 * rows through viewModels. Each row carries a ClickAction that reads that same condition when the
 * row is clicked. Timer rows hand the view a new Timer. Time frame rows set up
 * TimeFrameAndroidRepository and pass the current frame to the view. Device rows ask the condition
 * factory for a fresh condition of the chosen kind. Call setView before any row is clicked,
 * because the click actions call the view directly.
 */
package com.veltanix.smarthome.ics2000.features.rule.modify;

import android.arch.lifecycle.MutableLiveData;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.models.conditions.TimeFrame;
import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.commons.models.time.FixedTime;
import com.veltanix.smarthome.commons.models.time.Sunrise;
import com.veltanix.smarthome.commons.models.time.Sunset;
import com.veltanix.smarthome.commons.models.time.Time;
import com.veltanix.smarthome.commons.models.time.WeekDate;
import com.veltanix.smarthome.ics2000.features.rule.ConditionType;
import com.veltanix.smarthome.ics2000.features.rule.Conditions;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ResourceProvider;
import com.veltanix.smarthome.ics2000.features.rule.timeframe.TimeFrameAndroidRepository;

import java.util.ArrayList;
import java.util.List;

final class ConditionEditController {

    /**
     * Supplies the label strings for the rows.
     */
    ResourceProvider resources;

    /**
     * The condition being edited. Its runtime type decides which rows loadViewModels builds, and
     * so which casts the click actions can rely on.
     */
    ICondition condition;

    /**
     * Target of every click action. It stays null until setView is called.
     */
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

    final void setView(View view) {
        // Falls back to a no-op view when none is given
        this.view = view == null ? new NoView(this) : view;
    }

    /**
     * Holds the published row list. It is null until loadViewModels runs, and a non-null value
     * marks the rows as built.
     */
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
        // Any non-null list, even an empty one, means the rows were already built. Repeated calls
        // therefore keep the existing rows and their checked flags.
        if (viewModels.getValue() != null) {
            return;
        }
        // The current kind decides which row is checked. For example, a Timer of kind
        // TRIGGER_SUNRISE checks only the second of its three rows.
        final ConditionType type = ConditionType.of(condition);
        final List<ConditionEditViewModel> items = new ArrayList<>();
        if (condition instanceof Timer) {
            items.add(newViewModel(R.string.fixed_time, type == ConditionType.TRIGGER_TIMER, new EditFixedTime(this)));
            items.add(newViewModel(R.string.sunrise, type == ConditionType.TRIGGER_SUNRISE, new EditSunrise(this)));
            items.add(newViewModel(R.string.sunset, type == ConditionType.TRIGGER_SUNSET, new EditSunset(this)));
        } else if (condition instanceof TimeFrame) {
            items.add(newViewModel(R.string.within_timespan, type == ConditionType.CONDITION_WITHIN_TIME_SPAN, new EditTimeSpan(this)));
            items.add(newViewModel(R.string.its_light, type == ConditionType.CONDITION_DURING_DAYTIME, new EditLight(this)));
            items.add(newViewModel(R.string.its_dark, type == ConditionType.CONDITION_DURING_NIGHTTIME, new EditDark(this)));
        } else if (condition instanceof Condition && ((Condition) condition).entity != null) {
            final Entity entity = ((Condition) condition).entity;
            // Only enum constants whose names start with the same prefix as the current condition
            // are offered, so a trigger can only be swapped for another trigger.
            final String prefix = condition.isTrigger() ? "TRIGGER_" : "CONDITION_";
            final List<Condition> offered = new ArrayList<>();
            for (ConditionType conditionType : ConditionType.values()) {
                if (!conditionType.name().startsWith(prefix)) {
                    continue;
                }
                // Types that give the same condition for this entity are offered once.
                final Condition option = Conditions.getFactory(conditionType).createCondition(entity);
                // A null result means the factory cannot build that kind for this entity, so no
                // row is added for it.
                if (option != null && !offered.contains(option)) {
                    offered.add(option);
                    // The row is checked when the option built for this kind reports the same kind
                    // as the current condition.
                    items.add(newConditionViewModel(resources.getString(conditionType.label), conditionType,
                            ConditionType.of(option) == type));
                }
            }
        }
        // Each row announces its initial state once before the list is published.
        for (ConditionEditViewModel item : items) {
            item.notifyDataChanged();
        }
        // An empty list is published when the condition is none of the three handled kinds, or
        // when a device condition has no entity.
        viewModels.setValue(items);
    }

    /**
     * Builds a row for a fixed kind whose label comes from a string resource.
     */
    private ConditionEditViewModel newViewModel(int textResId, boolean checked, ConditionEditViewModel.ClickAction clickAction) {
        ConditionEditViewModel viewModel = new ConditionEditViewModel();
        viewModel.text = resources.getString(textResId);
        viewModel.checked = checked;
        viewModel.clickAction = clickAction;
        return viewModel;
    }

    /**
     * Builds a device-condition row. The condition is rebuilt from the entity at click time
     * instead of reusing the option made in loadViewModels.
     */
    final ConditionEditViewModel newConditionViewModel(String text, ConditionType conditionType, boolean checked) {
        ConditionEditViewModel viewModel = new ConditionEditViewModel();
        viewModel.text = text;
        viewModel.checked = checked;
        viewModel.clickAction = new ConditionEditViewModel.ClickAction() {
            @Override
            final public void execute() {
                // The cast holds because these rows are only built for Condition instances that
                // have an entity.
                Entity entity = ((Condition) ConditionEditController.this.condition).entity;
                ICondition currentCondition = Conditions.getFactory(conditionType).createCondition(entity);
                view.editCondition(currentCondition);
            }
        };
        return viewModel;
    }

    /**
     * Every method does nothing, so row clicks have no effect until a real view is set.
     */
    static final class NoView implements ConditionEditController.View {
        final ConditionEditController controller;

        NoView(ConditionEditController controller) {
            this.controller = controller;
        }

        public final void editDark(TimeFrame timeFrame) {
        }

        public final void editLight(TimeFrame timeFrame) {
        }

        public final void editTimeSpan(TimeFrame timeFrame) {
        }

        public final void editSunsetTimer(Timer timer) {
        }

        public final void editSunriseTimer(Timer timer) {
        }

        public final void editFixedTimer(Timer timer) {
        }

        public final void editCondition(ICondition condition) {
        }
    }

    /**
     * Switches the timer to a fixed time. It keeps the timer's date and takes over the current
     * time through consume.
     */
    static final class EditFixedTime implements ConditionEditViewModel.ClickAction {
        final ConditionEditController controller;

        EditFixedTime(ConditionEditController controller) {
            this.controller = controller;
        }

        public final void execute() {
            Time time;
            Timer condition = (Timer) controller.condition;
            time = new FixedTime();
            time.consume(condition.time);
            // When the result is 0 seconds, the time from FixedTime.now is used instead, so the
            // editor does not start at zero.
            if (time.getTimeInSeconds() == 0) {
                time.timeInSeconds = FixedTime.now().getTimeInSeconds();
            }
            // The view gets a new Timer built from date.copy() and the fixed time, not the
            // controller's own condition object.
            controller.view.editFixedTimer(new Timer(condition.date.copy(), time));
        }
    }

    /**
     * Switches the timer to sunrise and reuses the same date object; EditSunset does the same for
     * sunset.
     */
    static final class EditSunrise implements ConditionEditViewModel.ClickAction {
        final ConditionEditController controller;

        EditSunrise(ConditionEditController controller) {
            this.controller = controller;
        }

        public final void execute() {
            Time time;
            Timer condition = (Timer) controller.condition;
            time = new Sunrise();
            time.consume(condition.time);
            controller.view.editSunriseTimer(new Timer(condition.date, time));
        }
    }

    static final class EditSunset implements ConditionEditViewModel.ClickAction {
        final ConditionEditController controller;

        EditSunset(ConditionEditController controller) {
            this.controller = controller;
        }

        public final void execute() {
            Time time;
            Timer condition = (Timer) controller.condition;
            time = new Sunset();
            time.consume(condition.time);
            controller.view.editSunsetTimer(new Timer(condition.date, time));
        }
    }

    /**
     * Keeps the frame as a time span. The repository is set up with condition.copy(), and the view
     * gets the controller's current frame.
     */
    static final class EditTimeSpan implements ConditionEditViewModel.ClickAction {
        final ConditionEditController controller;

        EditTimeSpan(ConditionEditController controller) {
            this.controller = controller;
        }

        public final void execute() {
            TimeFrame condition = (TimeFrame) controller.condition;
            TimeFrameAndroidRepository.newInstance(condition.copy());
            controller.view.editTimeSpan(condition);
        }
    }

    /**
     * Prepares a night frame that runs from sunset to sunrise.
     */
    static final class EditDark implements ConditionEditViewModel.ClickAction {
        final ConditionEditController controller;

        EditDark(ConditionEditController controller) {
            this.controller = controller;
        }

        public final void execute() {
            TimeFrame condition = (TimeFrame) controller.condition;
            // The start date must be a WeekDate or the cast throws. The one copied date is shared
            // by both new timers.
            WeekDate date = (WeekDate) condition.start.date.copy();
            TimeFrameAndroidRepository.newInstance(new TimeFrame(new Timer(date, new Sunset()), new Timer(date, new Sunrise())));
            // The repository holds the new sunset-to-sunrise frame, while the view still receives
            // the current frame.
            controller.view.editDark(condition);
        }
    }

    /**
     * Mirror of EditDark with the order reversed: the frame runs from sunrise to sunset.
     */
    static final class EditLight implements ConditionEditViewModel.ClickAction {
        final ConditionEditController controller;

        EditLight(ConditionEditController controller) {
            this.controller = controller;
        }

        public final void execute() {
            TimeFrame condition = (TimeFrame) controller.condition;
            WeekDate date = (WeekDate) condition.start.date.copy();
            TimeFrameAndroidRepository.newInstance(new TimeFrame(new Timer(date, new Sunrise()), new Timer(date, new Sunset())));
            controller.view.editLight(condition);
        }
    }
}
