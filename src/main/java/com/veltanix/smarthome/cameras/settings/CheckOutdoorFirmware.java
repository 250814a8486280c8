/*
 * Asks a given OTA address for the outdoor camera's firmware version and shows the result on the
 * settings screen. run fetches and parses the JSON answer off the UI thread and sets the
 * activity's outdoorFirmwareUrl. It then posts UpdateAvailable or UpToDate, which make the same
 * screen changes as ShowUpdateAvailable and ShowUpToDate.
 */
package com.veltanix.smarthome.cameras.settings;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.HttpResponse;
import com.veltanix.smarthome.commons.utils.Log;
import org.json.JSONObject;

public final class CheckOutdoorFirmware
  implements Runnable
{
  final IPCamSettingsActivity activity;
  final String otaUrl;

  public CheckOutdoorFirmware(IPCamSettingsActivity activity, String otaUrl) {
    this.activity = activity;
    this.otaUrl = otaUrl;
  }
  
  public final void run()
  {
    Log.d("starting task: check for outdoor camera firmware update", Log.Category.ASYNC_TASKS);
    try
    {
      HttpResponse response = HttpFactory.getOutdoorCameraFirmware(otaUrl).execute();
      // A failed response changes nothing on screen.
      if (response.isOk())
      {
        // The default version applies when the answer has no non-empty version. The preset url
        // below survives only when the body fails to parse, since both url branches replace it.
        String firmwareVersion = "63.1.1.148";
        // The setting smarthome.cloud points the firmware server at another host (this machine in tests).
        activity.outdoorFirmwareUrl = System.getProperty("smarthome.cloud", "http://firmware.example") + "/ipcam/firmware/outdoor/63.1.1.152/6311.VENDOR.UNDEFINED.OV9732.FV0152.1708290915.ota.aps";
        String body = response.body;
        Log.i("firmware version request return " + body);
        JSONObject json = new JSONObject(body);
        if ((json.has("version")) && (json.getString("version") != null) && (json.getString("version").length() > 0)) {
          firmwareVersion = "63.1.1." + json.getString("version").substring(1);
        }
        if (json.has("url")) {
          activity.outdoorFirmwareUrl = json.getString("url");
        } else {
          // Without a url in the answer, the activity gets an empty string.
          activity.outdoorFirmwareUrl = "";
        }
        Log.i("fw_version=" + firmwareVersion + ",url=" + activity.outdoorFirmwareUrl);
        Log.i("current firmware version = " + activity.mFWVersion);
        // A positive comparison offers the update; anything else reports up to date.
        if (IPCamSettingsActivity.compareFwVersion(firmwareVersion, activity.mFWVersion) > 0) {
          activity.runOnUiThread(new UpdateAvailable(this));
          return;
        }
        activity.runOnUiThread(new UpToDate(this));
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

    static final class UpdateAvailable
      implements Runnable
    {
      final CheckOutdoorFirmware outer;

      UpdateAvailable(CheckOutdoorFirmware outer) {
        this.outer = outer;
      }

      public final void run()
      {
    	  // Sets updateState to 3, the same value ShowUpdateAvailable uses.
    	  outer.activity.updateState = 3;
    	  outer.activity.firmwareSetting.setSummary(outer.activity.mFWVersion);
    	  outer.activity.firmwareSetting.post(outer.activity.firmwareSetting);
    	  outer.activity.firmwareInfoSetting.setSummary(R.string.update_available);
    	  outer.activity.firmwareInfoSetting.post(outer.activity.firmwareInfoSetting);
    	  // Only this path enables the update setting; UpToDate leaves its enabled state as it
    	  // was.
    	  outer.activity.updateFirmwareSetting.setEnabled(true);
    	  outer.activity.updateFirmwareSetting.post(outer.activity.updateFirmwareSetting);
      }
    }

    static final class UpToDate
      implements Runnable
    {
      final CheckOutdoorFirmware outer;

      UpToDate(CheckOutdoorFirmware outer) {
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
}
