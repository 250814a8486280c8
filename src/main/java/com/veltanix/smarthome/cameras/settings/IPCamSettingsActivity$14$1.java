package com.veltanix.smarthome.cameras.settings;

import android.app.ProgressDialog;
import android.os.Looper;

import com.veltanix.smarthome.commons.utils.Log;

final class IPCamSettingsActivity$14$1 implements Runnable {
    final IPCamSettingsActivity$14 outer;
    final ProgressDialog progress;

    IPCamSettingsActivity$14$1(IPCamSettingsActivity$14 outer, ProgressDialog progress) {
        this.outer = outer;
        this.progress = progress;
    }

    @Override
    public final void run() {
        Looper.prepare();
        Log.d("Starting task: waiting for camera update to complete", Log.Category.ASYNC_TASKS);
        // we need to wait a while the update to install
        for (int i = 0; i < 100; ++i) {
            try {
                Thread.sleep(1000L);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
            progress.incrementProgressBy(1);
        }
        outer.activity.runOnUiThread(new IPCamSettingsActivity$14$1$1(this));
    }
}
