package com.veltanix.smarthome.cameras.settings;

import com.calex.smarthome.R;

final class IPCamSettingsActivity$12$1
  implements Runnable
{
  final IPCamSettingsActivity$12 outer;

  IPCamSettingsActivity$12$1(IPCamSettingsActivity$12 outer) {
    this.outer = outer;
  }
  
  public final void run()
  {
	  outer.activity.updateState = 3;
	  outer.activity.firmwareSetting.setSummary(outer.activity.mFWVersion);
	  outer.activity.firmwareSetting.post(outer.activity.firmwareSetting);
	  outer.activity.firmwareInfoSetting.setSummary(R.string.update_available);
	  outer.activity.firmwareInfoSetting.post(outer.activity.firmwareInfoSetting);
	  outer.activity.updateFirmwareSetting.setEnabled(true);
	  outer.activity.updateFirmwareSetting.post(outer.activity.updateFirmwareSetting);
  }
}
