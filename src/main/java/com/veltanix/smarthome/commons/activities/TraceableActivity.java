/*
 * Logs every callback first and keeps the tracker calls in a fixed order around the platform's
 * work. Creation and start are reported after super has run, stop and destruction before it. The
 * tracker thus hears of an activity only once that platform step is done, and hears it leave
 * before the platform tears it down.
 */
package com.veltanix.smarthome.commons.activities;

import android.content.res.Configuration;
import android.os.Bundle;

import com.veltanix.smarthome.commons.utils.ActiveActivitiesTracker;
import com.veltanix.smarthome.commons.utils.FileLogger;
import com.veltanix.smarthome.commons.utils.Log;

/**
 * Base activity that logs every lifecycle callback under LIFECYCLE_ACTIVITIES before passing it on,
 * and reports creation, start, stop and destruction to ActiveActivitiesTracker, so the application
 * hears when its first activity starts and its last one stops or goes away.
 */
public abstract class TraceableActivity extends ThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bundle is null on a fresh start and non-null when the activity is recreated.
        Log.d("onCreate " + this + ": " + savedInstanceState, Log.Category.LIFECYCLE_ACTIVITIES);
        super.onCreate(savedInstanceState);
        ActiveActivitiesTracker.activityCreated();
    }

    @Override
    protected void onDestroy() {
        Log.d("onDestroy " + this, Log.Category.LIFECYCLE_ACTIVITIES);
        ActiveActivitiesTracker.activityDestroyed();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        Log.d("onStart " + this, Log.Category.LIFECYCLE_ACTIVITIES);
        super.onStart();
        ActiveActivitiesTracker.activityStarted(this);
    }

    @Override
    protected void onStop() {
        Log.d("onStop " + this, Log.Category.LIFECYCLE_ACTIVITIES);
        ActiveActivitiesTracker.activityStopped(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        Log.d("onResume " + this, Log.Category.LIFECYCLE_ACTIVITIES);
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("onPause " + this, Log.Category.LIFECYCLE_ACTIVITIES);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("onSaveInstanceState " + this + ": " + outState, Log.Category.LIFECYCLE_ACTIVITIES);
        super.onSaveInstanceState(outState);
        // Called after super has written the state into outState.
        FileLogger.logBundleDataSize();
    }

    @Override
    public void onLowMemory() {
        // Only logged; nothing is freed here.
        Log.d("onLowMemory " + this, Log.Category.LIFECYCLE_ACTIVITIES);
        super.onLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("onConfigurationChanged " + this, Log.Category.LIFECYCLE_ACTIVITIES);
        super.onConfigurationChanged(newConfig);
    }
}
