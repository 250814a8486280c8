/*
 * Counts visible and live activities in static counters and tells the one listener when the app as
 * a whole comes to the foreground, leaves it, or loses its last activity. Callbacks fire only on
 * the edges to and from zero, so each started call must be paired with a stopped call, and each
 * created call with a destroyed call.
 */
package com.veltanix.smarthome.commons.utils;

import android.content.Context;

public final class ActiveActivitiesTracker {

    private static int started = 0;
    private static int created = 0;

    public static Listener listener;

    public static void activityStarted(Context context) {
        if (started == 0 && listener != null) {
            Log.i("Application started");
            context.getApplicationContext();
            listener.onApplicationStart();
        }
        // The counter moves even while no listener is set, so a listener registered later hears
        // only the next edge.
        started += 1;
    }

    public static void activityStopped(Context context) {
        // Example: A starts (0 to 1, start fired), B starts (1 to 2), A stops (2 to 1, nothing), B
        // stops (1 to 0, stop fired).
        started -= 1;
        if (started == 0 && listener != null) {
            context.getApplicationContext();
            listener.onApplicationStop();
            Log.i("Application stopped");
        }
    }

    public static void activityCreated() {
        if (created == 0 && listener != null) {
            Log.i("Application created");
        }
        created += 1;
    }

    public static void activityDestroyed() {
        created -= 1;
        if (created == 0 && listener != null) {
            listener.onApplicationDestroyed();
            Log.i("Application destroyed");
        }
    }

    public interface Listener {
        void onApplicationStart();
        void onApplicationStop();
        void onApplicationDestroyed();
    }
}
