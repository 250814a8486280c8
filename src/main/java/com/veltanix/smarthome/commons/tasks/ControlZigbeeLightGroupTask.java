/*
 * Wraps a group control request in a BaseTask so that it runs in the background with the shared
 * result handling.
 */
package com.veltanix.smarthome.commons.tasks;

import android.app.Activity;

import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.actions.GroupAction;
import com.veltanix.smarthome.ics2000.features.devices.ControlGroupTask;

public final class ControlZigbeeLightGroupTask extends BaseTask<Void, Void> {

  private Group group;
  private GroupAction action;

  public ControlZigbeeLightGroupTask(Activity activity, Group group, GroupAction action) {
    super(activity);

    this.group = group;
    this.action = action;
  }

  @Override public Integer call() throws Exception {

    // The return value is ignored; only a thrown exception changes the result from 200.
    new ControlGroupTask(group, action).call();

    return 200;
  }

}
