/*
 * Keeps the edit state outside the activity. It holds the action to edit, the factory that turns
 * that action into a view model, and a LiveData that holds the model once init has built it.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify;

import android.arch.lifecycle.MutableLiveData;

import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.actions.IAction;

final class ActionEditController {
    final MutableLiveData<Observable> viewModel = new MutableLiveData<>();

    IAction action;
    ActionEditViewModelFactory factory;

    ActionEditController(IAction action, ActionEditViewModelFactory factory) {
        this.action = action;
        this.factory = factory;
    }

    final void init() {
        if (viewModel.getValue() != null) {
            return;
        }
        Observable result = factory.createViewModel(action);
        result.notifyDataChanged();
        viewModel.setValue(result);
    }

    public final IAction getAction() {
        // Edits live in an ActionEditViewModel. For any other model, or before init has run, the
        // action given to the constructor is returned unchanged.
        if (viewModel.getValue() instanceof ActionEditViewModel) {
            return ((ActionEditViewModel) viewModel.getValue()).getAction();
        }
        return action;
    }
}
