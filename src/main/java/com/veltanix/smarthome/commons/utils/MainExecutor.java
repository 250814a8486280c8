package com.veltanix.smarthome.commons.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Simple executor that runs on the main thread of the application.
 */
public class MainExecutor implements Executor {

    private static volatile MainExecutor instance;

    /** Lazily creates the single instance using double checked locking. */
    public static MainExecutor getInstance() {
        // The first call creates the instance, and later calls return that same one.
        if (instance == null) {
            synchronized (MainExecutor.class) {
                if (instance == null) {
                    instance = new MainExecutor();
                }
            }
        }
        return instance;
    }

    private Handler handler;

    /** Constructor. */
    private MainExecutor() {
        // The handler is bound to the main looper, so the instance can be created from any thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void execute(Runnable runnable) {
        // The runnable is always queued, never run inline, even when called on the main thread.
        handler.post(runnable);
    }

}
