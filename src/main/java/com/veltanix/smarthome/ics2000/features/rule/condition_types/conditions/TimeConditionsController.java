/*
 * Builds the list of time condition choices (within a timespan, light, dark) that a fragment
 * observes, and decides what a click on each choice does based on the rule being edited. init
 * creates the list once and publishes it through timeConditions, and newViewModel picks each
 * item's click action. Every action looks up the current view when it is clicked, so setView can
 * swap the view without rebuilding the list.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types.conditions;

import android.arch.lifecycle.MutableLiveData;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeViewModel;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ResourceProvider;

import java.util.Arrays;
import java.util.List;

/**
 * Controller for making choices in the type of time timers to create.
 */
public final class TimeConditionsController {

    private ResourceProvider resources;
    private Rule rule;

    interface View {
        void showNotAllowedToCombineDialog();

        void showMaximumTimeFramesReachedDialog();

        void createTimeFrame();

        void createLightTimeFrame();

        void createDarkTimeFrame();
    }

    View view;

    final MutableLiveData<List<ConditionTypeViewModel>> timeConditions = new MutableLiveData<>();

    TimeConditionsController(ResourceProvider resources,
                             Rule rule) {
        this.resources = resources;
        this.rule = rule;
    }

    final void setView(View view) {
        // Passing null installs a View whose methods do nothing, so a click arriving while no host
        // is attached is ignored.
        this.view = view != null ? view : new View() {
            @Override
            public void showNotAllowedToCombineDialog() {
            }

            @Override
            public void showMaximumTimeFramesReachedDialog() {
            }

            @Override
            public void createTimeFrame() {
            }

            @Override
            public void createLightTimeFrame() {
            }

            @Override
            public void createDarkTimeFrame() {
            }
        };
    }

    final void init() {
        // Runs only while no list has been published, so re-attaching a fragment to the same
        // controller keeps the existing items and their click actions.
        if (timeConditions.getValue() == null) {
            List<ConditionTypeViewModel> conditions = Arrays.asList(
                    newViewModel(R.string.within_timespan, () -> view.createTimeFrame()),
                    newViewModel(R.string.its_light, () -> view.createLightTimeFrame()),
                    newViewModel(R.string.its_dark, () -> view.createDarkTimeFrame())
            );
            for (ConditionTypeViewModel viewModel : conditions) {
                viewModel.notifyDataChanged();
            }
            timeConditions.setValue(conditions);
        }
    }

    final ConditionTypeViewModel newViewModel(int resourceId, ConditionTypeViewModel.ClickAction action) {
        ConditionTypeViewModel viewModel = new ConditionTypeViewModel(resources.getString(resourceId));

        // Timers take priority over time frames. A rule with one timer gets the not-allowed dialog
        // on every choice, even if it also has time frames. With no timers and one time frame,
        // every choice shows the maximum-reached dialog. Only a rule with neither gets the given
        // action.
        if (rule.timers.size() > 0) {
            viewModel.clickAction = this.showNotAllowedToCombineDialogAction;
        } else if (rule.timeFrames.size() > 0) {
            viewModel.clickAction = this.showMaximumTimeFramesReachedDialogAction;
        } else {
            viewModel.clickAction = action;
        }

        return viewModel;
    }

    /**
     * These field initializers run during construction, before init can call newViewModel, so the
     * shared actions are already set when they are assigned to items.
     */
    private ConditionTypeViewModel.ClickAction showNotAllowedToCombineDialogAction =
            () -> view.showNotAllowedToCombineDialog();

    private ConditionTypeViewModel.ClickAction showMaximumTimeFramesReachedDialogAction =
            () -> view.showMaximumTimeFramesReachedDialog();
}
