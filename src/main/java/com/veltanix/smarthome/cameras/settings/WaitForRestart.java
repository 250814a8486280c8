/*
 * Waits for the camera to reboot while filling a progress dialog handed in by the caller, then
 * closes the settings screen. It runs on its own thread, and Finish dismisses the dialog and
 * finishes the activity on the UI thread.
 */
package com.veltanix.smarthome.cameras.settings;

import android.app.ProgressDialog;
import android.os.Looper;

import com.veltanix.smarthome.commons.utils.Log;

public final class WaitForRestart
  implements Runnable
{
  final IPCamSettingsActivity activity;
  final ProgressDialog progress;

  public WaitForRestart(IPCamSettingsActivity activity, ProgressDialog progress) {
    this.activity = activity;
    this.progress = progress;
  }
  
  public final void run()
  {
    Looper.prepare();
    Log.d("Starting task: waiting for ipcam reboot to complete", Log.Category.ASYNC_TASKS);
    // 100 steps of 600 ms, about 60 seconds; each step adds 1, so a dialog with a max of 100 ends
    // full.
    for (int i = 0; i < 100; i++)
    {
      try
      {
        Thread.sleep(600L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      progress.incrementProgressBy(1);
    }
    activity.runOnUiThread(new Finish(this));
  }

    static final class Finish implements Runnable {
        final WaitForRestart outer;

        Finish(WaitForRestart outer) {
            this.outer = outer;
        }

        @Override
        public final void run() {
            outer.progress.dismiss();
            outer.activity.finish();
        }
    }
}
