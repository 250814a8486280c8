/*
 * Shows a transparent-themed offline screen that closes itself once after a fixed delay. A
 * java.util.Timer runs a single task 4000 milliseconds after onCreate, and that task calls finish
 * on the timer's own thread.
 */
package com.veltanix.smarthome.ics1000.activities;

import android.os.Bundle;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.ThemeType;
import com.veltanix.smarthome.commons.activities.TraceableActivity;

import java.util.Timer;
import java.util.TimerTask;

public class OfflineActivity extends TraceableActivity {
    @Override
    public final ThemeType getThemeType() {
        return ThemeType.TRANSPARENT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_activity);

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                finish();
            }
        }, 4000);
    }
}
