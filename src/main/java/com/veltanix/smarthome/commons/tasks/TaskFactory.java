/*
 * Creates control tasks bound to the activity given at construction. The overload picks the task
 * type: a single Action yields a ControlEntityTask, while a Group with a GroupAction yields a
 * ControlZigbeeLightGroupTask.
 */
package com.veltanix.smarthome.commons.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.GroupAction;

public final class TaskFactory {

    private Activity context;

    public TaskFactory(Activity context) {
        this.context = context;
    }

    public final AsyncTask<Void, Void, Integer> createControlTask(Action action) {
        return new ControlEntityTask(context, action);
    }

    public final AsyncTask<Void, Void, Integer> createControlTask(Group group, GroupAction action) {
        return new ControlZigbeeLightGroupTask(context, group, action);
    }

}
