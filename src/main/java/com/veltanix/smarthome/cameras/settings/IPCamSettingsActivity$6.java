package com.veltanix.smarthome.cameras.settings;

import android.app.ProgressDialog;
import android.os.Looper;

import com.veltanix.smarthome.commons.utils.Log;

public final class IPCamSettingsActivity$6
  implements Runnable
{
  final IPCamSettingsActivity activity;
  final ProgressDialog progress;

  public IPCamSettingsActivity$6(IPCamSettingsActivity activity, ProgressDialog progress) {
    this.activity = activity;
    this.progress = progress;
  }
  
  public final void run()
  {
    Looper.prepare();
    Log.d("Starting task: waiting for ipcam reboot to complete", Log.Category.ASYNC_TASKS);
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
    activity.runOnUiThread(new IPCamSettingsActivity$6$1(this));
  }
}
