/*
 * Holds the state of the notification wizard's trigger list. It starts a background
 * CreateItemsTask, exposes the built items through LiveData, and builds each item from a string
 * resource, an enabled flag and a click action. The attached View receives either the chosen
 * conditions or a request to show the disabled-item dialog.
 */
package com.veltanix.smarthome.ics2000.features.rule.notification_wizard;

import android.arch.lifecycle.MutableLiveData;

import com.veltanix.smarthome.commons.controllers.Injection;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeViewModel;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ResourceProvider;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

final class TriggersController {

    final MutableLiveData<List<Observable>> viewModels = new MutableLiveData<>();

    ExecutorService background = Injection.EXECUTOR;
    Future<?> createItemsTask;
    long homeId;
    List<Entity> entities;

    TriggersController(ResourceProvider resources, long homeId) {
        this.resources = resources;
        this.homeId = homeId;
    }

    /**
     * Builds the trigger items in the background unless they exist or are already being built.
     */
    void start() {
        // Does nothing if a list has already been posted or a task is still running, so once a
        // list is posted this controller never rebuilds it.
        if (viewModels.getValue() == null && (createItemsTask == null || createItemsTask.isDone())) {
            createItemsTask = background.submit(new CreateItemsTask(this));
        }
    }

    void setView(View view) {
        // A null view is replaced by a no-op implementation, so click actions that call view
        // methods after detaching do nothing instead of failing.
        this.view = view != null ? view : new View() {
            @Override
            public void selectConditions(List<ICondition> conditions) {}
            @Override
            public void showItemDisabledDialog() {}
        };
    }
    View view;

    /**
     * Reads the view field at click time, so it follows any later setView call.
     */
    private ConditionTypeViewModel.ClickAction showDisabledDialogAction = new ConditionTypeViewModel.ClickAction() {
        @Override
        public void onClick() {
            view.showItemDisabledDialog();
        }
    };

    ConditionTypeViewModel newViewModel(int stringResId, boolean enabled, ConditionTypeViewModel.ClickAction action) {
        ConditionTypeViewModel vm = new ConditionTypeViewModel(resources.getString(stringResId));
        // Disabled items stay clickable: with enabled false, the item is marked disabled and its
        // click shows the disabled dialog, and the given action is ignored.
        vm.disabled = !enabled;
        vm.clickAction = enabled ? action : showDisabledDialogAction;
        return vm;
    }

    private ResourceProvider resources;

    interface View {
        void selectConditions(List<ICondition> conditions);
        void showItemDisabledDialog();
    }
}
