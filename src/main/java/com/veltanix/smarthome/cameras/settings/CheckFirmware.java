/*
 * Checks on a background thread whether newer camera firmware exists and updates the settings
 * screen. IPCAM-2000 and IPCAM-2000v2 are handed back to the activity's own checks. IPCAM-3000,
 * Cube and IRUS ask the firmware server, giving the account's login, the model, the current
 * version and the camera UID. They store the returned url on the activity and compare versions,
 * showing the outcome through ShowUpdateAvailable or ShowUpToDate on the UI thread.
 */
package com.veltanix.smarthome.cameras.settings;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.HttpResponse;
import com.veltanix.smarthome.commons.utils.Log;

import org.json.JSONObject;

public final class CheckFirmware
  implements Runnable
{
  final IPCamSettingsActivity activity;
  final String model;

  public CheckFirmware(IPCamSettingsActivity activity, String model) {
    this.activity = activity;
    this.model = model;
  }
  
  public final void run()
  {
    if (model.equals("IPCAM-2000")) {
      activity.checkFirmwareUpdate(model);
      return;
    }
    if (model.equals("IPCAM-2000v2")) {
      activity.checkFirmwareUpdateWithConfig(model);
      return;
    }
    // Any other model ends here, without a check or a screen change.
    if ((model.equals("IPCAM-3000")) || (model.equals("Cube")) || (model.equals("IRUS"))) {
      Log.d("starting task: check for outdoor camera firmware update", Log.Category.ASYNC_TASKS);
      ApplicationContext applicationContext = (ApplicationContext) activity.getApplicationContext();
      Account account = null;
      // The account comes from whichever context the application is currently in.
      if (applicationContext.state == ApplicationContext.State.IPCam) {
        account = applicationContext.smarthome.account;
      } else if (applicationContext.state == ApplicationContext.State.ICS2000) {
        account = applicationContext.getSmartHomeContext().account;
      }
      try
      {
        HttpResponse response = HttpFactory.checkCameraFirmwareVersion(account.email, account.password, model,
            activity.mFWVersion, activity.client.camera.m_UID).execute();
        // A failed response changes nothing on screen.
        if (response.isOk())
        {
          // A missing or empty version stays "0" for the comparison.
          String firmwareVersion = "0";
          // Cleared first, so a url from an earlier check does not remain.
          activity.outdoorFirmwareUrl = "";
          String body = response.body;
          Log.i("firmware version request return " + body);
          JSONObject json = new JSONObject(body);
          if ((json.has("version")) && (json.getString("version") != null) && (json.getString("version").length() > 0)) {
            firmwareVersion = json.getString("version");
          }
          if (json.has("url")) {
            activity.outdoorFirmwareUrl = json.getString("url");
          } else {
            activity.outdoorFirmwareUrl = "";
          }
          Log.i("fw_version=" + firmwareVersion + ",url=" + activity.outdoorFirmwareUrl);
          Log.i("current firmware version = " + activity.mFWVersion);
          if (IPCamSettingsActivity.compareFwVersion(firmwareVersion, activity.mFWVersion) > 0) {
            activity.runOnUiThread(new ShowUpdateAvailable(activity));
            return;
          }
          activity.runOnUiThread(new ShowUpToDate(activity));
        }
      }
      catch (Exception e) {
        // Network and JSON errors are only printed, and the screen stays as it was.
        e.printStackTrace();
      }
    }
  }
}
