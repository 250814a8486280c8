/*
 * Holds process-wide singletons: a scheduled executor with one thread named "controller", so its
 * tasks run one at a time, and the shared Cache.
 */
package com.veltanix.smarthome.commons.controllers;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public final class Injection {

    public static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "controller");
        }
    });

    public static final Cache CACHE = new Cache();
}
