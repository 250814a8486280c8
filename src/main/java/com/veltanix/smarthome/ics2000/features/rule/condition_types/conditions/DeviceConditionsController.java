/*
 * Holds the state shared with the condition loader and turns each condition option into a list
 * item. The item's click behaviour depends on whether the option is enabled and on the rule's
 * condition count. The loader fills entities and the contains* flags, then builds items through
 * newViewModel. Clicks go to the View last passed to setView, and observers receive the items
 * through deviceConditions.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types.conditions;

import android.arch.lifecycle.MutableLiveData;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeViewModel;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.EntityRepository;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ResourceProvider;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class DeviceConditionsController {
    private ResourceProvider resources;
    private Rule rule;
    View view;
    ExecutorService background;
    List<Entity> entities;
    Future createItemsTask;
    /**
     * Each contains* flag decides whether its option is built enabled, so the loader sets all of
     * them before creating any item.
     */
    boolean containsConnectedDevices;
    boolean containsSwitches;
    boolean containsMotionSensors;
    boolean containsContactSensors;
    boolean containsDuskSensors;
    boolean containsZigbeeBatterySensors;
    boolean containsHumiditySensors;
    boolean containsTemperatureSensors;
    EntityRepository repository;
    long homeId;
    boolean isDeveloper;

    final MutableLiveData<List<ConditionTypeViewModel>> deviceConditions = new MutableLiveData<>();

    DeviceConditionsController(ResourceProvider resources, ExecutorService background, EntityRepository repository, long homeId, Rule rule, boolean isDeveloper) {
        this.resources = resources;
        this.background = background;
        this.repository = repository;
        this.homeId = homeId;
        this.rule = rule;
        this.isDeveloper = isDeveloper;
    }

    interface View {
        void selectConditions(List<ICondition> conditions);
        void showMaximumConditionsReachedDialog();
        void selectSensorAndTemperature(List<Entity> entities, boolean greaterThan, int index);
        void showItemDisabledDialog();
    }

    /**
     * A null view is replaced by a do-nothing View, so later clicks are ignored instead of
     * failing. Call this before any item can be clicked, because the shared actions read view.
     */
    final void setView(View view) {
        this.view = view == null ? new View() {
            @Override
            public void selectConditions(final List<ICondition> conditions) {

            }

            @Override
            public void showMaximumConditionsReachedDialog() {

            }

            @Override
            public void selectSensorAndTemperature(final List<Entity> entities, final boolean greaterThan, final int index) {

            }

            @Override
            public void showItemDisabledDialog() {

            }
        } : view;
    }

    /**
     * Every disabled item shares this action, and it reads view when clicked, so it follows later
     * setView calls.
     */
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

    /**
     * Each item is posted with itself as the value, and the same list is then returned so the call
     * can sit inside postValue.
     */
    static List<ConditionTypeViewModel> notifyDataChanged(final List<ConditionTypeViewModel> items) {
        for (ConditionTypeViewModel item : items)
            item.post(item);
        return items;
    }

    final ConditionTypeViewModel newViewModel(
            final int textResId,
            final boolean enabled,
            final ConditionTypeViewModel.ClickAction clickAction) {
        ConditionTypeViewModel viewModel = new ConditionTypeViewModel(resources.getString(textResId));
        viewModel.disabled = !enabled;
        // Disabled wins over the maximum check, which wins over the given action. The maximum
        // check runs only here, at build time. Example: enabled=true with the maximum reached
        // gives the maximum-reached dialog, while enabled=false gives the disabled dialog either
        // way.
        viewModel.clickAction = !enabled ? showDisabledDialogAction : (rule.isMaximumConditionsReached() ? showMaximumConditionsReachedDialogAction : clickAction);
        return viewModel;
    }
}
