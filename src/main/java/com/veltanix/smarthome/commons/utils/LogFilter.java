package com.veltanix.smarthome.commons.utils;

import java.util.Arrays;
import java.util.EnumSet;

/** The default filter for logging.
 * Use the Log filter methods to change the default filters, e.g. to enable only warnings + ics2000 communication.
 *
 * */
public final class LogFilter implements Log.Filter {

    private static LogFilter instance = new LogFilter();
    /**
     * This single static set is the state behind every LogFilter use. Categories left out, such as
     * SERVICES or IPC2000_AUDIO, start disabled.
     */
    public static final EnumSet<Log.Category> FILTERS = EnumSet.of(Log.Category.ALWAYS_LOG, Log.Category.DEFAULT,
        Log.Category.LIFECYCLE_ACTIVITIES, Log.Category.LIFECYCLE_FRAGMENTS, Log.Category.BROADCASTS,
        Log.Category.THREADS, Log.Category.ASYNC_TASKS, Log.Category.ICS2000_NETWORK_INFO,
        Log.Category.ICS2000_INCOMING_COMMUNICATION, Log.Category.ICS2000_OUTGOING_COMMUNICATION,
        Log.Category.ICS2000_OUTGOING_ANNOUNCEMENTS, Log.Category.IPC2000_INCOMING_COMMUNICATION,
        Log.Category.IPC2000_OUTGOING_COMMUNICATION, Log.Category.IPC2000_VIDEO, Log.Category.RULES,
        Log.Category.SECURITY);

    public static LogFilter getInstance() {
        return instance;
    }

    private LogFilter() {
        // nothing to do
    }

    /** Returns false if any of the categories in the array is not in the filter list. */
    @Override
    public final boolean filter(Log.Category... categories) {
        // Every given category must be enabled. For example, (DEFAULT, SERVICES) fails by default,
        // while an empty array always passes.
        return FILTERS.containsAll(Arrays.asList(categories));
    }

    @Override
    public final void setEnabled(Log.Category category, boolean enabled) {
        // Changes go into the static set, so they are visible to every holder of the instance.
        if (enabled) {
            FILTERS.add(category);
        } else {
            FILTERS.remove(category);
        }
    }

    @Override
    public final String toString() {
        return FILTERS.toString();
    }
}
