package com.veltanix.smarthome.cameras.settings;

import com.calex.smarthome.R;

final class IPCamSettingsActivity$12$2
  implements Runnable
{
  final IPCamSettingsActivity$12 outer;

  IPCamSettingsActivity$12$2(IPCamSettingsActivity$12 outer) {
    this.outer = outer;
  }
  
  public final void run()
  {
	  outer.activity.updateState = 0;
	  outer.activity.firmwareSetting.setSummary(outer.activity.mFWVersion);
	  outer.activity.firmwareSetting.post(outer.activity.firmwareSetting);
	  outer.activity.firmwareInfoSetting.setSummary(R.string.up_to_date);
	  outer.activity.firmwareInfoSetting.post(outer.activity.firmwareInfoSetting);
  }
}
