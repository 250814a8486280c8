/*
 * Runs on the UI thread after a check finds newer firmware. It sets updateState to 3, shows the
 * current version with an update-available summary and enables the update setting.
 */
package com.veltanix.smarthome.cameras.settings;

import com.calex.smarthome.R;

final class ShowUpdateAvailable
  implements Runnable
{
  final IPCamSettingsActivity activity;

  ShowUpdateAvailable(IPCamSettingsActivity activity) {
    this.activity = activity;
  }
  
  public final void run()
  {
    activity.updateState = 3;
    activity.firmwareSetting.setSummary(activity.mFWVersion);
    activity.firmwareSetting.post(activity.firmwareSetting);
    activity.firmwareInfoSetting.setSummary(R.string.update_available);
    activity.firmwareInfoSetting.post(activity.firmwareInfoSetting);
    activity.updateFirmwareSetting.setEnabled(true);
    activity.updateFirmwareSetting.post(activity.updateFirmwareSetting);
  }
}
