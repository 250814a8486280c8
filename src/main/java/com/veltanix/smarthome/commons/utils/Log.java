package com.veltanix.smarthome.commons.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import com.veltanix.smarthome.ApplicationContext;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Helper class for logging data. Logging can be filtered through the category of the logging item and a filter.
 *
 * Use {@link #setLogFilter(Filter)} to use a custom filter. Never use a filter that surpresses errors. Be VERY carful
 * using warnings. Be sure to thoroughly test all code with the custom filter is case log messages are suppressed.
 *
 * */
public final class Log {

    /**
     * The default filter is the shared LogFilter instance, so categories changed through it apply
     * to every caller until setLogFilter replaces it.
     */
    private static Filter filter = LogFilter.getInstance();
    private static Strategy logger = JavaLogger.getInstance();

    /** Overrides the current log strategy. */
    public static void setLogStrategy(Strategy strategy) {
        Log.logger = strategy;
    }

    /** Get the currently used log filter. */
    public static Filter getFilter() {
        return filter;
    }

    /** Set the log filter. Disable any categories you don't need.
     * Never use a filter that surpresses errors. Be VERY carful using warnings.
     * Be sure to thoroughly test all code with the custom filter is case log messages are suppressed. */
    public static void setLogFilter(Filter filter) {
        Log.filter = filter;
    }

    /**
     * Debug messages without a source are logged under "_" in the DEFAULT category.
     */
    public static void d(String msg) {
        d("_", msg, Category.DEFAULT);
    }

    public static void d(String source, String msg) {
        d(source, msg, Category.DEFAULT);
    }

    /**
     * The message is logged only if the current filter accepts the given categories. With
     * LogFilter every category must be enabled, and an empty list always passes.
     */
    public static void d(String msg, Category... categories) {
        d("_", msg, categories);
    }

    /**
     * Every public debug overload ends up here, so the filter check happens in one place.
     */
    private static void d(String source, String msg, Category... categories) {
        if (filter(categories)) {
            logger.log(Priority.DEBUG, source, msg);
        }
    }

    /**
     * Errors go through the same filter under DEFAULT, so a filter that disables DEFAULT also
     * silences errors and warnings.
     */
    public static void e(String msg) {
        e("_", msg, Category.DEFAULT);
    }

    public static void e(String source, String msg) {
        e(source, msg, Category.DEFAULT);
    }

    private static void e(String source, String msg, Category... categories) {
        if (filter(categories)) {
            logger.log(Priority.ERROR, source, msg);
        }
    }

    /**
     * Warnings use the fixed source "_" and are dropped when DEFAULT is disabled.
     */
    public static void w(String msg){
        if (filter(Category.DEFAULT)) {
            logger.log(Priority.WARN, "_", msg);
        }
    }

    public static void i(String msg) {
        i("_", msg, Category.DEFAULT);
    }

    public static void i(String msg, Category... categories) {
        i("_", msg, categories);
    }

    public static void i(String source, String msg) {
        i(source, msg, Category.DEFAULT);
    }

    private static void i(String source, String msg, Category... categories) {
        if (filter(categories)) {
            logger.log(Priority.INFO, source, msg);
        }
    }

    // ===========================================================
    private static boolean filter(Category... categories) {
        // A true result means the message is logged; the categories are passed on unchanged to
        // whatever filter is set at call time.
        return filter.filter(categories);
    }

    /**
     * level mirrors the android.util.Log constants. toString prints only the first letter (DEBUG
     * gives "D"), and the first letters of all six values are different.
     */
    public enum Priority {
        VERBOSE(android.util.Log.VERBOSE), DEBUG(android.util.Log.DEBUG), INFO(android.util.Log.INFO),
        WARN(android.util.Log.WARN), ERROR(android.util.Log.ERROR), ASSERT(android.util.Log.ASSERT);

        int level;

        Priority(int level) {
            this.level = level;
        }

        @Override
        public final String toString() {
            return name().substring(0, 1);
        }
    }

    /**
     * An ID is a group in the upper bits plus an index in the low 4 bits, allowing up to 16
     * entries per group. For example, ICS2000_OUTGOING_COMMUNICATION is 4 << 4 | 4 = 68.
     * PersistentFilter builds its stored keys from these IDs, so IDs must stay unique and
     * unchanged or saved settings are lost or shared.
     */
    public enum Category {
        ALWAYS_LOG(0), // always logged
        DEFAULT(1), // default category; includes errors, warnings and anything that is not explicitly categorized

        EVENT_BUS_NO_SUBSCRIBER_MESSAGES(1 << 4), // EventBus messages that have no subscribers
        EVENT_BUS_NO_SUBSCRIBER_EVENTS(1 << 4 | 1), // EventBus events that have no subscribers

        LIFECYCLE_ACTIVITIES(2 << 4), // lifecycle handling of activities
        LIFECYCLE_FRAGMENTS(2 << 4 | 1), // lifecycle handling of fragments
        SERVICES(2 << 4 | 2), // services, e.g. start/stop
        BROADCASTS(2 << 4 | 3), // everything to and from broadcast, e.g. register/send/receive
        BROADCAST_RECEIVERS(2 << 4 | 4), // broadcast receivers, e.g. process broadcasts

        THREADS(3 << 4), // threads, e.g. process start/stop
        ASYNC_TASKS(3 << 4 | 1), // async tasks, e.g. start/abort/finish

        ICS1000_INCOMING_COMMUNICATION(4 << 4), // communication with the ICS-1000 gateway (incoming)
        ICS1000_OUTGOING_COMMUNICATION(4 << 4 | 1), // communication with the ICS-1000 gateway (outgoing)

        ICS2000_NETWORK_INFO(4 << 4 | 2), // ICS-2000 network info, e.g. ip/socket
        ICS2000_INCOMING_COMMUNICATION(4 << 4 | 3), // communication with the ICS-2000 gateway (incoming)
        ICS2000_OUTGOING_COMMUNICATION(4 << 4 | 4), // communication with the ICS-2000 gateway (outgoing)
        ICS2000_OUTGOING_ANNOUNCEMENTS(4 << 4 | 5), // Notifications of the ICS-2000 broadcast

        IPC2000_INCOMING_COMMUNICATION(5 << 4), // communication with the IPC-2000 camera (incoming)
        IPC2000_OUTGOING_COMMUNICATION(5 << 4 | 1), // communication with the IPC-2000 camera (outgoing)
        IPC2000_VIDEO(5 << 4 | 2), // Start, Stop and similar information about the video stream from the camera
        IPC2000_VIDEO_DETAILS(5 << 4 | 3), // incoming video packets
        IPC2000_AUDIO(5 << 4 | 4), // audio from microphone of the IPC-2000 camera
        IPC2000_SPEAKER(5 << 4 | 5), // audio to the speaker of the IPC-2000 camera

        BUNDLE_DATA_SIZE(6 << 4), // bundle data size logging

        RULES(7 << 4), // Rules, e.g. evaluation

        SECURITY(8 << 4); // Security

        public final int ID; // Don't use as OBJECT ID!

        Category(int id) {
            ID = id;
        }

        @Override
        public final String toString() {
            // The constant name is lower-cased with spaces instead of underscores, then passed to
            // capitalizeFirstLetter.
            return Strings.capitalizeFirstLetter(name().replace("_", " ").toLowerCase());
        }
    }

    public interface Filter {

        /**
         * Returns true when a message in these categories should be logged.
         */
        boolean filter(Category... categories);

        void setEnabled(Category category, boolean enabled);
    }

    public interface Strategy {

        void log(Priority priority, String source, String msg);
    }

    // Debugging methods
    @SuppressWarnings("unused")
    public static String getThreadName() {
        // The result is always 19 characters wide. A bracketed name of 19 or more characters keeps
        // its first 18 characters plus "]"; shorter names are padded.
        String name = String.format(Locale.US, "[%s]", Thread.currentThread().getName());
        if (name.length() >= 19) {
            return name.substring(0, 18) + "]";
        } else {
            return Strings.padRight(name, 19);
        }
    }

    @SuppressWarnings("unused")
    public static String getTimestamp() {
        // A new formatter is made on every call because SimpleDateFormat cannot be shared between
        // threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        return formatter.format(System.currentTimeMillis());
    }

    public static String getProcessAndThreadIds() {
        // Both ids are zero-padded to five digits, so pid 1234 and tid 56 give "01234-00056".
        // Longer ids are not cut.
        return String.format(Locale.US, "%05d-%05d", android.os.Process.myPid(), android.os.Process.myTid());
    }

    public static void debugMemory() {
        // The empty category list passes LogFilter, and each Log.d below is still filtered under
        // DEFAULT.
        if (filter()) {
            ActivityManager actManager = (ActivityManager)ApplicationContext.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);

            // MemoryInfo.totalMem needs API 16, so older devices log nothing here.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                actManager.getMemoryInfo(memInfo);

                Log.d("System Memory (avail/total: " + memInfo.availMem + "/" + memInfo.totalMem +
                    ", threshold: " + memInfo.threshold + ", lowMemory: " + memInfo.lowMemory + ")");

                int[] pids = {android.os.Process.myPid()};
                // The request holds only this process's pid, so index 0 is always this process.
                Debug.MemoryInfo[] memInfoProc = actManager.getProcessMemoryInfo(pids);
                Log.d("Process Memory (pss/private dirty/shared dirty)");
                Log.d("Dalvik " + memInfoProc[0].dalvikPss + "/" + memInfoProc[0].dalvikPrivateDirty +
                    "/" + memInfoProc[0].dalvikSharedDirty);
                Log.d("Native " + memInfoProc[0].nativePss + "/" + memInfoProc[0].nativePrivateDirty +
                    "/" + memInfoProc[0].nativeSharedDirty);
                Log.d("Others " + memInfoProc[0].otherPss + "/" + memInfoProc[0].otherPrivateDirty +
                    "/" + memInfoProc[0].otherSharedDirty);

                long totalMem = Runtime.getRuntime().totalMemory();
                long maxMem = Runtime.getRuntime().maxMemory();
                // freeMemory counts only free space inside the heap allocated so far, not space up
                // to maxMemory.
                long freeMem = Runtime.getRuntime().freeMemory();
                long nativeHeap = Debug.getNativeHeapAllocatedSize();

                Log.d("JVM heap (avail/total: " + freeMem + "/" + totalMem + ", max: " + maxMem +
                    ", native: " + nativeHeap + ")");
            }
        }
    }
}
