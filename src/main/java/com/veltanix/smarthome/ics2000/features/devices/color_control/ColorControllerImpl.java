/*
 * Runs entity and group control requests off the calling thread and reports their outcome on the
 * main thread. One eagerly created instance holds the main-thread executor and the shared
 * background ExecutorService. Each public method builds the matching task and submits it, wrapping
 * the caller's callback with callbackOnMain. The wrapper holds the callback only weakly, so queued
 * or running work does not keep it reachable, and results that arrive after it is collected are
 * dropped.
 */
package com.veltanix.smarthome.ics2000.features.devices.color_control;

import com.veltanix.smarthome.commons.controllers.Injection;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.GroupAction;
import com.veltanix.smarthome.commons.utils.MainExecutor;
import com.veltanix.smarthome.ics2000.features.devices.ControlEntityTask;
import com.veltanix.smarthome.ics2000.features.devices.ControlGroupTask;
import com.veltanix.smarthome.ics2000.features.devices.TurnOnAndControlEntityColorTask;
import com.veltanix.smarthome.ics2000.features.devices.TurnOnAndControlEntityTask;
import com.veltanix.smarthome.ics2000.features.devices.TurnOnAndControlGroupColorTask;
import com.veltanix.smarthome.ics2000.features.devices.TurnOnAndControlGroupTask;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class ColorControllerImpl
        implements ColorController {

    /**
     * Created at class initialization; the constructor is private, so every caller gets this
     * instance through getInstance and shares the same executors.
     */
    private static final ColorController INSTANCE = new ColorControllerImpl();
    private Executor mainThread;
    private ExecutorService backgroundThread;

    public static ColorController getInstance() {
        return INSTANCE;
    }

    private ColorControllerImpl() {
        mainThread = MainExecutor.getInstance();
        backgroundThread = Injection.EXECUTOR;
    }

    /**
     * Synchronized on the singleton, so submissions from different threads reach the executor one
     * at a time.
     */
    @Override
    public final synchronized Future control(final Entity entity, final Action action, final ControlEntityTask.Callback callback) {
        return backgroundThread.submit(ControlEntityTask.runnable(entity, action, callbackOnMain(callback)));
    }

    @Override
    public final synchronized Future turnOnAndControl(final Entity entity, final Action turnOnAction, final Action controlAction, final ControlEntityTask.Callback callback) {
        return backgroundThread.submit(TurnOnAndControlEntityTask.runnable(entity, turnOnAction, controlAction, callbackOnMain(callback)));
    }

    @Override
    public final synchronized Future turnOnAndControlColor(Entity entity, Action turnOnAction, Action controlAction, ControlEntityTask.Callback callback) {
        return backgroundThread.submit(TurnOnAndControlEntityColorTask.runnable(entity, turnOnAction, controlAction, callbackOnMain(callback)));
    }

    @Override
    public final synchronized Future controlGroup(final Group group, final GroupAction action, final ControlEntityTask.Callback callback) {
        // Group requests build their tasks with newTask instead of runnable, but go to the same
        // executor with the same callback wrapping.
        return backgroundThread.submit(ControlGroupTask.newTask(group, action, callbackOnMain(callback)));
    }

    @Override
    public final synchronized Future turnOnAndControlGroup(final Group group, final GroupAction turnOnAction, final GroupAction controlAction, final ControlEntityTask.Callback callback) {
        return backgroundThread.submit(TurnOnAndControlGroupTask.newTask(group, turnOnAction, controlAction, callbackOnMain(callback)));
    }

    @Override
    public final synchronized Future turnOnAndControlGroupColor(final Group group, final GroupAction turnOnAction, final GroupAction controlAction, final ControlEntityTask.Callback callback) {
        return backgroundThread.submit(TurnOnAndControlGroupColorTask.newTask(group, turnOnAction, controlAction, callbackOnMain(callback)));
    }

    /**
     * Wraps a {@link WeakReference} around the callback and return. When the callback
     * is run, then the callback will be executed from the main thread.
     */
    private ControlEntityTask.Callback callbackOnMain(ControlEntityTask.Callback callback) {
        // A null callback makes get() return null from the start, so neither result is ever
        // delivered.
        final WeakReference<ControlEntityTask.Callback> callbackWeakReference = new WeakReference<>(callback);
        return new ControlEntityTask.Callback() {
            @Override
            public void onControlSuccess() {
                // Skips posting to the main thread at all when the caller's callback is already
                // gone.
                if (callbackWeakReference.get() != null) {
                    mainThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Read again on the main thread because the callback can be collected
                            // between posting and running; the strong local keeps it alive for the
                            // call.
                            ControlEntityTask.Callback callback = callbackWeakReference.get();
                            if (callback != null) {
                                callback.onControlSuccess();
                            }
                        }
                    });
                }
            }

            @Override
            public void onControlFailed(final int error) {
                // The error code is captured as a final parameter and passed unchanged to the
                // caller's onControlFailed.
                if (callbackWeakReference.get() != null) {
                    mainThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            ControlEntityTask.Callback callback = callbackWeakReference.get();
                            if (callback != null) {
                                callback.onControlFailed(error);
                            }
                        }
                    });
                }
            }
        };
    }
}
