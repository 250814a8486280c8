/*
 * Base for editor models that hold an action. setAction stores the new action and then passes this
 * model to the post method inherited from SimpleObservable.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify;

import com.veltanix.smarthome.commons.models.SimpleObservable;
import com.veltanix.smarthome.commons.models.actions.IAction;

public abstract class ActionEditViewModel extends SimpleObservable {
    protected IAction action;

    public IAction getAction() {
        return action;
    }

    protected final void setAction(IAction action) {
        this.action = action;
        post(this);
    }
}
