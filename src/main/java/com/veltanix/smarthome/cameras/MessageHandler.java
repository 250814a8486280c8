/*
 * Runs a background loop that receives control messages from a connected camera over the AV
 * channel, decodes each one by its message type and pushes the result into whichever screen is
 * attached: the settings screen, the Wi-Fi setup screen, the event list or the playback screen.
 * Decoding happens on this thread, and each UI change is posted with runOnUiThread, so the values
 * it needs are first put into final locals. Error codes from the receive call end the loop; a
 * remote timeout or a closed session also sets restartNeeded. After the loop the handler then
 * either reports a timeout, or shuts the camera down on the render activity's executor and runs a
 * LAN search once a shared volatile flag shows the shutdown has finished. Event and recording-file
 * lists build up across several paged messages and are merged when the last event page arrives.
 */
package com.veltanix.smarthome.cameras;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.cameras.playback.EventListActivity;
import com.veltanix.smarthome.cameras.playback.PlaybackActivity;
import com.veltanix.smarthome.cameras.settings.CheckFirmware;
import com.veltanix.smarthome.cameras.settings.CheckOutdoorFirmware;
import com.veltanix.smarthome.cameras.settings.ContinuousRecordTime;
import com.veltanix.smarthome.cameras.settings.DetectionSensitivity;
import com.veltanix.smarthome.cameras.settings.EnvironmentMode;
import com.veltanix.smarthome.cameras.settings.FtpSettings;
import com.veltanix.smarthome.cameras.settings.IPCamSettingsActivity;
import com.veltanix.smarthome.cameras.settings.MessageTypes;
import com.veltanix.smarthome.cameras.settings.MotionRecordTime;
import com.veltanix.smarthome.cameras.settings.NightVision;
import com.veltanix.smarthome.cameras.settings.NotificationInterval;
import com.veltanix.smarthome.cameras.settings.OtaOkCheck;
import com.veltanix.smarthome.cameras.settings.RecordMode;
import com.veltanix.smarthome.cameras.settings.SmtpSettings;
import com.veltanix.smarthome.cameras.settings.VideoFlip;
import com.veltanix.smarthome.cameras.settings.VideoQuality;
import com.veltanix.smarthome.cameras.settings.WaitForRestart;
import com.veltanix.smarthome.cameras.setup.CameraWifiActivity;
import com.veltanix.smarthome.commons.tasks.UpdateCamera;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Log;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.Packet;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * A Thread subclass bound for its whole life to one IOTC_Client, since the client field is final.
 * Once run returns, running stays false and a Java thread cannot be started again, so reconnecting
 * needs a new handler.
 */
public final class MessageHandler extends Thread {

    /**
     * Most cases use a screen only when both its flag and its reference are set, and for the
     * settings screen also isInitialized. Case 835 checks only inWifiSettings before writing to
     * wifiActivity, so that flag must not be true while wifiActivity is null.
     */
    IPCamSettingsActivity settingsActivity = null;
    public CameraWifiActivity wifiActivity = null;
    EventListActivity eventListActivity = null;
    PlaybackActivity mPlaybackActivity = null;
    boolean inSettings = false, inWifiSettings = false;
	public boolean inEventList = false;
    /**
     * Volatile so that a write from another thread stops the loop. The flag is checked once per
     * receive, and each receive waits at most 1000 ms, so a stop takes effect within about a
     * second plus the time spent decoding the current message.
     */
    volatile boolean running;
    /**
     * Set only on the remote-timeout path and the closed-session path. It decides whether the
     * reconnect logic after the loop runs; other negative return codes stop the loop without it.
     */
    private boolean restartNeeded = false;
    /**
     * Written by the executor task that stops the camera and polled by a separate waiter thread;
     * volatile makes that write visible to the waiter. It is never reset, so the restart sequence
     * can run only once per handler instance.
     */
    private volatile boolean finishedShutdown = false;
    /**
     * Both lists collect the paged replies of one search. They are replaced with fresh lists after
     * the event list has been handed to the screen, so the screen keeps the old list and the next
     * search starts empty.
     */
    private List<EventInfo> eventList = Collections.synchronizedList(new ArrayList<EventInfo>());
    private List<FileInfo> fileList = Collections.synchronizedList(new ArrayList<FileInfo>());

    private final IOTC_Client client;

    /**
     * running starts as true, so run() begins polling as soon as the thread starts.
     */
    public MessageHandler(IOTC_Client client) {
        this.client = client;
        this.running = true;
    }

    /**
     * Each pass blocks in avRecvIOCtrl on the default channel for up to 1000 ms. It first routes
     * on the return code, then on the message type that the call wrote into ioCtrlType[0].
     */
    public final void run() {
        Log.d("starting message handler " + this, Log.Category.THREADS);
        int ret_value;
        // The one-element array serves as an out parameter for the message type. The 1024-byte
        // buffer is reused for every message and never cleared, so bytes past the current payload
        // still hold earlier data. Counts below are capped by the buffer size, for example 28
        // Wi-Fi entries or 84 events.
        int[] ioCtrlType = new int[1];
        byte[] pbytBuf = new byte[1024];

        while (this.running) {
            ret_value = AVAPIs.avRecvIOCtrl(IOTC_Client.defaultChannel, ioCtrlType, pbytBuf, 1024, 1000);
            boolean sessionClosed = false;

            switch (ret_value) {
                // A remote timeout disconnect and the literal -23 share one path. It shows a
                // lost-connection toast on the active screen, requests a restart and stops the
                // loop. The continue goes back to the loop condition, which is now false, so the
                // loop exits without reaching the message switch.
                case AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT:
                case -23:
                    Log.d("Session timeout");
                    if (inSettings) {
                        if (settingsActivity != null) {
                            settingsActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // In settings, the firmware status summary is also reset to up
                                    // to date before the toast appears.
                                    settingsActivity.firmwareInfoSetting.setSummary(R.string.up_to_date);
                                    settingsActivity.firmwareInfoSetting.post();
                                    Toast.makeText(settingsActivity.getApplicationContext(),
                                            "Connection Lost. Reconnecting.", Toast.LENGTH_LONG)
                                            .show();
                                }
                            });
                        }
                    } else {
                        // Outside settings the toast goes to the client's render activity, which
                        // must exist at this point.
                        client.getRenderActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(client.getRenderActivity().getApplicationContext(),
                                        "Connection Lost. Reconnecting.", Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                    }
                    Log.d("AV_ER_REMOTE_TIMEOUT_DISCONNECT, scheduling restart");
                    restartNeeded = true;
                    running = false;
                    continue;

                // A remote close is only flagged here; the shared cleanup after the switch stops
                // video and clears the session id.
                case AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE:
                    sessionClosed = true;
                    break;

                // A receive timeout is the normal idle case: sleep 30 ms and poll again. An
                // interrupt is only printed, so it does not end the loop.
                case AVAPIs.AV_ER_TIMEOUT:
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;

                // Whenever a playback screen is attached, its channel is reset to -1 so it no
                // longer points at a dead session. While the event list is active the loop ignores
                // the error and keeps polling. Everywhere else, execution falls through to the
                // closed-session cleanup and a restart.
                case AVAPIs.AV_ER_INVALID_SID:
                    Log.d("Messagehandler reported an invalid session id");
                    if (mPlaybackActivity != null) {
                        mPlaybackActivity.playbackChannel = -1;
                    }
                    // Outside the event list an invalid session is handled like a closed session
                    if (!this.inEventList) {
                        sessionClosed = true;
                    } else {
                        continue;
                    }
                    break;

                // Non-negative return values fall through to message decoding. Any other negative
                // code stops the loop without requesting a restart, so no reconnect follows.
                default:
                    if (ret_value < 0) {
                        Log.i("MessageHandler quit with errorcode: " + ret_value);
                        this.running = false;
                        continue;
                    }

            }

            // Closed-session cleanup stops video if it is running, sets the session id to -1 and
            // requests a restart. This break sits outside the switch, so it leaves the while loop
            // itself.
            if (sessionClosed) {
                Log.d("AV_ER_SESSION_CLOSE_BY_REMOTE");

                if (client.isVideoRunning()) {
                    client.stopVideo();
                }

                client.m_SID = -1;
                Log.d("AV_ER_SESSION_CLOSE_BY_REMOTE, scheduling restart");
                restartNeeded = true;
                running = false;

                Log.d("Session was closed.");
                break;
            }

            // Prints the whole 1024-byte buffer as hex for every message, including the stale
            // bytes past the payload.
            System.out.println("Message " + ioCtrlType[0] + " = " + Packet.bytesToHex(pbytBuf));

            // Each case below reads fixed little-endian offsets from pbytBuf on this thread and
            // then posts UI updates. Most settings cases finish by calling notifyReady once their
            // fields are filled.
            switch (ioCtrlType[0]) {
                case 61867: {
                    // The payload is a firmware package name. On the UI thread, the lookup URL is
                    // built from the smarthome.cloud system property (a built-in host when unset),
                    // a release path and this name. The check itself runs on the settings
                    // executor, not on this thread.
                    final String outdoorFirmwareName = Packet.getString(pbytBuf);
                    Log.i("camera update", "IOTYPE_SUMPPLE_HAISI_GET_OTA_PACKET_NAME_RESP returned " + outdoorFirmwareName);
                    if ((inSettings) && (settingsActivity != null)) {
                        settingsActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The setting smarthome.cloud points the OTA server at another host (this machine in tests).
                                String otaUrl = System.getProperty("smarthome.cloud", "http://ota.firmware.example") + "/Firmware/HISI/release.php?type=" + outdoorFirmwareName;
                                settingsActivity.executor.submit(new CheckOutdoorFirmware(settingsActivity, otaUrl));
                            }

                        });
                    }
                    break;
                }
                case 61510: {
                    Log.i("IOTYPE_USER_IPCAM_GET_SMTPCFG_RESP ");
                    if ((inSettings) && (settingsActivity != null) && (settingsActivity.isInitialized)) {
                        // Parsed on this thread before posting, so the runnable reads struct
                        // fields rather than pbytBuf, which the next receive reuses.
                        final MessageTypes.SMsgAVIoctrlSmtpCfg smtpMsg = new MessageTypes.SMsgAVIoctrlSmtpCfg(
                                pbytBuf);
                        settingsActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // original keeps the values exactly as received, apart from
                                    // the editable preferences. Each toggle is checked only when
                                    // its field is exactly 1, so any other value shows as off.
                                    settingsActivity.original.smtpSettings = new SmtpSettings(smtpMsg);
                                    settingsActivity.smtpSetting.setChecked(smtpMsg.smtp_enable == 1);
                                    settingsActivity.smtpSetting.post();

                                    settingsActivity.emailNameSetting.setSummary(Packet
                                            .getString(smtpMsg.from_name));
                                    settingsActivity.emailNameSetting.post();

                                    settingsActivity.fromEmailSetting.setSummary(Packet
                                            .getString(smtpMsg.from_addr));
                                    settingsActivity.fromEmailSetting.post();

                                    settingsActivity.toEmail1Setting.setSummary(Packet
                                            .getString(smtpMsg.to_addr1));
                                    settingsActivity.toEmail1Setting.post();
                                    settingsActivity.toEmail2Setting.setSummary(Packet
                                            .getString(smtpMsg.to_addr2));
                                    settingsActivity.toEmail2Setting.post();
                                    settingsActivity.toEmail3Setting.setSummary(Packet
                                            .getString(smtpMsg.to_addr3));
                                    settingsActivity.toEmail3Setting.post();
                                    settingsActivity.smtpServerSetting.setSummary(Packet
                                            .getString(smtpMsg.smtp_serv));
                                    settingsActivity.smtpServerSetting.post();

                                    settingsActivity.smtpPortSetting.setSummary(""
                                            + smtpMsg.smtp_port);
                                    settingsActivity.smtpPortSetting.post();

                                    settingsActivity.smtpAuthSetting
                                            .setChecked(smtpMsg.enable_auth == 1);
                                    settingsActivity.smtpAuthSetting.post();

                                    settingsActivity.smtpUserSetting.setSummary(Packet
                                            .getString(smtpMsg.user));
                                    settingsActivity.smtpUserSetting.post();
                                    settingsActivity.smtpPasswordSetting.setSummary(Packet
                                            .getString(smtpMsg.pwd));
                                    settingsActivity.smtpPasswordSetting.post();

                                    settingsActivity.smtpSSLSetting
                                            .setChecked(smtpMsg.ssl_enable == 1);
                                    settingsActivity.smtpSSLSetting.post();

                                    // Called inside the try, so if any setter above throws, this
                                    // reply does not mark the screen ready.
                                    settingsActivity.notifyReady();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;
                }

                case 61514: {
                    Log.i("IOTYPE_USER_IPCAM_FTP_GET_RESP ");
                    if ((inSettings) && (settingsActivity != null) && (settingsActivity.isInitialized)) {
                        // Parsed on this thread before posting, for the same reason as the SMTP
                        // reply.
                        final MessageTypes.SMsgAVIoctrlFtpSettings ftpMsg = new MessageTypes.SMsgAVIoctrlFtpSettings(
                                pbytBuf);
                        settingsActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Each FTP detail field is enabled only when enable equals 1, so a
                                // disabled FTP shows its stored values greyed out.
                                settingsActivity.original.ftpSettings = new FtpSettings(ftpMsg);

                                settingsActivity.ftpSetting.setChecked((ftpMsg.enable == 1));
                                settingsActivity.ftpSetting.post();

                                settingsActivity.ftpServerSetting.setSummary(Packet
                                        .getString(ftpMsg.ftpserver));
                                settingsActivity.ftpServerSetting.setEnabled((ftpMsg.enable == 1));
                                settingsActivity.ftpServerSetting.post();

                                settingsActivity.ftpPortSetting.setSummary("" + ftpMsg.ftpport);
                                settingsActivity.ftpPortSetting.setEnabled((ftpMsg.enable == 1));
                                settingsActivity.ftpPortSetting.post();

                                settingsActivity.ftpUserSetting.setSummary(Packet
                                        .getString(ftpMsg.ftpusername));
                                settingsActivity.ftpUserSetting.setEnabled((ftpMsg.enable == 1));
                                settingsActivity.ftpUserSetting.post();
                                settingsActivity.ftpPasswordSetting.setSummary(Packet
                                        .getString(ftpMsg.ftppossword));
                                settingsActivity.ftpPasswordSetting.setEnabled((ftpMsg.enable == 1));
                                settingsActivity.ftpPasswordSetting.post();

                                settingsActivity.ftpFolderPathSetting.setSummary(Packet
                                        .getString(ftpMsg.ftpUploadDir));
                                settingsActivity.ftpFolderPathSetting.setEnabled((ftpMsg.enable == 1));
                                settingsActivity.ftpFolderPathSetting.post();

                                // The FTP mode is passed to setSelection as a raw index, so it
                                // must match the order of the options in that control.
                                settingsActivity.ftpModeSetting.setSelection(ftpMsg.ftpmode);
                                settingsActivity.ftpModeSetting.setEnabled((ftpMsg.enable == 1));
                                settingsActivity.ftpModeSetting.post();

                                settingsActivity.notifyReady();
                            }
                        });
                    }
                }
                break;
                case 819: {
                    // The four bytes are only logged, as the reply to a set-password request.
                    // Whatever their content, this reply marks startup finished, but only while
                    // the main activity is in its initial startup.
                    Log.i("SetPassword returned " + pbytBuf[0] + ", " + pbytBuf[1] + ", "
                            + pbytBuf[2] + ", " + pbytBuf[3]);

                    if ((this.client != null) && (this.client.m_cActivity != null)
                            && (this.client.m_cActivity.isInitialStartup)) {
                        this.client.m_cActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The flag is written on the UI thread, which is the thread that
                                // the main activity's own code runs on.
                                client.m_cActivity.startupFinished = true;
                            }
                        });
                    }
                }
                break;

                case 835: {
                    Log.i("SetWifi returned " + pbytBuf[0] + ", " + pbytBuf[1] + ", " + pbytBuf[2]
                            + ", " + pbytBuf[3]);

                    // Tells the Wi-Fi screen that its set request was answered. This write happens
                    // directly on the receiving thread, not through a post. As in case 819, the
                    // reply also marks startup finished during initial startup.
                    if ((this.inWifiSettings)) {
                        this.wifiActivity.wifiSet = true;
                    }

                    if ((client != null) && (client.m_cActivity != null)
                            && (client.m_cActivity.isInitialStartup)) {
                        client.m_cActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                client.m_cActivity.startupFinished = true;
                            }
                        });
                    }
                    break;
                }

                case 8191: {
                    Log.i("IOTYPE_USER_IPCAM_EVENT_REPORT ");
                    break;
                }

                case 833: {
                    // Layout: a little-endian count at offset 0, then 36-byte entries, each a
                    // 32-byte SSID followed by four single-byte fields. The count is capped at
                    // (1024 - 4) / 36 = 28 so the copies never run past the buffer. The count in
                    // the log is only the first byte.
                    Log.i("Found " + pbytBuf[0] + " networks, " + new String(pbytBuf));
                    final int nWiFiCount = Math.min(Packet.byteArrayToInt_Little(pbytBuf, 0),
                            (pbytBuf.length - 4) / (32 + 4));

                    // With a count of zero or less nothing is posted, so the Wi-Fi screen keeps
                    // its previous list.
                    if (nWiFiCount > 0) {
                        final MessageTypes.SWifiAp[] foundNetworks = new MessageTypes.SWifiAp[nWiFiCount];

                        String[] ssidsTmp = new String[nWiFiCount];
                        int networkCount = 0;
                        for (int i = 0; i < nWiFiCount; i++) {
                            boolean exists = false;
                            byte[] ssidBytes = new byte[32];
                            String ssid = "";

                            System.arraycopy(pbytBuf, (4 + (i * (32 + 4))), ssidBytes, 0, 32);

                            // SSIDs are decoded as GBK and trimmed. If that charset is
                            // unavailable, the SSID stays empty. Duplicates are found by comparing
                            // the trimmed text against every slot filled so far.
                            try {
                                ssid = new String(ssidBytes, "GBK").trim();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            for (int a = 0; a < nWiFiCount; a++) {
                                if (ssidsTmp[a] != null) {
                                    if (ssidsTmp[a].equals(ssid)) {
                                        // This means the network has already
                                        // been added to the final array
                                        exists = true;
                                    }
                                }
                            }

                            // Only the first entry for each SSID is kept, packed at index
                            // networkCount. Example: entries A, B, A give networkCount 2, with A
                            // in slot 0 and B in slot 1; the four flag bytes of the second A are
                            // dropped.
                            if (!exists) {
                                ssidsTmp[networkCount] = ssid;

                                foundNetworks[networkCount] = new MessageTypes.SWifiAp(ssidBytes,
                                        pbytBuf[4 + (i * (32 + 4)) + 32],
                                        pbytBuf[4 + (i * (32 + 4)) + 33],
                                        pbytBuf[4 + (i * (32 + 4)) + 34],
                                        pbytBuf[4 + (i * (32 + 4)) + 35]);
                                Log.i("ListWifi_Resp, " + ssid + " enctype = "
                                        + foundNetworks[networkCount].enctype + " status = "
                                        + foundNetworks[networkCount].status);
                                networkCount++;
                            }
                        }

                        // foundNetworksFinal contains only unique
                        // networks.
                        final MessageTypes.SWifiAp[] foundNetworksFinal = new MessageTypes.SWifiAp[networkCount];
                        final String[] ssidsTmpFinal = new String[networkCount];
                        // Copies into arrays sized exactly networkCount, so the spinner adapter
                        // gets no null trailing slots.
                        for (int i = 0; i < networkCount; i++) {
                            ssidsTmpFinal[i] = ssidsTmp[i];
                            foundNetworksFinal[i] = foundNetworks[i];
                        }

                        if (this.wifiActivity != null) {
                            this.wifiActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Both arrays are assigned on the UI thread together with the
                                    // spinner update, so the screen never pairs a new network list
                                    // with an old adapter.
                                    wifiActivity.wifiNetworks = foundNetworksFinal;
                                    wifiActivity.arySSID = ssidsTmpFinal;

                                    if (wifiActivity.wifiNetworks.length == 0) {
                                        wifiActivity.spinWiFiSSID.setEnabled(false);
                                        wifiActivity.edtWiFiPassword.setEnabled(false);
                                    } else {
                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                                wifiActivity,
                                                android.R.layout.simple_spinner_item,
                                                wifiActivity.arySSID);
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        wifiActivity.spinWiFiSSID.setAdapter(adapter);
                                        wifiActivity.spinWiFiSSID.setEnabled(true);
                                    }

                                }
                            });
                        }
                    }
                    break;
                }

                case 787: {

                    // The channel and record-info bytes are only logged; the record mode comes
                    // from the int at offset 4.
                    byte cameraChannel = pbytBuf[0];
                    byte currentRecordInfo = pbytBuf[1];
                    Log.i("Channel " + cameraChannel + " recordinfo is " + currentRecordInfo);

                    if ((inSettings) && (settingsActivity != null)
                            && (settingsActivity.isInitialized)) {
                        final int recordType = Packet.byteArrayToInt_Little(pbytBuf, 4);

                        settingsActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    RecordMode recordMode = RecordMode.valueOf(recordType);
                                    settingsActivity.original.recordMode = recordMode;

                                    // original keeps the mode as received, but the picker shows
                                    // ALARM in place of MANUAL, so manual is never the displayed
                                    // selection.
                                    settingsActivity.recordingModeSetting.setSelectedItem(recordMode != RecordMode.MANUAL ? recordMode : RecordMode.ALARM);
                                    settingsActivity.recordingModeSetting.post();
                                    settingsActivity.notifyReady();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    break;
                }

                case 897: {
                    Log.i("IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP ");

                    if ((inSettings) && (settingsActivity != null)) {
                        // The progress byte is at offset 4. Only a value of 0 marks the settings
                        // screen ready; other values are ignored.
                        final byte formatProgress = pbytBuf[4];
                        settingsActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (formatProgress == 0) {
                                    settingsActivity.notifyReady();
                                }

                            }
                        });
                    }
                    break;
                }
                case 865: {
                    Log.i("IOTYPE_USER_IPCAM_SET_ENVIRONMENT_RESP");
                    break;
                }
                case 867: {
                    byte cameraChannel = pbytBuf[0];
                    Log.i("Channel " + cameraChannel + " environment is set to " + pbytBuf[4]);

                    if ((inSettings) && (settingsActivity != null)
                            && (settingsActivity.isInitialized)) {
                        // The environment byte is at offset 4. This path treats night vision as
                        // manual only: it forces nightVisionMode to MANUAL and hides the mode
                        // picker, unlike case 61488, which shows it.
                        final EnvironmentMode environmentMode = EnvironmentMode.valueOf(pbytBuf[4]);
                        settingsActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    settingsActivity.original.nightVisionMode = NightVision.MANUAL;
                                    settingsActivity.original.setNightVisionEnabled(environmentMode == EnvironmentMode.NIGHT_VISION);
                                    settingsActivity.nightVisionSetting.setChecked(environmentMode == EnvironmentMode.NIGHT_VISION);
                                    settingsActivity.nightVisionSetting.post();

                                    settingsActivity.nightVisionModeSetting.setVisible(false);
                                    settingsActivity.nightVisionModeSetting.post();

                                    settingsActivity.notifyReady();
                                    Log.i("Environment mode is " + environmentMode);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;
                }

                case 811: {
                    Log.i("channel " + pbytBuf[0] + ", format " + pbytBuf[1] + ", " + pbytBuf[2]);
                    break;
                }

                case 817: {
                    Log.i("IOTYPE_USER_IPCAM_DEVINFO_RESP ");

                    // Layout: model in bytes 0 to 15, brand in 16 to 31, firmware version int at
                    // 32, SD total at 40 and SD free at 44. The summaries print both sizes with an
                    // MB suffix.
                    byte[] szCamModel = new byte[16];
                    byte[] szCamBrand = new byte[16];
                    System.arraycopy(pbytBuf, 0, szCamModel, 0, 16);
                    System.arraycopy(pbytBuf, 16, szCamBrand, 0, 16);
                    final String model = Packet.getString(szCamModel);
                    String vendor = Packet.getString(szCamBrand);

                    Log.i("connected camera (" + model + ") is made by " + vendor);
                    final int version = Packet.byteArrayToInt_Little(pbytBuf, 32);
                    final int totalSize = Packet.byteArrayToInt_Little(pbytBuf, 40);

                    final int free = Packet.byteArrayToInt_Little(pbytBuf, 44);
                    if ((inSettings) && (settingsActivity != null)) {
                        settingsActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // A total of 0 or less is taken as no card, which disables the
                                // recording, playback-list, space and format settings together.
                                boolean isSDCardAvailable = totalSize > 0;

                                // The space summaries are filled only when the client is set and
                                // bit 0x100 of its service type is clear. The enable flags below
                                // are applied in every case.
                                if ((settingsActivity.client != null) && ((settingsActivity.client.getServiceType() & 0x100L) == 0L)) {
                                    settingsActivity.sdCardTotalSpaceSetting.setSummary(isSDCardAvailable ? String.format(Locale.US, "%d MB", totalSize) : settingsActivity.getString(R.string.no_micro_sd_card));
                                    settingsActivity.sdCardFreeSpaceSetting.setSummary(isSDCardAvailable ? String.format(Locale.US, "%d MB", free) : settingsActivity.getString(R.string.no_micro_sd_card)); // Gets free space on SD Card
                                }
                                settingsActivity.recordingModeSetting.setEnabled(isSDCardAvailable);
                                settingsActivity.recordingModeSetting.post();
                                settingsActivity.showRecordingsSetting.setEnabled(isSDCardAvailable);
                                settingsActivity.showRecordingsSetting.post();
                                settingsActivity.sdCardTotalSpaceSetting.setEnabled(isSDCardAvailable);
                                settingsActivity.sdCardTotalSpaceSetting.post();
                                settingsActivity.sdCardFreeSpaceSetting.setEnabled(isSDCardAvailable);
                                settingsActivity.sdCardFreeSpaceSetting.post();
                                settingsActivity.formatSdCardSetting.setEnabled(isSDCardAvailable);
                                settingsActivity.formatSdCardSetting.post();

                                // For models whose name does not start with IPCAM-2000, a fresh
                                // 12-byte request of type 61481 is sent from the UI thread and the
                                // detection grid setting is enabled.
                                if (!model.startsWith("IPCAM-2000")) {
                                    byte[] msg = new byte[12];
                                    Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 61481)", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                                    AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 61481, msg, 12);
                                    settingsActivity.detectionGridSetting.setEnabled(true);
                                    settingsActivity.detectionGridSetting.post();
                                }

                                // A changed model is stored on the camera and saved through
                                // UpdateCamera. Outside settings, the else branch below updates
                                // only the model held in memory.
                                if (!settingsActivity.client.camera.m_model.equals(model)) {
                                    settingsActivity.client.camera.m_model = model;

                                    new UpdateCamera(settingsActivity, settingsActivity.client.camera).execute();
                                }

                                settingsActivity.cameraModelSetting.setSummary(model);
                                settingsActivity.cameraModelSetting.post();

                                // parseVersion formats the version int into mFWVersion, which the
                                // update-complete path shows again later. The firmware check is
                                // submitted with the reported model name.
                                settingsActivity.mFWVersion = IPCamSettingsActivity.parseVersion(version);
                                settingsActivity.firmwareSetting.setSummary(settingsActivity.mFWVersion);
                                settingsActivity.firmwareSetting.post();

                                settingsActivity.executor.submit(new CheckFirmware(settingsActivity, model));
                                settingsActivity.notifyReady();
                            }
                        });
                    } else {
                        if (!this.client.camera.m_model.equals(model)) {
                            this.client.camera.m_model = model;
                        }
                    }
                    break;
                }

                case 883: {
                    byte cameraNo = pbytBuf[0];
                    byte mode = pbytBuf[1];
                    Log.i("Channel " + cameraNo + " videomode is " + mode);

                    if ((inSettings) && (settingsActivity != null)
                            && (settingsActivity.isInitialized)) {
                        // The flip value is at offset 4; bytes 0 and 1 are only logged.
                        final VideoFlip videoFlip = VideoFlip.valueOf(pbytBuf[4]);

                        settingsActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Log.i("Video mode is " + videoFlip);
                                    settingsActivity.original.videoFlip = videoFlip;
                                    settingsActivity.videoFlipSetting.setSelectedItem(videoFlip);
                                    settingsActivity.videoFlipSetting.post();
                                    settingsActivity.notifyReady();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;
                }

                case 807: {

                    System.out.println("Motion Message " + ioCtrlType[0] + " = " + Packet.bytesToHex(pbytBuf));
                    if ((inSettings) && (settingsActivity != null)
                            && (settingsActivity.isInitialized)) {
                        // Motion configuration is parsed here. The four grid arrays are handed to
                        // the settings screen as the same array references the struct holds.
                        final MessageTypes.SMsgAVIoctrlGetMotionDetectResp getMotionResp = new MessageTypes.SMsgAVIoctrlGetMotionDetectResp(
                                pbytBuf);

                        settingsActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    final DetectionSensitivity detectionSensitivity = DetectionSensitivity.valueOf(getMotionResp.sensitivity);
                                    boolean email_enabled = (getMotionResp.email_enable == 1);
                                    int[] gridStartX = getMotionResp.startX;
                                    int[] gridStartY = getMotionResp.startY;
                                    int[] gridEndX = getMotionResp.endX;
                                    int[] gridEndY = getMotionResp.endY;
                                    Log.i("Motion sensitivity is " + detectionSensitivity);
                                    settingsActivity.original.detectionSensitivity = detectionSensitivity;
                                    settingsActivity.detectionSensitivitySetting.setSelectedItem(detectionSensitivity);
                                    settingsActivity.detectionSensitivitySetting.post();
                                    settingsActivity.motionDetectionSetting.setChecked(detectionSensitivity != DetectionSensitivity.OFF);
                                    settingsActivity.motionDetectionSetting.post();

                                    settingsActivity.original.email_enabled = email_enabled;
                                    settingsActivity.enableMailSetting.setChecked(email_enabled);
                                    settingsActivity.enableMailSetting.post();

                                    settingsActivity.notifyReady();

                                    settingsActivity.grid_startX = gridStartX;
                                    settingsActivity.grid_startY = gridStartY;
                                    settingsActivity.grid_endX = gridEndX;
                                    settingsActivity.grid_endY = gridEndY;

                                    // The notification toggle comes from the stored camera record,
                                    // not from this message.
                                    settingsActivity.original.notificationsEnabled = settingsActivity.client.camera.enableNotifications;
                                    settingsActivity.enableNotificationSetting.setChecked(settingsActivity.client.camera.enableNotifications);
                                    settingsActivity.enableNotificationSetting.post();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    break;
                }

                case 1615: {

                    Log.i("IOTYPE_USER_IPCAM_GETINTERVA_RESP");

                    if ((inSettings) && (settingsActivity != null)
                            && (settingsActivity.isInitialized)) {
                        // The interval int is at offset 0. A 20-second interval is kept in
                        // original but shown as 5 minutes unless Debugging.isDeveloper() is true,
                        // so non-developers never see the short option selected.
                        final int interval = Packet.byteArrayToInt_Little(pbytBuf, 0);

                        settingsActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    NotificationInterval notificationInterval = NotificationInterval.valueOf(interval);
                                    settingsActivity.original.notificationInterval = notificationInterval;

                                    NotificationInterval selectedInterval = notificationInterval;
                                    if (notificationInterval == NotificationInterval.ONCE_EVERY_20_SEC && !Debugging.isDeveloper()) {
                                        selectedInterval = NotificationInterval.ONCE_EVERY_5_MIN;
                                    }

                                    settingsActivity.notificationIntervalSetting.setSelectedItem(selectedInterval);
                                    settingsActivity.notificationIntervalSetting.post();
                                    settingsActivity.notifyReady();
                                    Log.i("Notification interval is " + notificationInterval);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        Log.i("interval = " + interval);
                    }
                    break;
                }

                case 793: {
                    Log.i("IOTYPE_USER_IPCAM_LISTEVENT_RESP ");

                    // Event pages are collected only while the client is searching; replies that
                    // arrive after the search has ended are dropped. Byte 9 is the end flag and
                    // byte 10 the entry count, capped at (1024 - 12) / 12 = 84. A negative count
                    // byte adds nothing.
                    if (this.client.mIsSearchingEvent) {
                        if (this.eventList == null) {
                            this.eventList = Collections.synchronizedList(new ArrayList<EventInfo>());
                        }

                        int end = pbytBuf[9];
                        int count = Math.min(pbytBuf[10], (pbytBuf.length - 12) / 12);

                        if (count > 0) {
                            int baseOffset = 12;
                            // Each 12-byte entry holds an 8-byte time followed by a type byte and
                            // a status byte. Example: entry 2 takes its time from bytes 36 to 43,
                            // its type from byte 44 and its status from byte 45.
                            for (int i = 0; i < count; i++) {
                                // copy STimeDay from message
                                byte[] timeDayBuf = new byte[8];
                                System.arraycopy(pbytBuf, baseOffset + (i * 12), timeDayBuf, 0, 8);
                                MessageTypes.STimeDay eventTime = new MessageTypes.STimeDay(
                                        timeDayBuf);

                                byte eventType = pbytBuf[baseOffset + 8 + (i * 12)];
                                byte eventStatus = pbytBuf[baseOffset + 9 + (i * 12)];
                                this.eventList.add(new EventInfo(eventType, eventTime, eventStatus));
                            }
                        }

                        // On the last page the search flag is cleared before merging, so later
                        // event or file pages are ignored. Without an attached event list screen
                        // nothing is merged or reset, and the collected lists are carried into the
                        // next search.
                        if (end == 1) {
                            Log.i("IOTYPE_USER_IPCAM_LISTEVENT_RESP - end");
                            this.client.mIsSearchingEvent = false;

                            if (this.eventListActivity != null) {
                                // Events are matched to recording files by comparing each file's
                                // long date-time text with the event time formatted as a medium
                                // date-time in the default locale. Only files at or after the last
                                // match are checked, so every pair is found only when both lists
                                // are in the same time order.
                                if (this.fileList != null && this.fileList.size() > 0) {
                                    if (this.eventList.size() == 0) {
                                        Log.d("No data in eventlist");
                                    }
                                    Calendar calendar = Calendar.getInstance();
                                    DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM);

                                    int nextFileIndex = 0;
                                    for (EventInfo ei : this.eventList) {
                                        // Once the file list is used up, the remaining events get
                                        // no FileInfo at all, not even the empty one used below.
                                        if (nextFileIndex >= this.fileList.size()) {
                                            break;
                                        }

                                        boolean eventFound = false;
                                        for (int j = nextFileIndex; j < this.fileList.size(); j++) {
                                            String dateTime = this.fileList.get(j).getLongDateTime();
                                            calendar.setTimeInMillis(ei.EventTime.getTimeInMillisWithOffset());

                                            if (dateTime.equals(dateTimeFormat.format(calendar.getTime()))) {
                                                eventFound = true;
                                                ei.setFileInfo(this.fileList.get(j));
                                                // The next scan resumes at this file, not the one
                                                // after it, so two events with the same formatted
                                                // time can share one file.
                                                nextFileIndex = j;
                                                break;
                                            }
                                        }

                                        if (!eventFound) {
                                            ei.setFileInfo(new FileInfo());
                                        }
                                    }
                                }

                                // Sorts with the date comparator and then reverses, so the screen
                                // receives the comparator's order backwards.
                                Collections.sort(this.eventList, EventInfo.COMPARE_BY_DATE);
                                Collections.reverse(this.eventList);

                                // The current list reference is handed to the UI. The fields then
                                // get fresh lists, so later pages cannot change what the screen is
                                // showing. eventsReceived is counted down only when it is present.
                                final List<EventInfo> finalList = this.eventList;

                                this.eventListActivity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        eventListActivity.eventList = finalList;
                                        eventListActivity.eventAdapter.setCameraEventList(finalList);
                                        eventListActivity.eventAdapter.notifyDataSetChanged();
                                        if (eventListActivity.eventsReceived != null)
                                            eventListActivity.eventsReceived.countDown();
                                    }
                                });

                                this.eventList = Collections.synchronizedList(new ArrayList<EventInfo>());
                                this.fileList = Collections.synchronizedList(new ArrayList<FileInfo>());
                            }
                        }
                    }
                    break;
                }

                case 61624: {
                    Log.i("IOTYPE_USER_IPCAM_BB_GET_SDCFG_RESP ");
                    // Parsed before the screen checks because both the settings screen and the
                    // Wi-Fi setup screen use it; the settings screen takes priority when both
                    // conditions hold.
                    final MessageTypes.SMsgAVIoctrlSetSDCFG sdSettings = new MessageTypes.SMsgAVIoctrlSetSDCFG(
                            pbytBuf);

                    if ((inSettings) && (settingsActivity != null)
                            && (settingsActivity.isInitialized)) {
                        settingsActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // These controls are set without the post() calls that the
                                    // other settings cases make. The three time pickers get their
                                    // values through enum valueOf on the raw fields.
                                    settingsActivity.original.SDSettings = sdSettings;
                                    settingsActivity.overwriteVideoSetting.setChecked(sdSettings.overwrite_enable == 1);

                                    settingsActivity.videoRecordQualitySetting.setSelection(sdSettings.rec_bs);

                                    settingsActivity.preRecordTimeSetting.setSelectedItem(MotionRecordTime.valueOf(sdSettings.prerec_time));

                                    settingsActivity.motionRecordTimeSetting.setSelectedItem(MotionRecordTime.valueOf(sdSettings.sdalarm_record_length));

                                    settingsActivity.continuousRecordTimeSetting.setSelectedItem(ContinuousRecordTime.valueOf(sdSettings.sdnrec_time));

                                    settingsActivity.enableSnapSetting.setChecked(sdSettings.sdsnap_enable == 1);

                                    settingsActivity.enableFtpSetting.setChecked(sdSettings.sdnrec_ftp_enable == 1);
                                    settingsActivity.notifyReady();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else if (inWifiSettings && wifiActivity != null) {
                        this.wifiActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The Wi-Fi screen receives the whole parsed struct and decides
                                // for itself what to do with it.
                                wifiActivity.receivedGetSDConfig(sdSettings);

                            }
                        });
                    }
                    break;
                }

                case 61488: {
                    Log.i("IOTYPE_USER_HAISI_GET_IR_KEY_RESP, nightvision is set to " + pbytBuf[0]);
                    if ((inSettings) && (settingsActivity != null)
                            && (settingsActivity.isInitialized)) {
                        // The mode byte at offset 0 goes through NightVision.parse. The
                        // environment byte at offset 4 is increased by 2 before
                        // EnvironmentMode.valueOf, so a byte of 0 is looked up as environment 2.
                        // The day and night ints come from offsets 8 and 12.
                        final NightVision nightVision = NightVision.parse(pbytBuf[0]);
                        final EnvironmentMode environmentMode = EnvironmentMode.valueOf(pbytBuf[4] + 2);

                        final int day = Packet.byteArrayToInt_Little(pbytBuf, 8);
                        final int night = Packet.byteArrayToInt_Little(pbytBuf, 12);

                        settingsActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Log.i("Set nightvision with IOTYPE_USER_HAISI_GET_IR_KEY_RESP");

                                    settingsActivity.original.setNightVisionEnabled(environmentMode == EnvironmentMode.NIGHT_VISION);
                                    settingsActivity.original.day = day;
                                    settingsActivity.original.night = night;

                                    settingsActivity.nightVisionSetting.setChecked(environmentMode == EnvironmentMode.NIGHT_VISION);
                                    // The on/off toggle can be changed only in manual mode. The
                                    // mode picker shows index 0 for the first NightVision constant
                                    // and 1 for any other, and is made visible again in case case
                                    // 867 hid it.
                                    settingsActivity.nightVisionSetting.setEnabled(nightVision == NightVision.MANUAL);
                                    settingsActivity.nightVisionSetting.post();

                                    settingsActivity.original.nightVisionMode = nightVision;
                                    settingsActivity.nightVisionModeSetting.setSelection(nightVision.ordinal() != 0 ? 1 : 0);
                                    settingsActivity.nightVisionModeSetting.setVisible(true);
                                    settingsActivity.nightVisionModeSetting.post();

                                    settingsActivity.notifyReady();
                                    Log.i("Environment mode is " + environmentMode);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;
                }

                case 61727: {
                    Log.i("IOTYPE_USER_PYLE_GET_SD_RECORD_LIST_RESP ");

                    if (this.client.mIsSearchingEvent) {
                        if (this.fileList == null) {
                            this.fileList = Collections.synchronizedList(new ArrayList<FileInfo>());
                        }

                        // The count int is at offset 0 and the end flag int at offset 4, followed
                        // by 84-byte records from offset 8, capped at (1024 - 8) / 84 = 12. Files
                        // must arrive while mIsSearchingEvent is true and before the final event
                        // page, or they are left out of the merge.
                        int nRecordCount = Math.min(Packet.byteArrayToInt_Little(pbytBuf), (pbytBuf.length - 8) / 84);

                        int nEnd = Packet.byteArrayToInt_Little(pbytBuf, 4);

                        if (nRecordCount > 0) {
                            for (int i = 0; i < nRecordCount; i++) {
                                // Record layout: number at +0, 24-byte name at +4, 20-byte start
                                // time at +28, 32-byte end time at +48 and size at +80. Example:
                                // record 1 starts at 92, so its name is bytes 96 to 119 and its
                                // size int begins at byte 172.
                                int fileNumber = Packet.byteArrayToInt_Little(pbytBuf, 8 + (i * 84));
                                byte[] fileNameBytes = new byte[24];
                                System.arraycopy(pbytBuf, 8 + (i * 84) + 4, fileNameBytes, 0, 24);
                                String fileName = Packet.getString(fileNameBytes);
                                byte[] recStartTime = new byte[20];
                                byte[] recEndTime = new byte[32];
                                System.arraycopy(pbytBuf, 8 + (i * 84) + 28, recStartTime, 0, 20);
                                System.arraycopy(pbytBuf, 8 + (i * 84) + 48, recEndTime, 0, 32);
                                int fileSize = Packet.byteArrayToInt_Little(pbytBuf, 8 + (i * 84) + 80);

                                this.fileList.add(new FileInfo(fileNumber, fileName, recStartTime, recEndTime, fileSize));
                            }
                        }

                        // The end flag is only logged; the search is completed by the event list's
                        // end flag instead.
                        if (nEnd == 1) {
                            Log.i("IOTYPE_USER_PYLE_GET_SD_RECORD_LIST_RESP - end");
                        }
                    }
                }

                break;

                case 61729:
                    Log.i("IOTYPE_USER_PYLE_DOWNLOAD_SD_RECORD_RESP ");
                    break;

                case 795: {
                    Log.d("Received a playcontrol msg");

                    // Playback-control replies are ignored when no playback screen is attached.
                    // nEvent at offset 0 selects the action, and result at offset 4 carries the
                    // channel on start.
                    if (this.mPlaybackActivity != null) {
                        int nEvent = Packet.byteArrayToInt_Little(pbytBuf, 0);
                        int result = Packet.byteArrayToInt_Little(pbytBuf, 4);
                        switch (nEvent) {
                            // Stop halts video, marks the state as stopped and releases the AV
                            // client if m_CID is above 0. m_CID is then set to 0, the value these
                            // checks treat as no open client.
                            case 1:
                                Log.d("AVIOCTRL_RECORD_PLAY_STOP");
                                this.client.stopVideo();

                                if (this.mPlaybackActivity != null) {
                                    this.mPlaybackActivity.mMediaState = PlaybackActivity.MEDIA_STATE_STOPPED;
                                }

                                if (this.client.m_CID > 0) {
                                    AVAPIs.avClientStop(this.client.m_CID);
                                }
                                this.client.m_CID = 0;
                                break;
                            case 0:
                                Log.d("AVIOCTRL_RECORD_PLAY_PAUSE");
                                break;

                            case 4:
                            case 5:
                                break;

                            // End of recording stops video, then sends a 24-byte request of type
                            // 794 built from the current event time with arguments 0 and 1, and
                            // releases the AV client the same way as stop.
                            case 7:
                                Log.d("AVIOCTRL_RECORD_PLAY_END");
                                this.client.stopVideo();
                                this.mPlaybackActivity.mMediaState = PlaybackActivity.MEDIA_STATE_STOPPED;

                                byte[] setstartmsg = MessageTypes.SMsgAVIoctrlPlayRecord.parseContent(0,
                                        1,
                                        this.mPlaybackActivity.eventTime.mBuf);

                                Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 794)", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                                AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel,
                                        794,
                                        setstartmsg, 24);

                                Log.d("AV client stop (channel: " + this.client.m_CID + ")", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                                if (this.client.m_CID > 0) {
                                    AVAPIs.avClientStop(this.client.m_CID);
                                }

                                this.client.m_CID = 0;
                                break;

                            case 16:
                                Log.d("AVIOCTRL_RECORD_PLAY_START with state " + mPlaybackActivity.mMediaState + " and result " + result);

                                // A start reply counts only while the screen is OPENING; a result
                                // from 0 to 31 is the channel to connect to. Example: a result of
                                // 3 sets playbackChannel and m_CID to 3, calls connectToDevice(3)
                                // and, if that succeeds, calls initVideo. Any other result goes to
                                // openingConnectionFailed.
                                if (this.mPlaybackActivity.mMediaState == PlaybackActivity.MEDIA_STATE_OPENING) {

                                    if ((result >= 0) && (result <= 31)) {
                                        Log.d("Video should play from channel " + result + ", with session " + client.m_SID);
                                        this.mPlaybackActivity.mMediaState = PlaybackActivity.MEDIA_STATE_PLAYING;
                                        this.mPlaybackActivity.playbackChannel = result;
                                        this.client.m_CID = result;

                                        if (this.client.connectToDevice(result)) {
                                            this.client.initVideo(result, this.mPlaybackActivity);
                                        } else {
                                            Log.d("Failed to start playback");
                                            this.mPlaybackActivity.mMediaState = PlaybackActivity.MEDIA_STATE_STOPPED;

                                            // Failure is reported only by hiding the spinner,
                                            // after the state has been set back to stopped.
                                            this.mPlaybackActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mPlaybackActivity.hideSpinner();
                                                }
                                            });
                                        }
                                    } else {
                                        Log.d("Failed to start playback wrong channel, result: "
                                                + result);
                                        this.mPlaybackActivity.mMediaState = PlaybackActivity.MEDIA_STATE_STOPPED;

                                        this.mPlaybackActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mPlaybackActivity.hideSpinner();
                                                mPlaybackActivity.openingConnectionFailed(result);
                                            }

                                        });
                                    }
                                } else {
                                    Log.e("Failed to setup playback");
                                }
                                break;

                            default:
                                Log.d("some other value arrived, " + nEvent);
                                break;
                        }
                    }
                    break;
                }
                case 803: {
                    // The quality byte is at offset 4. Outside settings, the value is stored on
                    // the client inside its monitor, and notifyAll wakes any thread waiting on the
                    // client for it.
                    byte quality = pbytBuf[4];

                    final VideoQuality videoQuality = VideoQuality.parse(quality);
                    Log.d("The video quality of channel " + client.m_CID + " is " + VideoQuality.parse(quality));

                    if ((inSettings) && (settingsActivity != null)
                            && (settingsActivity.isInitialized)) {
                        settingsActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Log.i("Video quality is " + videoQuality);
                                    settingsActivity.original.videoQuality = videoQuality;

                                    // Below API 18, ULTRA_HIGH and MAX are shown as HIGH, while
                                    // original keeps the reported value.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && (videoQuality == VideoQuality.ULTRA_HIGH || videoQuality == VideoQuality.MAX)) {
                                        settingsActivity.videoQualitySetting.setSelectedItem(VideoQuality.HIGH);
                                    } else {
                                        settingsActivity.videoQualitySetting.setSelectedItem(videoQuality);
                                    }
                                    settingsActivity.videoQualitySetting.post();
                                    settingsActivity.notifyReady();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        synchronized (this.client) {
                            this.client.videoQuality = videoQuality;
                            this.client.notifyAll();
                        }
                    }
                    break;
                }
                case 929: {
                    Log.i("IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP");

                    if ((inSettings) && (settingsActivity != null)
                            && (settingsActivity.isInitialized)) {
                        // The time zone is read as UTF-8 from 256 bytes at offset 12. The first
                        // three characters are dropped, and the rest is cut to the text before the
                        // first colon plus two characters after it. Example: remaining text
                        // "-5:00xyz" gives "-5:00" and a headerString of "UTC+5:00".
                        String strTimeZone = "";
                        try {
                            strTimeZone = new String(pbytBuf, 12, 256, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        strTimeZone = strTimeZone.substring(3);
                        String[] tmp = strTimeZone.split(":");
                        strTimeZone = tmp[0] + ":" + tmp[1].substring(0, 2);
                        String headerString = "UTC";
                        if (!strTimeZone.equals("0:00") && strTimeZone.contains("-")) {
                            headerString = headerString + "+" + strTimeZone.substring(1);
                        }
                    }
                    break;
                }
                case 945: {
                    Log.i("IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP");
                    break;
                }
                case 1506: {
                    Log.i("camera update", "IOTYPE_USER_IPCAM_OTA_CONFIG_RESP");

                    // Only a zero in byte 0 moves the settings screen to update state 4, shows an
                    // update as available and enables the update button; any other value changes
                    // nothing.
                    if (pbytBuf[0] == 0) {
                        if ((inSettings) && (settingsActivity != null)) {
                            settingsActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("camera update", "updateConfigReceived");

                                    settingsActivity.updateState = 4;

                                    settingsActivity.firmwareInfoSetting.setSummary(R.string.update_available);
                                    settingsActivity.firmwareInfoSetting.post();

                                    settingsActivity.updateFirmwareSetting.setEnabled(true);
                                    settingsActivity.updateFirmwareSetting.post();
                                }
                            });
                        }
                    }

                    break;
                }
                case 1508: {
                    Log.i("camera update", "IOTYPE_USER_IPCAM_OTA_DOWNLOAD_RESP");
                    if ((inSettings) && (settingsActivity != null)) {
                        settingsActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("camera update", "fileDownloadResp");

                                // OtaOkCheck is scheduled on the screen's timer to run after 5 s
                                // and then every 2 s, until case 1510 reports 100.
                                settingsActivity.timer.schedule(new OtaOkCheck(settingsActivity), 5000, 2000);
                                settingsActivity.firmwareInfoSetting.setSummary(R.string.downloading_update);
                                settingsActivity.firmwareInfoSetting.post();
                            }
                        });
                    }

                    break;
                }
                case 1510: {
                    Log.i("camera update", "IOTYPE_USER_IPCAM_OTA_OK_CHECK_RESP,data="
                            + pbytBuf[0]);

                    if ((inSettings) && (settingsActivity != null)) {
                        // Progress is the int at offset 0. At exactly 100 the timer is cancelled,
                        // which stops the OtaOkCheck polling, and the update command is issued.
                        final int percentage = Packet.byteArrayToInt_Little(pbytBuf);
                        settingsActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                Log.i("camera update", "fileOkCheck " + percentage);
                                if (percentage == 100) {
                                    settingsActivity.timer.cancel();
                                    settingsActivity.updateFirmware();
                                }
                            }
                        });
                    }
                    break;
                }
                case 1512: {
                    Log.i("camera update", "IOTYPE_USER_IPCAM_OTA_UPDATE_RESP");
                    // A non-zero result makes the screen call updateFirmware again. Zero moves to
                    // update state 2 and starts polling for completion.
                    int result = Packet.byteArrayToInt_Little(pbytBuf);

                    if (result != 0) {
                        if ((inSettings) && (settingsActivity != null)) {
                            settingsActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    settingsActivity.updateFirmware();
                                }
                            });
                        }
                    } else {
                        if ((inSettings) && (settingsActivity != null)) {
                            settingsActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("camera update", "updateResp");

                                    settingsActivity.updateState = 2;
                                    // A new Timer is needed because the previous one was cancelled
                                    // at 100 percent, and a cancelled java.util.Timer accepts no
                                    // further tasks.
                                    settingsActivity.timer = new Timer();
                                    settingsActivity.timer.schedule(settingsActivity.pollForUpdateCompletedTask, 5000, 2000);
                                    settingsActivity.firmwareInfoSetting.setSummary(R.string.updating_camera);
                                    settingsActivity.firmwareInfoSetting.post();
                                }
                            });
                        }
                    }

                    break;
                }
                case 1514: {
                    Log.i("camera update", "IOTYPE_USER_IPCAM_OTA_UPDATE_STATUS_RESP,data="
                            + pbytBuf[0]);

                    int status = Packet.byteArrayToInt_Little(pbytBuf);

                    // Only a status of 100 completes the update: the firmware summaries are reset,
                    // polling stops and the update state returns to 0. Other statuses are only
                    // logged.
                    if (status == 100) {
                        if ((inSettings) && (settingsActivity != null)) {
                            settingsActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("camera update", "updateCheckResp");

                                    settingsActivity.firmwareSetting.setSummary(settingsActivity.mFWVersion);
                                    settingsActivity.firmwareSetting.post();

                                    settingsActivity.firmwareInfoSetting.setSummary(R.string.up_to_date);
                                    settingsActivity.firmwareInfoSetting.post();

                                    settingsActivity.updateFirmwareSetting.setEnabled(false);
                                    settingsActivity.updateFirmwareSetting.post();

                                    settingsActivity.timer.cancel();
                                    settingsActivity.updateState = 0;

                                    ProgressDialog restartProgress = Dialogs.createProgressDialog(settingsActivity);
                                    restartProgress.setTitle(settingsActivity.getResources().getString(R.string.camera_update_completed_restarting));
                                    restartProgress.setMessage(settingsActivity.getResources().getString(R.string.starting));
                                    restartProgress.setIndeterminate(false);
                                    restartProgress.setProgressNumberFormat(null);
                                    restartProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    restartProgress.setCancelable(false);
                                    restartProgress.setMax(100);
                                    restartProgress.show();
                                    // The non-cancelable progress dialog is passed to
                                    // WaitForRestart, which runs on its own thread so the UI
                                    // thread is not blocked.
                                    new Thread(new WaitForRestart(settingsActivity, restartProgress)).start();
                                }
                            });
                        }
                    }

                    break;
                }
                default:
                    Log.i("AVAPIs.avRecvIOCtrl not handling " + ioCtrlType[0]);
                    break;
            }

        }
        Log.d("MessageHandler endloop");
        // After the loop, the Wi-Fi state decides the next step, but only when a restart was
        // requested.
        if (restartNeeded) {
            Log.d("A restart is needed. ");
            final Context appContext = this.client.getRenderActivity().getApplicationContext();
            WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            // If the current SSID equals the literal tested here, only a timeout notice is shown;
            // no shutdown or reconnect follows.
            if (wifiManager.getConnectionInfo().getSSID().equals("0x")) {
                Log.d("Current wifi = " + wifiManager.getConnectionInfo().getSSID());
                Log.d("Not handling AV_ER_REMOTE_TIMEOUT_DISCONNECT");
                this.client.getRenderActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            client.notifyTimeOut(client.getRenderActivity().getResources().getString(R.string.error_connection_timed_out));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                this.running = false;
            } else {
                Log.i("Current wifi = " + wifiManager.getConnectionInfo().getSSID());
                // The UI thread hands the shutdown to the render activity's executor, so
                // stopCamera runs off the UI thread. That task shows the reconnect notice and the
                // loading panel, then stops the camera.
                this.client.getRenderActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("Shutting down camera ");
                            client.getRenderActivity().getExecutor().submit(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("run restart camera task " + this, Log.Category.ASYNC_TASKS);
                                    client.getRenderActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            client.notifyTimeOut("Session timed out - Trying to reconnect.");
                                            final RelativeLayout loadingPanel = (RelativeLayout) client.getRenderActivity()
                                                    .findViewById(R.id.loadingPanel);
                                            loadingPanel.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    client.stopCamera(true);
                                    // uninit runs only when the SSID is neither the tested literal
                                    // nor empty and the device is not on the camera network.
                                    WifiManager manager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
                                    Log.d("wifi = " + manager.getConnectionInfo().getSSID());
                                    if (!manager.getConnectionInfo().getSSID().equals("0x") && !manager.getConnectionInfo().getSSID().equals("") && !CameraUtils.isConnectToCameraNetwork(client.getRenderActivity()))
                                        client.uninit();
                                    // Set after stopCamera and the optional uninit, so the waiter
                                    // thread below does not start the LAN search while the old
                                    // connection is still being closed.
                                    finishedShutdown = true;

                                    client.getRenderActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Releases the Wi-Fi lock if it is held and lets the
                                            // screen turn off again.
                                            if (client.getRenderActivity().wifiLock != null) {
                                                if (client
                                                        .getRenderActivity().wifiLock.isHeld()) {
                                                    client.getRenderActivity().wifiLock
                                                            .release();
                                                }
                                            }
                                            client.getRenderActivity().getWindow()
                                                    .clearFlags(
                                                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // A separate waiter thread polls finishedShutdown every 100 ms and then runs
                // runLanSearch(null) on the UI thread. It has no timeout and keeps waiting for as
                // long as the flag stays false.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Waiting for shutdown to finish. ");
                        while (!finishedShutdown) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            client.getRenderActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("Rebooting camera. ");
                                    try {
                                        client.getRenderActivity().runLanSearch(null);
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                        running = false;
                                    }
                                }
                            });
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            running = false;
                        }
                    }
                }).start();
            }
        }
        // Reached on every exit path, while the restart threads may still be running.
        Log.d("stopping message handler " + this, Log.Category.THREADS);
    }
}
