/*
 * Timer task that sends message 1509 with the single byte 1 to the camera on the default channel
 * each time it runs, but only while the settings screen has a client.
 */
package com.veltanix.smarthome.cameras.settings;

import com.veltanix.smarthome.cameras.IOTC_Client;
import com.veltanix.smarthome.commons.utils.Log;
import com.tutk.IOTC.AVAPIs;

import java.util.TimerTask;

public final class OtaOkCheck
  extends TimerTask
{
  final IPCamSettingsActivity activity;

  public OtaOkCheck(IPCamSettingsActivity activity) {
    this.activity = activity;
  }
  
  public final void run()
  {
    Log.i("camera update", "IOTYPE_USER_IPCAM_OTA_OK_CHECK_REQ");
    if (activity.client != null)
    {
      byte[] data = {1};
      Log.d(String.format("AV send io control (channel: %s, message type: %s)", IOTC_Client.defaultChannel, 1509), Log.Category.IPC2000_OUTGOING_COMMUNICATION);
      AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 1509, data, data.length);
    }
  }
}
