package com.veltanix.smarthome.commons.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Instance is created eagerly when the class loads.
 */
public final class MainThreadExecutor implements Executor {

    private static MainThreadExecutor instance = new MainThreadExecutor();

    public static MainThreadExecutor getInstance() {
        return instance;
    }

    private MainThreadExecutor() {
        // nothing to do in constructor, this is a singleton and should never be instantiated
    }

    @Override
    public final void execute(Runnable runnable) {
        // Each call makes a new main-looper Handler. The runnable is always queued, never run
        // inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
