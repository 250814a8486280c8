/*
 * Singleton entry point for the security feature: each public method wraps one security task,
 * submits it to the shared executor and returns its Future. The wrapper callbacks reach the
 * caller's listener through a WeakReference and post every result through a Handler on the main
 * Looper, so listeners run on the UI thread and a listener that has been garbage collected is
 * skipped. Fetch, create, update and device removal store the resulting SecuritySystem in the
 * shared Cache and system removal evicts it, each time while holding the controller's monitor,
 * which the public methods also hold.
 */
package com.veltanix.smarthome.ics2000.features.security;

import android.os.Handler;
import android.os.Looper;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.Cache;
import com.veltanix.smarthome.commons.controllers.Injection;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.SecuritySystem;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.utils.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class SecurityController {

    /**
     * Created eagerly when the class is loaded, so ApplicationContext must already hold its
     * database at that moment, because the field initializers below read it.
     */
    private static SecurityController INSTANCE = new SecurityController();

    public static SecurityController getInstance() {
        return INSTANCE;
    }

    /**
     * Shared between the synchronized public methods and callbacks that run on executor threads;
     * every write to it in the methods below is made while holding the controller's monitor.
     */
    Cache cache = Injection.CACHE;
    private ExecutorService executor = Injection.EXECUTOR;
    private Database db = ApplicationContext.getInstance().database;
    /**
     * Bound to the main Looper, so every runnable given to postOnUiThread runs on the UI thread
     * whatever thread the task finished on.
     */
    private Handler mainThread = new Handler(Looper.getMainLooper());

    private SecurityController() {
        Log.d(this + " constructed", Log.Category.SECURITY);
    }

    // ArmSecuritySystemTask

    public synchronized Future armSecuritySystem(SecuritySystem securitySystem, final ArmSecuritySystemTask.Callback callback) {
        // The weak reference lets the listener be garbage collected while the task is still
        // running; results that arrive after that are dropped instead of keeping the listener
        // alive.
        final WeakReference<ArmSecuritySystemTask.Callback> callbackWeakReference = new WeakReference<>(callback);
        final Runnable runnable = ArmSecuritySystemTask.runnable(securitySystem, new ArmSecuritySystemTask.Callback() {
            @Override
            public void onSecuritySystemArmed() {
                // The first get avoids posting at all when the listener is already gone; the
                // reference is read again inside the posted runnable because the listener can be
                // collected between posting and running.
                if (callbackWeakReference.get() != null) {
                    postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final ArmSecuritySystemTask.Callback activeCallback = callbackWeakReference.get();
                            if (activeCallback != null) activeCallback.onSecuritySystemArmed();
                        }
                    });
                }
            }

            @Override
            public void onSecuritySystemArmedFailed(final int error) {
                if (callbackWeakReference.get() != null) {
                    postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final ArmSecuritySystemTask.Callback activeCallback = callbackWeakReference.get();
                            if (activeCallback != null) activeCallback.onSecuritySystemArmedFailed(error);
                        }
                    });
                }
            }
        });
        // synchronized covers only building and submitting the task, not running it; the returned
        // Future lets the caller wait for or cancel the arm task.
        return this.executor.submit(runnable);
    }

    // DisarmSecuritySystemTask

    public synchronized Future disarmSecuritySystem(SecuritySystem securitySystem, final DisarmSecuritySystemTask.Callback callback) {
        // Same weak-reference and UI-thread pattern as armSecuritySystem; disarm results do not
        // touch the cache.
        final WeakReference<DisarmSecuritySystemTask.Callback> callbackWeakReference = new WeakReference<>(callback);
        final Runnable runnable = DisarmSecuritySystemTask.runnable(securitySystem, new DisarmSecuritySystemTask.Callback() {
            @Override
            public void onSecuritySystemDisarmed() {
                if (callbackWeakReference.get() != null) {
                    postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final DisarmSecuritySystemTask.Callback activeCallback = callbackWeakReference.get();
                            if (activeCallback != null) activeCallback.onSecuritySystemDisarmed();
                        }
                    });
                }
            }

            @Override
            public void onSecuritySystemDisarmedFailed(final int error) {
                if (callbackWeakReference.get() != null) {
                    postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final DisarmSecuritySystemTask.Callback activeCallback = callbackWeakReference.get();
                            if (activeCallback != null) activeCallback.onSecuritySystemDisarmedFailed(error);
                        }
                    });
                }
            }
        });
        return this.executor.submit(runnable);
    }

    // GetSecuritySystemTask

    public synchronized Future getSecuritySystem(long homeId, final GetSecuritySystemTask.Callback callback) {
        // On a cache hit no task runs: the listener is called on the UI thread with the cached
        // instance and null is returned instead of a Future, so callers must accept a null result.
        // On this path the listener is held strongly until the posted runnable runs.
        final SecuritySystem securitySystem = this.cache.securitySystems.get(homeId);
        if (securitySystem != null) {
            this.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSecuritySystemAvailable(securitySystem);
                }
            });
            return null;
        }
        // On a cache miss the system is loaded through GetSecuritySystemTask from the database
        // held by this controller.
        final WeakReference<GetSecuritySystemTask.Callback> callbackWeakReference = new WeakReference<>(callback);
        final Runnable runnable = GetSecuritySystemTask.runnable(this.db, homeId, new GetSecuritySystemTask.Callback() {
            @Override
            public void onSecuritySystemAvailable(final SecuritySystem securitySystem) {
                // This callback runs on an executor thread, so the cache write takes the
                // controller's monitor and cannot overlap the cache read in getSecuritySystem or
                // any other synchronized method.
                synchronized (SecurityController.this) {
                    SecurityController.this.cache.store(securitySystem);
                }
                SecurityController.this.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike arm and disarm there is no check before posting; the weak
                        // reference is tested only when the runnable runs, and a collected
                        // listener simply gets nothing.
                        final GetSecuritySystemTask.Callback activeCallback = callbackWeakReference.get();
                        if (activeCallback != null) activeCallback.onSecuritySystemAvailable(securitySystem);
                    }
                });
            }

            @Override
            public void onSecuritySystemUnavailable(final int error) {
                // A failed fetch leaves the cache unchanged and only passes the error code on.
                SecurityController.this.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final GetSecuritySystemTask.Callback activeCallback = callbackWeakReference.get();
                        if (activeCallback != null) activeCallback.onSecuritySystemUnavailable(error);
                    }
                });
            }
        });
        return this.executor.submit(runnable);
    }

    // CreateSecuritySystemTask

    public synchronized Future create(final long homeId, final CreateSecuritySystemTask.Callback callback) {
        final WeakReference<CreateSecuritySystemTask.Callback> callbackWeakReference = new WeakReference<>(callback);
        // Only a successful create is cached; the failure path passes the error and the system it
        // received to the listener and leaves the cache untouched.
        final Runnable runnable = CreateSecuritySystemTask.runnable(homeId, new CreateSecuritySystemTask.Callback() {
            @Override
            public void onSecuritySystemCreated(final SecuritySystem securitySystem) {
                synchronized (SecurityController.this) {
                    SecurityController.this.cache.store(securitySystem);
                }
                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final CreateSecuritySystemTask.Callback activeCallback = callbackWeakReference.get();
                        if (activeCallback != null) activeCallback.onSecuritySystemCreated(securitySystem);
                    }
                });
            }

            @Override
            public void onSecuritySystemCreatedFailed(final int error, final SecuritySystem securitySystem) {
                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final CreateSecuritySystemTask.Callback activeCallback = callbackWeakReference.get();
                        if (activeCallback != null) activeCallback.onSecuritySystemCreatedFailed(error, securitySystem);
                    }
                });
            }
        });
        return this.executor.submit(runnable);
    }

    // UpdateSecuritySystemTask

    public synchronized Future updateSecuritySystem(SecuritySystem securitySystem, final UpdateSecuritySystemTask.Callback callback) {
        final WeakReference<UpdateSecuritySystemTask.Callback> callbackWeakReference = new WeakReference<>(callback);
        // A successful update is cached before the listener hears of it, so a getSecuritySystem
        // call made from the listener finds the updated system; both failure overloads, one of
        // them carrying the system, leave the cache untouched.
        final Runnable runnable = UpdateSecuritySystemTask.runnable(securitySystem, new UpdateSecuritySystemTask.Callback() {
            @Override
            public void onSecuritySystemUpdated(final SecuritySystem securitySystem) {
                synchronized (SecurityController.this) {
                    SecurityController.this.cache.store(securitySystem);
                }
                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final UpdateSecuritySystemTask.Callback activeCallback = callbackWeakReference.get();
                        if (activeCallback != null) activeCallback.onSecuritySystemUpdated(securitySystem);
                    }
                });
            }

            @Override
            public void onSecuritySystemUpdateFailed(final int error) {
                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final UpdateSecuritySystemTask.Callback activeCallback = callbackWeakReference.get();
                        if (activeCallback != null) activeCallback.onSecuritySystemUpdateFailed(error);
                    }
                });
            }

            @Override
            public void onSecuritySystemUpdateFailed(final int error, final SecuritySystem securitySystem) {
                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final UpdateSecuritySystemTask.Callback activeCallback = callbackWeakReference.get();
                        if (activeCallback != null) activeCallback.onSecuritySystemUpdateFailed(error, securitySystem);
                    }
                });
            }
        });
        return this.executor.submit(runnable);
    }

    // RemoveSecurityDeviceTask

    public synchronized Future removeSecurityDevice(Device device, final SecuritySystem securitySystem, final RemoveSecurityDeviceTask.Callback callback) {
        final WeakReference<RemoveSecurityDeviceTask.Callback> callbackWeakReference = new WeakReference<>(callback);
        // RemoveSecurityDeviceTask is constructed directly and submitted as a Runnable, so the
        // device removal and the follow-up update run one after the other on the same executor
        // thread.
        Runnable runnable = new RemoveSecurityDeviceTask(device, securitySystem, new RemoveSecurityDeviceTask.Callback() {
            @Override
            public void onDeviceRemoved(Device device) {
                // Stores the securitySystem captured from this method's parameter, from which
                // RemoveSecurityDeviceTask has already removed the device. The listener is not
                // told at this point; it learns the outcome from onSecuritySystemUpdated or one of
                // the failure callbacks.
                synchronized (SecurityController.this) {
                    SecurityController.this.cache.store(securitySystem);
                }
            }

            @Override
            public void onDeviceRemoveFailed(final int error) {
                // A failed removal stops the chain before the update, so the listener receives
                // only this error and the cache keeps the system unchanged.
                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final RemoveSecurityDeviceTask.Callback activeCallback = callbackWeakReference.get();
                        if (activeCallback != null) activeCallback.onDeviceRemoveFailed(error);
                    }
                });
            }

            @Override
            public void onSecuritySystemUpdated(final SecuritySystem securitySystem) {
                // Caches the system reported by the update task, which runs after the entry stored
                // on removal above.
                synchronized (SecurityController.this) {
                    SecurityController.this.cache.store(securitySystem);
                }
                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final RemoveSecurityDeviceTask.Callback activeCallback = callbackWeakReference.get();
                        if (activeCallback != null) activeCallback.onSecuritySystemUpdated(securitySystem);
                    }
                });
            }

            @Override
            public void onSecuritySystemUpdateFailed(final int error) {
                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final RemoveSecurityDeviceTask.Callback activeCallback = callbackWeakReference.get();
                        if (activeCallback != null) activeCallback.onSecuritySystemUpdateFailed(error);
                    }
                });
            }

            @Override
            public void onSecuritySystemUpdateFailed(final int error, final SecuritySystem securitySystem) {
                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final RemoveSecurityDeviceTask.Callback activeCallback = callbackWeakReference.get();
                        if (activeCallback != null) activeCallback.onSecuritySystemUpdateFailed(error, securitySystem);
                    }
                });
            }
        });
        return this.executor.submit(runnable);
    }

    // RemoveSecuritySystemTask

    public synchronized Future removeSecuritySystem(final SecuritySystem securitySystem, final RemoveSecuritySystemTask.Callback callback) {
        final WeakReference<RemoveSecuritySystemTask.Callback> callbackWeakReference = new WeakReference<>(callback);
        Runnable runnable = RemoveSecuritySystemTask.runnable(securitySystem, new RemoveSecuritySystemTask.Callback() {
            @Override
            public void onSecuritySystemRemoved() {
                // Evicts the system by homeId and removes each rule the model still lists from the
                // cache, all while holding the controller's monitor, so the synchronized methods
                // of this controller never see the system evicted while its rules remain.
                synchronized (SecurityController.this) {
                    final Cache cache = SecurityController.this.cache;
                    final long homeId = securitySystem.homeId;
                    cache.securitySystems.remove(homeId);
                    for (final Rule rule : securitySystem.rules) {
                        cache.remove(homeId, rule);
                    }
                }
                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final RemoveSecuritySystemTask.Callback activeCallback = callbackWeakReference.get();
                        if (activeCallback != null) activeCallback.onSecuritySystemRemoved();
                    }
                });
            }

            @Override
            public void onSecuritySystemRemoveFailed(final int error) {
                // A failed removal leaves the cache as it was; parts already deleted by the task
                // are not reflected here.
                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final RemoveSecuritySystemTask.Callback activeCallback = callbackWeakReference.get();
                        if (activeCallback != null) activeCallback.onSecuritySystemRemoveFailed(error);
                    }
                });
            }
        });
        return this.executor.submit(runnable);
    }

    /**
     * Handler.post only queues the runnable, so this returns at once and the listener runs later
     * on the main thread, even when called from the main thread.
     */
    private void postOnUiThread(Runnable runnable) {
        this.mainThread.post(runnable);
    }

}
