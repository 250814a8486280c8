package com.veltanix.smarthome.ics2000.features.rule.condition_types.conditions;

import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.Nullable;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeViewModel;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.EntityRepository;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ResourceProvider;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Holds the security tab's state. The fields are package-private so the background task
 * SecurityConditionsController$1 can fill them in; createItemsTask tracks that task.
 */
public final class SecurityConditionsController {

    final MutableLiveData<List<ConditionTypeViewModel>> securityConditions = new MutableLiveData<>();
    Future createItemsTask;
    boolean containsSecuritySystem;
    boolean containsActivationSensors;
    boolean containsBatterySensors;
    List<Entity> entities;
    View view;
    ExecutorService background;

    private ResourceProvider resources;
    EntityRepository repository;
    long homeId;
    private Rule rule;

    SecurityConditionsController(ResourceProvider resources,
                                 ExecutorService background,
                                 EntityRepository repository,
                                 long homeId,
                                 Rule rule)
    {
        this.resources = resources;
        this.background = background;
        this.repository = repository;
        this.homeId = homeId;
        this.rule = rule;
    }

    /**
     * Builds the items in the background unless they exist or are already being built.
     */
    final void init() {
        if (securityConditions.getValue() == null && (createItemsTask == null || createItemsTask.isDone())) {
            createItemsTask = background.submit(new SecurityConditionsController$1(this));
        }
    }

    final void setView(@Nullable View view) {
        // A null view is replaced by a no-op view, so click actions that run after detach never
        // dereference null.
        this.view = view == null ? new View() {
            @Override public void showItemDisabledDialog() { /* Do nothing */ }
            @Override public void showMaximumConditionsReachedDialog() { /* Do nothing */ }
            @Override public void selectConditions(List<ICondition> conditions) { /* Do nothing */ }
            @Override public void selectSecurityState() { /* Do nothing */ }
        } : view;
    }

    /**
     * Calls post on each view model with itself, then returns the same list unchanged. This lets
     * the list be built and posted in one expression; an empty list passes through as is.
     */
    static List<ConditionTypeViewModel> notifyDataChanged(List<ConditionTypeViewModel> viewModels) {
        for (ConditionTypeViewModel viewModel : viewModels) {
            viewModel.post(viewModel);
        }
        return viewModels;
    }

    final ConditionTypeViewModel newViewModel(int titleResId,
                                              boolean isEnabled,
                                              ConditionTypeViewModel.ClickAction clickAction)
    {
        final ConditionTypeViewModel viewModel
            = new ConditionTypeViewModel(resources.getString(titleResId));

        // Click precedence is as follows. A disabled item always shows the not-available dialog.
        // An enabled item shows the maximum dialog once the rule has reached its condition limit.
        // Otherwise the given action runs. The limit is checked when the model is built, not at
        // click time.
        viewModel.disabled = !isEnabled;
        viewModel.clickAction = !isEnabled
            ? showDisabledDialogAction
            : rule.isMaximumConditionsReached()
            ? showMaximumConditionsReachedDialogAction
            : clickAction;
        return viewModel;
    }

    /**
     * These actions read view when clicked, not when created. view stays null until setView has
     * been called.
     */
    private ConditionTypeViewModel.ClickAction showDisabledDialogAction =
        new ConditionTypeViewModel.ClickAction() {
            @Override
            public void onClick() {
                view.showItemDisabledDialog();
            }
        };

    private ConditionTypeViewModel.ClickAction showMaximumConditionsReachedDialogAction =
        new ConditionTypeViewModel.ClickAction() {
            @Override
            public void onClick() {
                view.showMaximumConditionsReachedDialog();
            }
        };

    interface View {
        void showItemDisabledDialog();
        void showMaximumConditionsReachedDialog();
        void selectConditions(List<ICondition> conditions);
        void selectSecurityState();
    }
}
