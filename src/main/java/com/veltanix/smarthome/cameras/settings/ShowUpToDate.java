/*
 * Runs on the UI thread after a check finds no newer firmware. It resets updateState to 0 and
 * shows the current version with an up-to-date summary, leaving the update setting untouched.
 */
package com.veltanix.smarthome.cameras.settings;

import com.calex.smarthome.R;

final class ShowUpToDate
  implements Runnable
{
  final IPCamSettingsActivity activity;

  ShowUpToDate(IPCamSettingsActivity activity) {
    this.activity = activity;
  }
  
  public final void run()
  {
    activity.updateState = 0;
    activity.firmwareSetting.setSummary(activity.mFWVersion);
    activity.firmwareSetting.post(activity.firmwareSetting);
    activity.firmwareInfoSetting.setSummary(R.string.up_to_date);
    activity.firmwareInfoSetting.post(activity.firmwareInfoSetting);
  }
}
