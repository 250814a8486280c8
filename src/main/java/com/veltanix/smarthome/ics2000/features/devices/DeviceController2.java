/*
 * Runs device, area and ZigBee group tasks on a background executor and relays every result back
 * through the main executor. Each public method follows one pattern: wrap the caller's callback in
 * a WeakReference, build the task with an anonymous callback that forwards each event, submit it
 * to backgroundThread and return the Future. Each forwarding method reads the weak reference
 * before posting a Runnable and reads it again inside that Runnable, so a callback collected in
 * between gets no call. The methods are synchronized on the controller, but the lock covers only
 * building and submitting the task; the task itself runs later on the executor, outside that lock.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import com.veltanix.smarthome.commons.controllers.Injection;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.commons.parsers.events.StateUpdateEvent;
import com.veltanix.smarthome.commons.utils.MainExecutor;
import com.veltanix.smarthome.ics2000.features.devices.groups.CreateZigbeeGroupTask;
import com.veltanix.smarthome.ics2000.features.devices.groups.GetZigbeeGroupTask;
import com.veltanix.smarthome.ics2000.features.devices.groups.GroupAndUngroupDevicesTask;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

@SuppressWarnings({"CanBeFinal", "unchecked"})
public final class DeviceController2 {
    // Executor that runs every task built here. Its submit returns at once with a Future, which
    // each public method hands back so the caller can cancel a task that is queued or already
    // running.
    private ExecutorService backgroundThread = Injection.EXECUTOR;
    // Executor through which every callback event is delivered; the refresh javadocs call this the
    // main thread. It is package-private and not final, so code in this package can replace it.
    Executor mainThread = MainExecutor.getInstance();

    // Submits GetAndRenameEntityTask with the home ID, entity ID and new name. That task reports
    // through a RenameEntityTask.Callback, and its success event and its failure event with an int
    // error code are each relayed to the caller on the main executor.
    public synchronized Future renameEntity(final long homeId, final long entityId,
                                            final String name,
                                            final RenameEntityTask.Callback callback) {
        // Only a weak reference is kept, so a queued or running task does not keep the caller's
        // callback reachable; once it is collected, every later event of this task is dropped
        // without notice.
        final WeakReference callbackWeakReference = new WeakReference<>(callback);
        return backgroundThread.
                submit(GetAndRenameEntityTask.runnable(homeId, entityId, name,
                        new RenameEntityTask.Callback() {
                            public void onRenameSuccess() {
                                // First check, on the task's thread: it avoids posting a Runnable
                                // at all when the callback is already gone.
                                if (callbackWeakReference.get() != null) {
                                    mainThread.execute(new Runnable() {
                                        public void run() {
                                            // Read again on the main executor because the callback
                                            // can be collected between posting and running; the
                                            // cast holds because the reference was built from a
                                            // RenameEntityTask.Callback.
                                            RenameEntityTask.Callback callback =
                                                    (RenameEntityTask.Callback)
                                                            callbackWeakReference.get();
                                            // A null here drops the success event; the caller gets
                                            // no other signal for it.
                                            if (callback != null) {
                                                callback.onRenameSuccess();
                                            }
                                        }
                                    });
                                }
                            }

                            // The error parameter is final so the anonymous Runnable below can
                            // capture it; the code is passed on unchanged.
                            public void onRenameFailed(final int error) {
                                if (callbackWeakReference.get() != null) {
                                    mainThread.execute(new Runnable() {
                                        public void run() {
                                            RenameEntityTask.Callback callback =
                                                    (RenameEntityTask.Callback)
                                                            callbackWeakReference.get();
                                            if (callback != null) {
                                                callback.onRenameFailed(error);
                                            }
                                        }
                                    });
                                }
                            }
                        }));
    }

    // Loads one ZigBee light group by home and group ID. GetZigbeeGroupTask answers with either
    // the group object or an int error code, and each answer is posted to the main executor
    // through the same two-step weak check.
    public synchronized Future getZigbeeGroup(final long homeId, final long groupId,
                                              final GetZigbeeGroupTask.Callback callback) {
        final WeakReference callbackWeakReference = new WeakReference<>(callback);
        // The Future wraps the runnable from GetZigbeeGroupTask.runnable; cancelling it affects
        // only that task, not the events already posted to the main executor.
        return backgroundThread.
                submit(GetZigbeeGroupTask.runnable(homeId, groupId,
                        new GetZigbeeGroupTask.Callback() {
                            public void onZigbeeGroupAvailable(
                                    final ZigbeeLightGroup zigbeeLightGroup) {
                                // Skips the post when the caller's callback has already been
                                // collected.
                                if (callbackWeakReference.get() != null) {
                                    mainThread.execute(new Runnable() {
                                        public void run() {
                                            // The callback is fetched again here rather than
                                            // captured above, so the Runnable itself holds no
                                            // strong reference to it while it waits in the main
                                            // executor's queue.
                                            GetZigbeeGroupTask.Callback callback =
                                                    (GetZigbeeGroupTask.Callback)
                                                            callbackWeakReference.get();
                                            if (callback != null) {
                                                callback.
                                                        onZigbeeGroupAvailable(zigbeeLightGroup);
                                            }
                                        }
                                    });
                                }
                            }

                            // Failure path of the group lookup; the error code reaches the caller
                            // as is, and no group object is passed.
                            public void onZigbeeGroupNotAvailable(final int error) {
                                if (callbackWeakReference.get() != null) {
                                    mainThread.execute(new Runnable() {
                                        public void run() {
                                            GetZigbeeGroupTask.Callback callback =
                                                    (GetZigbeeGroupTask.Callback)
                                                            callbackWeakReference.get();
                                            if (callback != null) {
                                                callback.
                                                        onZigbeeGroupNotAvailable(error);
                                            }
                                        }
                                    });
                                }
                            }
                        }));
    }

    // Submits CreateZigbeeGroupTask with the device list and the target area. The caller can
    // receive three outcomes: the created group, the group together with a per-device error map,
    // or a single error code when creation failed outright.
    public synchronized Future createZigbeeGroup(final List<Device> devices,
                                                 final Area area,
                                                 final CreateZigbeeGroupTask.Callback callback) {
        // Same weak wrapping as the other methods; the task receives the forwarding callback
        // below, never the caller's own callback.
        final WeakReference callbackWeakReference = new WeakReference<>(callback);
        return backgroundThread.submit(CreateZigbeeGroupTask.runnable(devices, area,
                new CreateZigbeeGroupTask.Callback() {
                    // Success path: the group passed on is the object the task reports, not one
                    // built here.
                    public void onZigbeeGroupCreated(
                            final ZigbeeLightGroup group) {
                        if (callbackWeakReference.get() != null) {
                            // Posting moves the event off the task's thread; the caller's callback
                            // never runs on the background executor.
                            mainThread.execute(new Runnable() {
                                public void run() {
                                    CreateZigbeeGroupTask.Callback callback =
                                            (CreateZigbeeGroupTask.Callback)
                                                    callbackWeakReference.get();
                                    if (callback != null) {
                                        callback.onZigbeeGroupCreated(group);
                                    }
                                }
                            });
                        }
                    }

                    // Partial outcome: the group plus a map from Device to an int error code. The
                    // same group and map references the task passed in reach the caller; nothing
                    // here copies them.
                    public void onZigbeeGroupCreatedWithErrors(final ZigbeeLightGroup group,
                                                               final Map<Device, Integer> errorMap) {
                        if (callbackWeakReference.get() != null) {
                            mainThread.execute(new Runnable() {
                                // Both values are captured as final parameters, so the Runnable
                                // still sees them after this method has returned on the task's
                                // thread.
                                public void run() {
                                    CreateZigbeeGroupTask.Callback callback =
                                            (CreateZigbeeGroupTask.Callback)
                                                    callbackWeakReference.get();
                                    if (callback != null) {
                                        callback.
                                                onZigbeeGroupCreatedWithErrors
                                                        (group, errorMap);
                                    }
                                }
                            });
                        }
                    }

                    // Outright failure: only an error code is delivered, and no group is passed.
                    public void onZigbeeGroupCreationFailed(final int error) {
                        if (callbackWeakReference.get() != null) {
                            mainThread.execute(new Runnable() {
                                public void run() {
                                    CreateZigbeeGroupTask.Callback callback =
                                            (CreateZigbeeGroupTask.Callback)
                                                    callbackWeakReference.get();
                                    if (callback != null) {
                                        callback.onZigbeeGroupCreationFailed(error);
                                    }
                                }
                            });
                        }
                    }
                }));
    }

    // Submits GroupAndUngroupDevicesTask with an existing group and a device list. Like creation,
    // it reports an updated group, an updated group with per-device errors, or a failure code.
    public synchronized Future updateZigbeeGroup(final ZigbeeLightGroup group,
                                                 final List<Device> devices,
                                                 final GroupAndUngroupDevicesTask.Callback callback) {
        final WeakReference callbackWeakReference = new WeakReference<>(callback);
        // Inside the anonymous callback the parameter names group shadow this method's group
        // argument, so the forwarded group is the one the task reports.
        return backgroundThread.submit(GroupAndUngroupDevicesTask.runnable(group, devices,
                new GroupAndUngroupDevicesTask.Callback() {
                    // Forwards the task's version of the group; the caller's original group object
                    // is not passed back here.
                    public void onZigbeeGroupUpdated(
                            final ZigbeeLightGroup group) {
                        // Dropped without a post when the callback has already been collected.
                        if (callbackWeakReference.get() != null) {
                            mainThread.execute(new Runnable() {
                                public void run() {
                                    GroupAndUngroupDevicesTask.Callback callback =
                                            (GroupAndUngroupDevicesTask.Callback)
                                                    callbackWeakReference.get();
                                    if (callback != null) {
                                        callback.onZigbeeGroupUpdated(group);
                                    }
                                }
                            });
                        }
                    }

                    // Partial update: the map keys are Device objects and the values are int error
                    // codes, passed on as received.
                    public void onZigbeeGroupUpdatedWithErrors(final ZigbeeLightGroup group,
                                                               final Map<Device, Integer> errorMap) {
                        if (callbackWeakReference.get() != null) {
                            mainThread.execute(new Runnable() {
                                // Runs on the main executor; it reads the reference again because
                                // the earlier check on the task thread may be out of date by now.
                                public void run() {
                                    GroupAndUngroupDevicesTask.Callback callback =
                                            (GroupAndUngroupDevicesTask.Callback)
                                                    callbackWeakReference.get();
                                    if (callback != null) {
                                        callback.
                                                onZigbeeGroupUpdatedWithErrors
                                                        (group, errorMap);
                                    }
                                }
                            });
                        }
                    }

                    // Failure of the whole update; only the int error code is given to the caller.
                    public void onZigbeeGroupUpdateFailed(final int error) {
                        if (callbackWeakReference.get() != null) {
                            mainThread.execute(new Runnable() {
                                public void run() {
                                    GroupAndUngroupDevicesTask.Callback callback =
                                            (GroupAndUngroupDevicesTask.Callback)
                                                    callbackWeakReference.get();
                                    if (callback != null) {
                                        callback.onZigbeeGroupUpdateFailed(error);
                                    }
                                }
                            });
                        }
                    }
                }));
    }

    // Fetches the areas of a home through GetAreasTask. The caller gets either the list the task
    // produced or an int error code, both delivered on the main executor.
    public synchronized Future getAreas(final long homeId, final GetAreasTask.Callback callback) {
        final WeakReference callbackWeakReference = new WeakReference<>(callback);
        return backgroundThread.
                submit(GetAreasTask.runnable(homeId, new GetAreasTask.Callback() {
                    // The list reference is handed over as received from the task, with no copy
                    // made here.
                    public void onAreasAvailable(final List<Area> areas) {
                        if (callbackWeakReference.get() != null) {
                            mainThread.execute(new Runnable() {
                                public void run() {
                                    GetAreasTask.Callback callback =
                                            (GetAreasTask.Callback) callbackWeakReference.get();
                                    if (callback != null) {
                                        callback.onAreasAvailable(areas);
                                    }
                                }
                            });
                        }
                    }

                    // Error path of the area fetch; the code is relayed unchanged.
                    public void onAreasNotAvailable(final int error) {
                        if (callbackWeakReference.get() != null) {
                            mainThread.execute(new Runnable() {
                                public void run() {
                                    GetAreasTask.Callback callback =
                                            (GetAreasTask.Callback) callbackWeakReference.get();
                                    if (callback != null) {
                                        callback.onAreasNotAvailable(error);
                                    }
                                }
                            });
                        }
                    }
                }));
    }

    // Submits UpdateAreaAndDevicesTask with the old and the new area. Its callback has two
    // overloads of onAreaAndDevicesUpdated, one with only the area and one that also carries an
    // error map keyed by Entity rather than Device, plus a failure event with an int code.
    public synchronized Future updateArea(final Area oldArea, final Area newArea,
                                          final UpdateAreaAndDevicesTask.Callback callback) {
        // The weak reference targets the caller's UpdateAreaAndDevicesTask.Callback; the anonymous
        // callback below is strongly held by the task.
        final WeakReference callbackWeakReference = new WeakReference<>(callback);
        return backgroundThread.
                submit(UpdateAreaAndDevicesTask.runnable(oldArea, newArea,
                        new UpdateAreaAndDevicesTask.Callback() {
                            // One-argument overload: the updated area with no error map.
                            public void onAreaAndDevicesUpdated(final Area area) {
                                if (callbackWeakReference.get() != null) {
                                    mainThread.execute(new Runnable() {
                                        public void run() {
                                            UpdateAreaAndDevicesTask.Callback callback =
                                                    (UpdateAreaAndDevicesTask.Callback)
                                                            callbackWeakReference.get();
                                            if (callback != null) {
                                                callback.onAreaAndDevicesUpdated(area);
                                            }
                                        }
                                    });
                                }
                            }

                            // Two-argument overload: the area together with per-entity error
                            // codes. Java picks the overload by arguments, so each of these
                            // forwarders calls the matching overload on the caller's callback.
                            public void onAreaAndDevicesUpdated(final Area area,
                                                                final Map<Entity, Integer> errorMap) {
                                if (callbackWeakReference.get() != null) {
                                    mainThread.execute(new Runnable() {
                                        public void run() {
                                            UpdateAreaAndDevicesTask.Callback callback =
                                                    (UpdateAreaAndDevicesTask.Callback)
                                                            callbackWeakReference.get();
                                            if (callback != null) {
                                                callback.onAreaAndDevicesUpdated(area, errorMap);
                                            }
                                        }
                                    });
                                }
                            }

                            // Whole update failed; only the error code is relayed.
                            public void onAreaAndDevicesUpdateFailed(final int error) {
                                if (callbackWeakReference.get() != null) {
                                    mainThread.execute(new Runnable() {
                                        public void run() {
                                            UpdateAreaAndDevicesTask.Callback callback =
                                                    (UpdateAreaAndDevicesTask.Callback)
                                                            callbackWeakReference.get();
                                            if (callback != null) {
                                                callback.onAreaAndDevicesUpdateFailed(error);
                                            }
                                        }
                                    });
                                }
                            }
                        }));
    }

    /**
     * Refreshes the states and data of the given {@code Entities} in the background. The
     * callback is notified on the main thread as long as it is still referenced.
     *
     * @param homeId   ID of the home the entities belong to
     * @param entities entities to refresh
     * @param callback {@code Callback} notified about changed states and data
     * @return {@link Future} task submitted to a background thread
     */
    public synchronized Future refresh(final long homeId, final List<Entity> entities,
                                       final RefreshTask.Callback callback) {
        // RefreshTask.Callback carries six events, and each one below is posted as its own
        // Runnable; nothing here merges, filters or reorders them.
        final WeakReference callbackWeakReference = new WeakReference<>(callback);
        return backgroundThread.
                submit(RefreshTask.runnable(homeId, entities, new RefreshTask.Callback() {
                    // State events without errors; the list of StateUpdateEvent is forwarded as
                    // the task gives it.
                    public void onStatesChanged(final List<StateUpdateEvent> states) {
                        if (callbackWeakReference.get() != null) {
                            mainThread.execute(new Runnable() {
                                public void run() {
                                    RefreshTask.Callback callback =
                                            (RefreshTask.Callback) callbackWeakReference.get();
                                    if (callback != null) {
                                        callback.onStatesChanged(states);
                                    }
                                }
                            });
                        }
                    }

                    // Overload with an error map keyed by Long and holding int error codes,
                    // forwarded together with the states.
                    public void onStatesChanged(final List<StateUpdateEvent> states,
                                                final Map<Long, Integer> errorMap) {
                        if (callbackWeakReference.get() != null) {
                            mainThread.execute(new Runnable() {
                                public void run() {
                                    RefreshTask.Callback callback =
                                            (RefreshTask.Callback) callbackWeakReference.get();
                                    if (callback != null) {
                                        callback.onStatesChanged(states, errorMap);
                                    }
                                }
                            });
                        }
                    }

                    // State fetch failed; reported with an error code, separate from the
                    // completion event.
                    public void onCouldNotGetStates(final int error) {
                        if (callbackWeakReference.get() != null) {
                            mainThread.execute(new Runnable() {
                                public void run() {
                                    RefreshTask.Callback callback =
                                            (RefreshTask.Callback) callbackWeakReference.get();
                                    if (callback != null) {
                                        callback.onCouldNotGetStates(error);
                                    }
                                }
                            });
                        }
                    }

                    // Data events carry Entity objects; the parameter entities shadows this
                    // method's own entities argument, so the forwarded list is the task's.
                    public void onDataChanged(final List<Entity> entities) {
                        if (callbackWeakReference.get() != null) {
                            mainThread.execute(new Runnable() {
                                public void run() {
                                    RefreshTask.Callback callback =
                                            (RefreshTask.Callback) callbackWeakReference.get();
                                    if (callback != null) {
                                        callback.onDataChanged(entities);
                                    }
                                }
                            });
                        }
                    }

                    // Data fetch failed; reported with its own error code, separate from state
                    // failures.
                    public void onCouldNotGetData(final int error) {
                        if (callbackWeakReference.get() != null) {
                            mainThread.execute(new Runnable() {
                                public void run() {
                                    RefreshTask.Callback callback =
                                            (RefreshTask.Callback) callbackWeakReference.get();
                                    if (callback != null) {
                                        callback.onCouldNotGetData(error);
                                    }
                                }
                            });
                        }
                    }

                    // Completion is forwarded through the same weak check, so it too is dropped
                    // once the caller's callback is gone.
                    public void onRefreshComplete() {
                        if (callbackWeakReference.get() != null) {
                            mainThread.execute(new Runnable() {
                                public void run() {
                                    RefreshTask.Callback callback =
                                            (RefreshTask.Callback) callbackWeakReference.get();
                                    if (callback != null) {
                                        callback.onRefreshComplete();
                                    }
                                }
                            });
                        }
                    }
                }));
    }

    /**
     * <p>
     * Forces a state update of the paired ZigBee lights among the given entities and then
     * refreshes the entities:
     * <ul>
     * <li> Asking the gateway to update the states of ZigBee devices
     * <li> Waiting for the state of the last one to change
     * <li> Refreshing the provided entities
     * </ul>
     * </p>
     *
     * @param homeId   ID of the home from which devices states need to be refreshed
     * @param entities entities to refresh
     * @param callback {@code Callback} notified about changed states and data
     * @return {@link Future} task submitted to a background thread
     */
    public synchronized Future refreshAndForceZigbeeUpdate(final long homeId,
                                                           final List<Entity> entities,
                                                           final RefreshTask.Callback callback) {
        // Forwarding is the same as in refresh; the difference is the task,
        // ForceRefreshDevicesTask.newTask, which reports onCouldNotGetStates followed by
        // onRefreshComplete, with no refresh, when the gateway does not acknowledge its request.
        final WeakReference callbackWeakReference = new WeakReference<>(callback);
        return backgroundThread.
                submit(ForceRefreshDevicesTask.newTask(homeId, entities,
                        new RefreshTask.Callback() {
                            // State events raised by the inner RefreshTask also pass through here,
                            // since the forced task hands this same callback on to it.
                            public void onStatesChanged(final List<StateUpdateEvent>
                                                                states) {
                                if (callbackWeakReference.get() != null) {
                                    mainThread.execute(new Runnable() {
                                        public void run() {
                                            RefreshTask.Callback callback =
                                                    (RefreshTask.Callback) callbackWeakReference.get();
                                            if (callback != null) {
                                                callback.onStatesChanged(states);
                                            }
                                        }
                                    });
                                }
                            }

                            // Error-map overload keyed by Long, relayed unchanged.
                            public void onStatesChanged(final List<StateUpdateEvent> states,
                                                        final Map<Long, Integer> errorMap) {
                                if (callbackWeakReference.get() != null) {
                                    mainThread.execute(new Runnable() {
                                        public void run() {
                                            RefreshTask.Callback callback =
                                                    (RefreshTask.Callback) callbackWeakReference.get();
                                            if (callback != null) {
                                                callback.onStatesChanged(states, errorMap);
                                            }
                                        }
                                    });
                                }
                            }

                            // Receives failures from two sources: the gateway not acknowledging,
                            // and the Task wrapper's onError hook in ForceRefreshDevicesTask.
                            public void onCouldNotGetStates(final int error) {
                                if (callbackWeakReference.get() != null) {
                                    mainThread.execute(new Runnable() {
                                        public void run() {
                                            RefreshTask.Callback callback =
                                                    (RefreshTask.Callback) callbackWeakReference.get();
                                            if (callback != null) {
                                                callback.onCouldNotGetStates(error);
                                            }
                                        }
                                    });
                                }
                            }

                            // The parameter entities shadows this method's entities argument; the
                            // list forwarded is the one the task reports.
                            public void onDataChanged(final List<Entity> entities) {
                                if (callbackWeakReference.get() != null) {
                                    mainThread.execute(new Runnable() {
                                        public void run() {
                                            RefreshTask.Callback callback =
                                                    (RefreshTask.Callback) callbackWeakReference.get();
                                            if (callback != null) {
                                                callback.onDataChanged(entities);
                                            }
                                        }
                                    });
                                }
                            }

                            // Data fetch failure from the inner refresh, forwarded with its error
                            // code.
                            public void onCouldNotGetData(final int error) {
                                if (callbackWeakReference.get() != null) {
                                    mainThread.execute(new Runnable() {
                                        public void run() {
                                            RefreshTask.Callback callback =
                                                    (RefreshTask.Callback) callbackWeakReference.get();
                                            if (callback != null) {
                                                callback.onCouldNotGetData(error);
                                            }
                                        }
                                    });
                                }
                            }

                            // Also raised directly by ForceRefreshDevicesTask when the gateway
                            // rejects the request, so the caller sees completion on that path too.
                            public void onRefreshComplete() {
                                if (callbackWeakReference.get() != null) {
                                    mainThread.execute(new Runnable() {
                                        public void run() {
                                            RefreshTask.Callback callback =
                                                    (RefreshTask.Callback) callbackWeakReference.get();
                                            if (callback != null) {
                                                callback.onRefreshComplete();
                                            }
                                        }
                                    });
                                }
                            }
                        }));
    }

    // Submits DeleteEntityTask.newTask for one entity. The caller is told either which entity was
    // deleted or the error code of the failed deletion.
    public synchronized Future deleteEntity(final Entity entity,
                                            final DeleteEntityTask.Callback callback) {
        final WeakReference callbackWeakReference = new WeakReference<>(callback);
        return backgroundThread.
                submit(DeleteEntityTask.newTask(entity, new DeleteEntityTask.Callback() {
                    // The parameter entity shadows this method's argument, so the entity forwarded
                    // is the one the task reports.
                    public void onEntityDeleted(final Entity entity) {
                        if (callbackWeakReference.get() != null) {
                            mainThread.execute(new Runnable() {
                                public void run() {
                                    // Read once more on the main executor; null means the caller
                                    // has gone and the deletion result is dropped.
                                    DeleteEntityTask.Callback callback =
                                            (DeleteEntityTask.Callback)
                                                    callbackWeakReference.get();
                                    if (callback != null) {
                                        callback.onEntityDeleted(entity);
                                    }
                                }
                            });
                        }
                    }

                    // Failure path of the deletion; only the int error code is delivered.
                    public void onEntityDeleteFailed(final int error) {
                        if (callbackWeakReference.get() != null) {
                            mainThread.execute(new Runnable() {
                                public void run() {
                                    DeleteEntityTask.Callback callback =
                                            (DeleteEntityTask.Callback)
                                                    callbackWeakReference.get();
                                    if (callback != null) {
                                        callback.onEntityDeleteFailed(error);
                                    }
                                }
                            });
                        }
                    }
                }));
    }

    /**
     * Deletes a ZigBee light group in the background.
     *
     * @param group           ZigBeeGroup to be deleted
     * @param deleteTaskCallback Callback to get notified when deletion succeeded or failed
     * @return {@link Future} task submitted to a background thread
     */
    public synchronized Future deleteZigbeeLightGroup(final ZigbeeLightGroup group,
                                        final DeleteZigbeeLightGroupTask.Callback deleteTaskCallback) {
        // The weak reference wraps deleteTaskCallback; the local variables named callback inside
        // the Runnables are fresh variables read from this reference.
        final WeakReference callbackWeakReference = new WeakReference<>(deleteTaskCallback);
        return backgroundThread.
                submit(DeleteZigbeeLightGroupTask.runnable(group,
                        new DeleteZigbeeLightGroupTask.Callback() {
                            // Success arrives as a plain Entity. Its parameter group shadows the
                            // method's ZigbeeLightGroup argument, so the task's value is what gets
                            // forwarded.
                            public void onEntityDeleted(final Entity group) {
                                if (callbackWeakReference.get() != null) {
                                    mainThread.execute(new Runnable() {
                                        public void run() {
                                            DeleteZigbeeLightGroupTask.Callback callback =
                                                    (DeleteZigbeeLightGroupTask.Callback)
                                                            callbackWeakReference.get();
                                            if (callback != null) {
                                                callback.onEntityDeleted(group);
                                            }
                                        }
                                    });
                                }
                            }

                            // Failure with per-device detail: the group together with a map from
                            // Device to an int error code.
                            public void onGroupDeleteFailed(final ZigbeeLightGroup zigbeeGroup,
                                                            final Map<Device, Integer> errorMap) {
                                if (callbackWeakReference.get() != null) {
                                    mainThread.execute(new Runnable() {
                                        public void run() {
                                            DeleteZigbeeLightGroupTask.Callback callback =
                                                    (DeleteZigbeeLightGroupTask.Callback)
                                                            callbackWeakReference.get();
                                            if (callback != null) {
                                                callback.onGroupDeleteFailed(zigbeeGroup, errorMap);
                                            }
                                        }
                                    });
                                }
                            }

                            // Failure with a single error code and no group or map.
                            public void onEntityDeleteFailed(final int error) {
                                if (callbackWeakReference.get() != null) {
                                    mainThread.execute(new Runnable() {
                                        public void run() {
                                            DeleteZigbeeLightGroupTask.Callback callback =
                                                    (DeleteZigbeeLightGroupTask.Callback)
                                                            callbackWeakReference.get();
                                            if (callback != null) {
                                                callback.onEntityDeleteFailed(error);
                                            }
                                        }
                                    });
                                }
                            }
                        }));
    }
}
