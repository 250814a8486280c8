/*
 * Eagerly created singleton Log.Strategy that writes each message to the Android system log at the
 * priority's level, prefixed with the calling thread's name from Log.getThreadName.
 */
package com.veltanix.smarthome.commons.utils;

import java.util.Locale;

public final class AndroidLogger implements Log.Strategy {

    private static AndroidLogger instance = new AndroidLogger();

    public static AndroidLogger getInstance() {
        return instance;
    }

    private AndroidLogger() {}

    @Override
    public final void log(Log.Priority priority, String tag, String msg) {
        msg = String.format(Locale.US, "%s %s", Log.getThreadName(), msg);
        android.util.Log.println(priority.level, tag, msg);
    }
}
