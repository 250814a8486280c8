/*
 * Log strategy that prints each message as one line on standard output, through a single eagerly
 * created shared instance.
 */
package com.veltanix.smarthome.commons.utils;

import java.util.Locale;

/**
 * Write logs to System.out.
 */
public final class JavaLogger implements Log.Strategy {

    private static JavaLogger instance = new JavaLogger();

    public static JavaLogger getInstance() {
        return instance;
    }

    private JavaLogger() {
        super();
    }

    /**
     * Uses the same line layout as FileLogger, except that the package name is left out.
     */
    @Override
    public void log(Log.Priority priority, String tag, final String message) {
        //noinspection UseOfSystemOutOrSystemErr
        System.out.printf(Locale.US, "%s %s %s/%s: %s %s\n",
                Log.getTimestamp(), Log.getProcessAndThreadIds(),
                priority, tag, Log.getThreadName(), message);
    }
}
