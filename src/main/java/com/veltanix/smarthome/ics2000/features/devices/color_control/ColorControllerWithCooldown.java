/*
 * Keeps at most one request in flight by delegating to the shared ColorControllerImpl and
 * cancelling the previous Future before each new request. Each method records the new Future and
 * the request time. isControlAllowed combines these with the gateway's LAN reachability to decide
 * whether another request may go out now.
 */
package com.veltanix.smarthome.ics2000.features.devices.color_control;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.GroupAction;
import com.veltanix.smarthome.ics2000.features.devices.ControlEntityTask;

import java.util.concurrent.Future;

final class ColorControllerWithCooldown
        implements ColorController {

    private ColorController controller;

    private Future currentTask;
    /**
     * Starts at 0, so the interval check passes before any request has been made.
     */
    private long lastControlTimeInMillis;

    /**
     * When true, isControlAllowed returns true without checking the gateway, the elapsed time or
     * the current task.
     */
    boolean forcedControl;

    ColorControllerWithCooldown() {
        controller = ColorControllerImpl.getInstance();
    }

    @Override
    public final Future control(final Entity entity, final Action action, final ControlEntityTask.Callback callback) {
        cancelCurrentTask();
        currentTask = controller.control(entity, action, callback);
        // Stamped after submission, so the interval counts from when the request was queued, not
        // from when it finished.
        lastControlTimeInMillis = System.currentTimeMillis();
        return currentTask;
    }

    @Override
    public final Future turnOnAndControl(final Entity entity, final Action turnOnAction, final Action controlAction, final ControlEntityTask.Callback callback) {
        cancelCurrentTask();
        currentTask = controller.turnOnAndControl(entity, turnOnAction, controlAction, callback);
        lastControlTimeInMillis = System.currentTimeMillis();
        return currentTask;
    }

    @Override
    public final Future turnOnAndControlColor(Entity entity, Action turnOnAction, Action controlAction, ControlEntityTask.Callback callback) {
        cancelCurrentTask();
        currentTask = controller.turnOnAndControlColor(entity, turnOnAction, controlAction, callback);
        lastControlTimeInMillis = System.currentTimeMillis();
        return currentTask;
    }

    @Override
    public final Future controlGroup(final Group group, final GroupAction action, final ControlEntityTask.Callback callback) {
        cancelCurrentTask();
        currentTask = controller.controlGroup(group, action, callback);
        lastControlTimeInMillis = System.currentTimeMillis();
        return currentTask;
    }

    @Override
    public final Future turnOnAndControlGroup(final Group group, final GroupAction turnOnAction, final GroupAction controlAction, final ControlEntityTask.Callback callback) {
        cancelCurrentTask();
        currentTask = controller.turnOnAndControlGroup(group, turnOnAction, controlAction, callback);
        lastControlTimeInMillis = System.currentTimeMillis();
        return currentTask;
    }

    @Override
    public final Future turnOnAndControlGroupColor(final Group group, final GroupAction turnOnAction, final GroupAction controlAction, final ControlEntityTask.Callback callback) {
        cancelCurrentTask();
        currentTask = controller.turnOnAndControlGroupColor(group, turnOnAction, controlAction, callback);
        lastControlTimeInMillis = System.currentTimeMillis();
        return currentTask;
    }

    public final boolean isControlAllowed() {
        // && binds tighter than ||, so unless forced, all three conditions must hold. Example:
        // with the last request at 1000 ms and now at 1400 ms, the elapsed 400 is not over 500, so
        // the result is false. At 1501 ms the elapsed 501 passes, and the result is true if the
        // gateway is LAN-reachable and the task is null or done.
        return forcedControl || ApplicationContext.getInstance().getSmartHomeContext().gateway.isAccessibleByLAN() && (System.currentTimeMillis() - lastControlTimeInMillis) > 500 && (currentTask == null || currentTask.isDone());
    }

    private void cancelCurrentTask() {
        if (currentTask != null) {
            // false does not interrupt a running task; it stops one not yet started and makes
            // isDone report true.
            currentTask.cancel(false);
        }
    }
}
