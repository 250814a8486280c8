/*
 * Holds the state behind the security trigger list of a rule editor: the rule, the home id, the
 * entity flags the fragment fills in, and a LiveData list of condition-type models. newViewModel
 * picks each model's click action from an enabled flag and the rule, and every action calls back
 * into a View, which setView replaces with a no-op implementation when given null.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types.triggers;

import android.arch.lifecycle.MutableLiveData;

import com.veltanix.smarthome.commons.controllers.Injection;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.SimpleObservable;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeViewModel;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ResourceProvider;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class SecurityTriggersController {

    private ResourceProvider resources;

    /**
     * Read by the click actions only when a click happens, so a later setView redirects clicks of
     * models that were already built.
     */
    View view;
    final MutableLiveData<List<ConditionTypeViewModel>> viewModels = new MutableLiveData<>();

    ExecutorService background = Injection.EXECUTOR;
    /**
     * Pending or finished background load; the fragment checks it so a second load is not
     * submitted while one is still running.
     */
    Future createItemsTask;

    long homeId;
    private Rule rule;

    List<Entity> entities;
    /**
     * Filled in on the background thread before the models are built; each flag gates one or more
     * rows.
     */
    boolean containsSecuritySystem;
    boolean containsActivationSensors;
    boolean containsTamperSensors;
    boolean containsBatterySensors;
    boolean containsPanicSensors;

    SecurityTriggersController(ResourceProvider resources, long homeId, Rule rule) {
        this.resources = resources;
        this.homeId = homeId;
        this.rule = rule;
    }

    final void setView(View view) {
        this.view = view == null ? new View() {

            @Override
            public void selectConditions(List<ICondition> conditions) {}

            @Override
            public void selectSecurityState() {}

            @Override
            public void showItemDisabledDialog() {}

            @Override
            public void showMaximumConditionsReachedDialog() {}
        } : view;
    }

    interface View {

        void selectSecurityState();

        void selectConditions(List<ICondition> conditions);

        void showItemDisabledDialog();

        void showMaximumConditionsReachedDialog();
    }

    private ConditionTypeViewModel.ClickAction showDisabledDialogAction = new ConditionTypeViewModel.ClickAction() {
        @Override
        public void onClick() {
            view.showItemDisabledDialog();
        }
    };

    private ConditionTypeViewModel.ClickAction showMaximumConditionsReachedDialogAction = new ConditionTypeViewModel.ClickAction() {
        @Override
        public void onClick() {
            view.showMaximumConditionsReachedDialog();
        }
    };

    final ConditionTypeViewModel newViewModel(int titleId, boolean enabled, ConditionTypeViewModel.ClickAction clickAction) {
        ConditionTypeViewModel model = new ConditionTypeViewModel(resources.getString(titleId));
        model.disabled = !enabled;
        // A disabled item opens the disabled dialog even when the rule is full; an enabled item
        // opens the maximum dialog if the rule reports its condition limit reached, and otherwise
        // runs clickAction. The choice is fixed at the moment the model is built.
        model.clickAction = !enabled ? showDisabledDialogAction :
                rule.isMaximumConditionsReached() ? showMaximumConditionsReachedDialogAction : clickAction;
        return model;
    }

    /**
     * Calls post on every model with the model itself as argument and returns the same list, so
     * the call can wrap the list inline.
     */
    static List<ConditionTypeViewModel> notifyDataChanged(List<ConditionTypeViewModel> models) {
        for (SimpleObservable o : models) {
            o.post(o);
        }
        return models;
    }

}
