/*
 * Builds the list of trigger choices offered when adding a condition to a rule, and routes a
 * tapped choice to a View callback. init hands the work to ViewModelLoader on the supplied
 * executor. That loader fills the entity list, the security module and the contains flags on this
 * controller, then posts the finished list to viewModels. Each choice is made by newViewModel, and
 * its click action reads view and those fields at the moment it is tapped, so setView must have
 * been called before any choice is clicked.
 */
package com.veltanix.smarthome.ics2000.features.rule.condition_types.triggers;

import android.arch.lifecycle.MutableLiveData;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeViewModel;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.EntityRepository;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ResourceProvider;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class DeviceTriggersController {
    /**
     * Executor that runs ViewModelLoader; in the shown code init is the only place that submits
     * work to it.
     */
    ExecutorService background;
    boolean isDeveloper;
    /**
     * Last submitted load. A load that is still pending blocks a second submission, while a
     * finished one lets init submit again if no list was posted.
     */
    Future createItemsTask;

    interface View {
        void createCondition(ICondition condition);

        void selectConditions(List<ICondition> list);

        void selectSensorAndTemperature(List<Entity> list, boolean greaterThan, int index);

        void selectTransmitter(List<Entity> list);

        void showItemDisabledDialog();

        void showMaximumConditionsReachedDialog();
    }

    DeviceTriggersController(ResourceProvider resourceProvider, ExecutorService background, EntityRepository entityRepository, long homeId, Rule rule, boolean isDeveloper, boolean isIcs) {
        this.resources = resourceProvider;
        this.background = background;
        this.repository = entityRepository;
        this.homeId = homeId;
        this.rule = rule;
        this.isDeveloper = isDeveloper;
        this.isIcs = isIcs;
    }

    /**
     * Builds the options in the background unless they exist or are already being built.
     */
    final void init() {
        // Once the loader has posted a list, viewModels holds a value and later calls do nothing
        // while it keeps that value.
        if (viewModels.getValue() == null && (createItemsTask == null || createItemsTask.isDone())) {
            createItemsTask = background.submit(new ViewModelLoader(this));
        }
    }

    private ResourceProvider resources;
    EntityRepository repository;
    private Rule rule;
    long homeId;
    View view;
    /**
     * One shared instance, used by every enabled choice when the rule already holds its maximum
     * number of conditions.
     */
    private ConditionTypeViewModel.ClickAction showMaximumConditionsReachedDialogAction = new ConditionTypeViewModel.ClickAction() {

        @Override
        public final void onClick() {
            DeviceTriggersController.this.view.showMaximumConditionsReachedDialog();
        }
    };
    private ConditionTypeViewModel.ClickAction showDisabledDialogAction = new ConditionTypeViewModel.ClickAction() {

        @Override
        public final void onClick() {
            DeviceTriggersController.this.view.showItemDisabledDialog();
        }
    };
    /**
     * Filled through postValue from the loader thread, so observers receive the list on the main
     * thread rather than during ViewModelLoader.call.
     */
    final MutableLiveData<List<ConditionTypeViewModel>> viewModels = new MutableLiveData<>();
    /**
     * This flag and the fields below are written by ViewModelLoader.call and read later by the
     * click actions it creates, so each action sees the values of the most recent load.
     */
    boolean containsSecuritySystem;
    boolean containsWallSwitches;
    boolean containsRemoteControls;
    boolean containsDoorbells;
    SecurityModule securityModule;
    boolean containsSmokeSensors;
    boolean containsWaterSensors;
    boolean containsDuskSensors;
    boolean containsContactSensors;
    boolean containsMotionSensors;
    boolean containsHumiditySensors;
    boolean containsTemperatureSensors;
    boolean containsZigbeeBatterySensors;
    boolean containsSwitches;
    boolean containsConnectedDevices;
    List<Entity> entities;
    boolean isIcs;

    final void setView(View view) {
        // Fall back to a no-op view so callbacks never hit a null view
        this.view = view != null ? view : new View() {

            @Override
            public final void selectConditions(List<ICondition> list) {
            }

            @Override
            public final void selectSensorAndTemperature(List<Entity> list, boolean greaterThan, int index) {
            }

            @Override
            public final void createCondition(ICondition condition) {
            }

            @Override
            public final void selectTransmitter(List<Entity> list) {
            }

            @Override
            public final void showItemDisabledDialog() {
            }

            @Override
            public final void showMaximumConditionsReachedDialog() {
            }
        };
    }

    /**
     * Example: enabled false gives disabled true and the disabled-dialog action, whatever
     * clickAction was passed in; enabled true with a full rule gives the maximum-reached action
     * instead. The rule is checked here, at build time, so a choice built before the rule filled
     * up keeps the action it was given.
     */
    final ConditionTypeViewModel newViewModel(int stringId, boolean enabled, ConditionTypeViewModel.ClickAction clickAction) {
        ConditionTypeViewModel conditionTypeViewModel = new ConditionTypeViewModel(this.resources.getString(stringId));
        conditionTypeViewModel.disabled = !enabled;
        if (!enabled) {
            clickAction = this.showDisabledDialogAction;
        } else if (this.rule.isMaximumConditionsReached()) {
            clickAction = this.showMaximumConditionsReachedDialogAction;
        }
        conditionTypeViewModel.clickAction = clickAction;
        return conditionTypeViewModel;
    }

    /**
     * Calls post on each view model with itself as the argument and returns the same list
     * unchanged, so the result can be handed straight to postValue.
     */
    static List<ConditionTypeViewModel> notifyDataChanged(List<ConditionTypeViewModel> list) {
        for (ConditionTypeViewModel conditionTypeViewModel : list) {
            conditionTypeViewModel.post(conditionTypeViewModel);
        }
        return list;
    }
}
