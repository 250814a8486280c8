package com.veltanix.smarthome.cameras.settings;

import android.app.ProgressDialog;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.Dialogs;

final class IPCamSettingsActivity$14
  implements Runnable
{
  final IPCamSettingsActivity activity;

  IPCamSettingsActivity$14(IPCamSettingsActivity activity) {
    this.activity = activity;
  }
  
  public final void run()
  {
	  final ProgressDialog progressDialog = Dialogs.createProgressDialog(activity);
	  progressDialog.setMessage(activity.getResources().getString(R.string.camera_update_firmware));
	  progressDialog.setIndeterminate(false);
	  progressDialog.setProgressNumberFormat(null);
	  progressDialog.setProgressStyle(1);
	  progressDialog.setCancelable(false);
	  progressDialog.setMax(100);
	  progressDialog.show();
	  Thread thread = new Thread(new IPCamSettingsActivity$14$1(this, progressDialog));
	  thread.start();
  }
}
