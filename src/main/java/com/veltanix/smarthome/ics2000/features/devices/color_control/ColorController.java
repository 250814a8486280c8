/*
 * Declares six ways to control a single entity or a group. Each can be a plain control, a control
 * preceded by a turn-on action, or a color variant of the latter. Each takes a callback and
 * returns the Future of the queued work, which ColorControllerImpl submits to a background
 * executor and ColorControllerWithCooldown tracks in order to cancel it.
 */
package com.veltanix.smarthome.ics2000.features.devices.color_control;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.GroupAction;
import com.veltanix.smarthome.ics2000.features.devices.ControlEntityTask;

import java.util.concurrent.Future;

interface ColorController {
    Future control(Entity entity, Action action, ControlEntityTask.Callback callback);

    Future turnOnAndControl(Entity entity, Action turnOnAction, Action controlAction, ControlEntityTask.Callback callback);

    Future turnOnAndControlColor(Entity entity, Action turnOnAction, Action controlAction, ControlEntityTask.Callback callback);

    Future controlGroup(Group group, GroupAction action, ControlEntityTask.Callback callback);

    Future turnOnAndControlGroup(Group group, GroupAction turnOnAction, GroupAction controlAction, ControlEntityTask.Callback callback);

    Future turnOnAndControlGroupColor(Group group, GroupAction turnOnAction, GroupAction controlAction, ControlEntityTask.Callback callback);
}
