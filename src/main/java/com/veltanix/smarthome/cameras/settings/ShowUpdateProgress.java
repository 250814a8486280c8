/*
 * Shows a progress dialog while the camera installs new firmware, then closes the settings screen.
 * run builds and shows the dialog on the UI thread. WaitForUpdate fills it on its own thread over
 * about 100 seconds and posts Finish, which dismisses the dialog and finishes the activity.
 */
package com.veltanix.smarthome.cameras.settings;

import android.app.ProgressDialog;
import android.os.Looper;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Log;

final class ShowUpdateProgress
  implements Runnable
{
  final IPCamSettingsActivity activity;

  ShowUpdateProgress(IPCamSettingsActivity activity) {
    this.activity = activity;
  }
  
  public final void run()
  {
	  final ProgressDialog progressDialog = Dialogs.createProgressDialog(activity);
	  progressDialog.setMessage(activity.getResources().getString(R.string.camera_update_firmware));
	  progressDialog.setIndeterminate(false);
	  // A null format hides the count next to the bar, leaving only the percentage.
	  progressDialog.setProgressNumberFormat(null);
	  progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	  progressDialog.setCancelable(false);
	  // The wait below adds one step per second, so the bar is full when the wait ends.
	  progressDialog.setMax(100);
	  progressDialog.show();
	  new Thread(new WaitForUpdate(this, progressDialog)).start();
  }

    static final class WaitForUpdate implements Runnable {
        final ShowUpdateProgress outer;
        final ProgressDialog progress;

        WaitForUpdate(ShowUpdateProgress outer, ProgressDialog progress) {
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
            // Dismissing and finishing are done back on the UI thread.
            outer.activity.runOnUiThread(new Finish(this));
        }

        static final class Finish implements Runnable {
            final WaitForUpdate outer;

            Finish(WaitForUpdate outer) {
                this.outer = outer;
            }

            @Override
            public final void run() {
                outer.progress.dismiss();
                outer.outer.activity.finish();
            }
        }
    }
}
