/*
 * Runs the settings screen for the camera connection returned by Account.getCurrentCamera.
 * onCreate builds every setting row with its defaults, then picks which rows to show from the
 * client's service-type bits, the camera model string and the developer flags, and hands that list
 * to a SettingsFragment. onStart starts RequestSettingsFromCamera, which sends a batch of read
 * requests over the AV IO-control channel and waits on the shared settingsReadySignal latch that
 * notifyReady counts down. Done, or a confirmed Back, takes a Settings snapshot of the rows;
 * SaveSettingsToCamera compares it with `original` and sends one control message for each group
 * that changed, then quit() writes the camera back into the account list and finishes. Firmware
 * methods query an HTTP service, compare dotted version strings and push update messages, with
 * updateState, update_counter and the timer tracking progress.
 */
package com.veltanix.smarthome.cameras.settings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.cameras.IOTC_Client;
import com.veltanix.smarthome.cameras.SessionInfo;
import com.veltanix.smarthome.cameras.playback.EventListActivity;
import com.veltanix.smarthome.cameras.setup.CameraWifiActivity;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.fragments.dialogs.NameDialogFragment;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.SectionHeader;
import com.veltanix.smarthome.commons.models.settings.ButtonSetting;
import com.veltanix.smarthome.commons.models.settings.Setting;
import com.veltanix.smarthome.commons.models.settings.SpinnerSetting;
import com.veltanix.smarthome.commons.models.settings.SwitchSetting;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.HttpResponse;
import com.veltanix.smarthome.commons.tasks.UpdateCamera;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.ics2000.features.settings.SettingsFragment;
import com.veltanix.smarthome.views.CustomActionBar;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Activity that also receives name-dialog results, row callbacks from the settings fragment and
 * action-bar button presses; every field below is shared between those callbacks and the three
 * inner AsyncTasks.
 */
public class IPCamSettingsActivity extends TraceableActivity
        implements NameDialogFragment.Callback, SettingsFragment.Callback, CustomActionBar.ActionBarListener {

    /**
     * Each row field holds one Setting model that onCreate creates and posts; a row only appears
     * on screen if onCreate also adds it to the observables list, but getSelectedSettings may
     * still read rows that were never shown, so each row keeps its default even when hidden.
     */
    public Setting cameraModelSetting;
    public Setting firmwareSetting;
    public Setting firmwareInfoSetting;
    public SwitchSetting enableNotificationSetting;
    public SpinnerSetting detectionSensitivitySetting;
    public ButtonSetting detectionGridSetting;
    public SpinnerSetting notificationIntervalSetting;
    public SwitchSetting smtpSetting;
    public SwitchSetting ftpSetting;
    public SpinnerSetting videoQualitySetting;
    public SpinnerSetting videoRecordQualitySetting;
    public SwitchSetting enableSnapSetting;
    public SwitchSetting overwriteVideoSetting;
    public SpinnerSetting videoFlipSetting;
    public SpinnerSetting preRecordTimeSetting;
    public SpinnerSetting motionRecordTimeSetting;
    public SpinnerSetting continuousRecordTimeSetting;
    public SpinnerSetting recordingModeSetting;
    public SwitchSetting enableFtpSetting;
    public SwitchSetting nightVisionSetting;
    public SpinnerSetting nightVisionModeSetting;
    public SwitchSetting motionDetectionSetting;
    public SwitchSetting enableMailSetting;
    public SwitchSetting smtpAuthSetting;
    public SwitchSetting smtpSSLSetting;
    public SpinnerSetting ftpModeSetting;
    public Setting sdCardTotalSpaceSetting;
    public Setting sdCardFreeSpaceSetting;
    public ButtonSetting updateFirmwareSetting;
    public ButtonSetting formatSdCardSetting;
    private Setting vendorIdSetting;
    private Setting productIdSetting;
    private Setting securitySetting;
    private Setting packetCountSetting;
    private Setting iotcVersionSetting;
    private Setting groupIdSetting;
    /**
     * Position of this camera in the account's camera list, read from the camPos intent extra with
     * -1 as the default; quit and openRecordings write client.camera back at this index, and it is
     * forwarded to the wifi, playback and detection-grid screens.
     */
    private int cameraNumber;
    private ButtonSetting rebootButton;
    private Setting uidSetting;
    private Setting remoteIPSetting;
    private Setting remotePortSetting;
    private Setting natTypeSetting;
    private Setting connectionSetting;
    private Setting wifiSetting;
    public Setting ftpServerSetting;
    public Setting ftpPortSetting;
    public Setting ftpUserSetting;
    public Setting ftpPasswordSetting;
    public Setting ftpFolderPathSetting;
    public Setting smtpServerSetting;
    public Setting smtpPortSetting;
    public Setting emailNameSetting;
    public Setting fromEmailSetting;
    public  Setting toEmail1Setting;
    public Setting toEmail2Setting;
    public Setting toEmail3Setting;
    public Setting smtpUserSetting;
    public Setting smtpPasswordSetting;
    public ButtonSetting showRecordingsSetting;
    private Setting showSnapShotsSetting;
    /**
     * Becomes true at the end of row creation in onCreate, once every row object exists and before
     * the visible list is assembled.
     */
    public boolean isInitialized = false;

    /**
     * Makes onStart send the settings requests only the first time; returning from the wifi,
     * recordings or detection-grid screens calls onStart again but does not re-read the camera.
     */
    private boolean requestSettings = true;

    /**
     * Camera connection for this screen; quit and the request dialog's cancel listener set it to
     * null, which is why several callbacks and the timer task test it before use.
     */
    public IOTC_Client client;

    /**
     * Firmware update stage as set in this class: -1 initially, 1 after the device-info request
     * for the prefix-matched model, 2 after the URL-based update request, 3 when a newer version
     * was found and its config sent, 4 after update attempts ran out. The button handler and
     * updateFirmware read it to block repeat requests.
     */
    public int updateState = -1;
    /**
     * Current firmware version as a dotted string compared by compareFwVersion; with "0.0", any
     * server version that has a non-zero part compares as newer.
     */
    public String mFWVersion = "0.0";
    /**
     * Snapshot of the settings as known on the camera; onBackPressed compares the whole object
     * with equals, while SaveSettingsToCamera compares individual fields and only sends messages
     * for groups that differ from it.
     */
    public Settings original = new Settings();
    /**
     * Pool of three threads used only for RequestSettingsFromCamera; quit, onDestroy and the
     * request dialog's cancel listener shut it down and set it to null. SaveSettingsToCamera and
     * FormatSdCard are started with execute() and so do not run on this pool.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Number of firmware install requests sent by updateFirmware since the last download or URL
     * update request; both button paths reset it to 0, and at 3 updateFirmware stops sending.
     */
    private int update_counter = 0;
    /**
     * URL copied into the 136-byte update request built in onButtonPressed, starting at offset 4;
     * it must fit in 128 bytes so it ends before the trailing int at offset 132.
     */
    String outdoorFirmwareUrl = "";

    // Keep track of which dialog is showing to update the correct field on return.
    private int currentlyEdittingSetting = 0;
    /**
     * Latch shared by the background tasks and notifyReady. RequestSettingsFromCamera creates it
     * with a count of 7, FormatSdCard creates two fresh ones with a count of 1, and every wait on
     * it has a timeout, so a camera that does not answer only delays the task.
     */
    private CountDownLatch settingsReadySignal;

    /**
     * Coordinates of three detection areas, one index per area; the detection-grid screen receives
     * them as intent extras and may replace whole arrays on return, and SaveSettingsToCamera sends
     * them with the motion-detection message for the two models that get the long form.
     */
    public int grid_startX[] = new int[3];
    public int grid_endX[] = new int[3];
    public int grid_startY[] = new int[3];
    public int grid_endY[] = new int[3];

    /**
     * Timer that is cancelled in quit, onDestroy and the cancel listener; updateFirmware replaces
     * it with a new Timer after cancelling, because a cancelled java.util.Timer cannot schedule
     * further tasks.
     */
    public Timer timer;

    /**
     * Last save started from the Done button; onDonePressed reads its status so repeated taps do
     * not start a second save while one is still running.
     */
    private AsyncTask saveTask;

    /**
     * Timer task that, on each run while a client exists, sends message type 1513 with the
     * one-byte payload 0x01 on the default channel.
     */
    public TimerTask pollForUpdateCompletedTask = new TimerTask() {
        @Override
        public void run() {
            // client is set to null by quit and by the cancel listener, and the timer thread may
            // still run after either.
            if (client != null) {
                Log.i("camera update", "IOTYPE_USER_IPCAM_OTA_UPDATE_STATUS_REQ");
                byte[] sendBuf = new byte[]{0x01};
                Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 1513)",
                        Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 1513, sendBuf, sendBuf.length);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this screen is in front, which covers the 60-second reboot
        // and update waits shown by the progress dialogs below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.single_fragment_view_with_action_bar);
        final CustomActionBar customActionBar = (CustomActionBar) findViewById(R.id.action_bar);
        customActionBar.setTitle(getTitle());
        customActionBar.hideActionButton();
        customActionBar.showDoneButton();
        customActionBar.setViewListener(this);
        // camPos missing gives -1, which is then used as the list index in quit and
        // openRecordings.
        cameraNumber = getIntent().getIntExtra("camPos", -1);

        // Finishing inside onCreate makes Android skip onStart and go to onDestroy, so the request
        // task is not started for a screen whose rows were never created.
        if (!ApplicationContext.getInstance().hasSmartHomeContext()) {
            finish();
            return;
        }

        ApplicationContext.getInstance().getSmartHomeContext();
        // With no current camera there is nothing to configure, so the screen closes before any
        // row is built.
        client = Account.getCurrentCamera();
        if (client == null) {
            finish();
            return;
        }
        // Registers this activity with the client; quit, onDestroy and the cancel listener undo
        // this with setSettingsActivity(null).
        client.setSettingsActivity(this);

        ArrayList<Serializable> videoQuality = new ArrayList<>();
        // On API 18 and later the spinner gets ULTRA_HIGH as its first item, so the spinner
        // position of HIGH, MEDIUM and LOW depends on the platform version; the value saved is
        // taken from the selected enum, not from the position.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            videoQuality.add(VideoQuality.ULTRA_HIGH);
        }
        videoQuality.add(VideoQuality.HIGH);
        videoQuality.add(VideoQuality.MEDIUM);
        videoQuality.add(VideoQuality.LOW);
        // Every row is posted right after it is configured so that observers get its initial
        // state; the same post call follows each later change to a row.
        videoQualitySetting = new SpinnerSetting(R.string.video_quality);
        videoQualitySetting.items = videoQuality;
        videoQualitySetting.post(videoQualitySetting);

        ArrayList<Serializable> videoFlips = new ArrayList<>(Arrays.asList(VideoFlip.values()));
        videoFlipSetting = new SpinnerSetting(R.string.video_flip);
        videoFlipSetting.items = videoFlips;
        videoFlipSetting.post(videoFlipSetting);

        nightVisionSetting = new SwitchSetting(R.string.force_night_vision);
        nightVisionSetting.post(nightVisionSetting);

        ArrayList<Serializable> nightVisionModes = new ArrayList<>();
        nightVisionModes.add(NightVision.AUTOMATIC);
        nightVisionModes.add(NightVision.MANUAL);
        nightVisionModeSetting = new SpinnerSetting(R.string.night_vision_mode);
        nightVisionModeSetting.items = nightVisionModes;
        // The night-vision mode row starts hidden and is only put on the list for two camera
        // models in the block below.
        nightVisionModeSetting.setVisible(false);
        nightVisionModeSetting.post(nightVisionModeSetting);

        motionDetectionSetting = new SwitchSetting(R.string.detect_motion);
        motionDetectionSetting.post(motionDetectionSetting);

        enableNotificationSetting = new SwitchSetting(R.string.notifications);
        // Notifications start switched on until the camera's reply or the user changes the row.
        enableNotificationSetting.setChecked(true);
        enableNotificationSetting.post(enableNotificationSetting);

        enableMailSetting = new SwitchSetting(R.string.send_email);
        enableMailSetting.post(enableMailSetting);

        final ArrayList<Serializable> detectionSensitivities = new ArrayList<>();
        detectionSensitivities.add(DetectionSensitivity.MINIMAL);
        detectionSensitivities.add(DetectionSensitivity.EXTRA_LOW);
        detectionSensitivities.add(DetectionSensitivity.VERY_LOW);
        detectionSensitivities.add(DetectionSensitivity.LOW);
        detectionSensitivities.add(DetectionSensitivity.MEDIUM);
        detectionSensitivities.add(DetectionSensitivity.HIGH);
        detectionSensitivities.add(DetectionSensitivity.VERY_HIGH);
        detectionSensitivities.add(DetectionSensitivity.EXTRA_HIGH);
        detectionSensitivities.add(DetectionSensitivity.MAX);

        final ArrayAdapter<Serializable> sensitivityArrayAdapter = new ArrayAdapter<>(
                this,
                R.layout.settings_spinner_item,
                detectionSensitivities
        );
        sensitivityArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        detectionSensitivitySetting = new SpinnerSetting(R.string.detection_sensitivity);
        detectionSensitivitySetting.items = detectionSensitivities;
        // Default sensitivity depends on the model: HIGH for one model string and EXTRA_LOW for
        // all others, until values read from the camera replace it.
        if (client.camera.m_model.equals("IPCAM-3000")) {
            detectionSensitivitySetting.setSelectedItem(DetectionSensitivity.HIGH);
        } else {
            detectionSensitivitySetting.setSelectedItem(DetectionSensitivity.EXTRA_LOW);
        }

        detectionSensitivitySetting.post(detectionSensitivitySetting);

        ArrayList<Serializable> intervals = new ArrayList<>();
        // Developer builds get a 20-second interval as the first item, which shifts the spinner
        // positions of every other interval by one.
        if (Debugging.isDeveloper()) {
            intervals.add(NotificationInterval.ONCE_EVERY_20_SEC);
        }
        intervals.add(NotificationInterval.ONCE_EVERY_5_MIN);
        intervals.add(NotificationInterval.ONCE_EVERY_10_MIN);
        intervals.add(NotificationInterval.ONCE_EVERY_15_MIN);
        intervals.add(NotificationInterval.ONCE_EVERY_20_MIN);
        intervals.add(NotificationInterval.ONCE_EVERY_25_MIN);
        intervals.add(NotificationInterval.ONCE_EVERY_30_MIN);
        intervals.add(NotificationInterval.ONCE_EVERY_45_MIN);
        intervals.add(NotificationInterval.ONCE_EVERY_60_MIN);

        notificationIntervalSetting = new SpinnerSetting(R.string.notification_interval);
        notificationIntervalSetting.items = intervals;
        // Default selection until the camera reports its own interval.
        notificationIntervalSetting.setSelectedItem(NotificationInterval.ONCE_EVERY_20_MIN);
        notificationIntervalSetting.post(notificationIntervalSetting);

        ArrayList<Serializable> recordModes = new ArrayList<>();
        recordModes.add(RecordMode.OFF);
        recordModes.add(RecordMode.FULL_TIME);
        recordModes.add(RecordMode.ALARM);
        recordingModeSetting = new SpinnerSetting(R.string.mode);
        recordingModeSetting.items = recordModes;
        recordingModeSetting.post(recordingModeSetting);

        showRecordingsSetting = new ButtonSetting(R.string.view_recordings);
        showRecordingsSetting.clickable = true;
        showRecordingsSetting.post(showRecordingsSetting);

        detectionGridSetting = new ButtonSetting(R.string.detection_areas);
        detectionGridSetting.clickable = true;
        detectionGridSetting.post(detectionGridSetting);

        showSnapShotsSetting = new Setting(R.string.show_snapshots);
        showSnapShotsSetting.clickable = true;
        showSnapShotsSetting.post(showSnapShotsSetting);

        // Only HIGH and MEDIUM are offered here, and the spinner position (0 or 1), not an enum
        // value, is what getSelectedSettings puts into the SD configuration.
        ArrayList<Serializable> recordQualities = new ArrayList<>();
        recordQualities.add(VideoQuality.HIGH);
        recordQualities.add(VideoQuality.MEDIUM);
        videoRecordQualitySetting = new SpinnerSetting(R.string.video_record_quality);
        videoRecordQualitySetting.items = recordQualities;
        videoRecordQualitySetting.post(videoRecordQualitySetting);

        overwriteVideoSetting = new SwitchSetting(R.string.overwrite_old_data);
        overwriteVideoSetting.post(overwriteVideoSetting);

        preRecordTimeSetting = new SpinnerSetting(R.string.prerecord_time);
        ArrayList<Serializable> preRecordTimes = new ArrayList<>();
        preRecordTimes.add(MotionRecordTime.ONE_SEC);
        preRecordTimes.add(MotionRecordTime.TWO_SEC);
        preRecordTimes.add(MotionRecordTime.THREE_SEC);
        preRecordTimes.add(MotionRecordTime.FOUR_SEC);
        preRecordTimes.add(MotionRecordTime.FIVE_SEC);
        preRecordTimes.add(MotionRecordTime.SIX_SEC);
        preRecordTimeSetting.items = preRecordTimes;
        // Five seconds of pre-recording until the camera reports its SD configuration; pre-record,
        // motion and continuous times share the enums whose value fields are sent in the SD
        // message.
        preRecordTimeSetting.setSelectedItem(MotionRecordTime.FIVE_SEC);
        preRecordTimeSetting.post(preRecordTimeSetting);

        motionRecordTimeSetting = new SpinnerSetting(R.string.record_time_on_motion);
        ArrayList<Serializable> motionRecordTimes = new ArrayList<>();
        motionRecordTimes.add(MotionRecordTime.TEN_SEC);
        motionRecordTimes.add(MotionRecordTime.FIFTEEN_SEC);
        motionRecordTimes.add(MotionRecordTime.TWENTY_SEC);
        motionRecordTimes.add(MotionRecordTime.TWENTYFIVE_SEC);
        motionRecordTimeSetting.items = motionRecordTimes;
        motionRecordTimeSetting.setSelectedItem(MotionRecordTime.TWENTY_SEC);
        motionRecordTimeSetting.post(motionRecordTimeSetting);

        continuousRecordTimeSetting = new SpinnerSetting(R.string.continuous_record_time);
        ArrayList<Serializable> continuousRecordTimes= new ArrayList<>();
        continuousRecordTimes.add(ContinuousRecordTime.TEN_MIN);
        continuousRecordTimes.add(ContinuousRecordTime.FIFTEEN_MIN);
        continuousRecordTimes.add(ContinuousRecordTime.TWENTY_MIN);
        continuousRecordTimes.add(ContinuousRecordTime.TWENTYFIVE_MIN);
        continuousRecordTimeSetting.items = continuousRecordTimes;
        continuousRecordTimeSetting.setSelectedItem(ContinuousRecordTime.TWENTY_MIN);
        continuousRecordTimeSetting.post(continuousRecordTimeSetting);

        enableSnapSetting = new SwitchSetting(R.string.snapshot);
        enableSnapSetting.post(enableSnapSetting);

        enableFtpSetting = new SwitchSetting(R.string.ftp);
        enableFtpSetting.post(enableFtpSetting);

        sdCardTotalSpaceSetting = new Setting(R.string.total_space);
        sdCardTotalSpaceSetting.post(sdCardTotalSpaceSetting);

        sdCardFreeSpaceSetting = new Setting(R.string.free_space);
        sdCardFreeSpaceSetting.post(sdCardFreeSpaceSetting);

        formatSdCardSetting = new ButtonSetting(R.string.format_micro_sd_card);
        formatSdCardSetting.post(formatSdCardSetting);

        //smtp settings
        smtpSetting = new SwitchSetting(R.string.smtp_settings);
        smtpSetting.post(smtpSetting);

        //smtp name
        emailNameSetting = new Setting(R.string.name);
        emailNameSetting.clickable = true;
        // Each email row starts disabled; onCheckedChanged enables the whole group when the SMTP
        // switch is turned on.
        emailNameSetting.setEnabled(false);
        emailNameSetting.post(emailNameSetting);

        //smtp from email adres
        fromEmailSetting = new Setting(R.string.from_email_address);
        fromEmailSetting.clickable = true;
        fromEmailSetting.setEnabled(false);
        fromEmailSetting.post(fromEmailSetting);

        //smtp toemail adress 1
        toEmail1Setting = new Setting(R.string.to_email_address);
        toEmail1Setting.clickable = true;
        toEmail1Setting.setEnabled(false);
        toEmail1Setting.post(toEmail1Setting);

        //smtp toemail adress 2
        toEmail2Setting = new Setting(R.string.to_email_address);
        toEmail2Setting.clickable = true;
        toEmail2Setting.setEnabled(false);
        toEmail2Setting.post(toEmail2Setting);

        //smtp toemail adress 3
        toEmail3Setting = new Setting(R.string.to_email_address);
        toEmail3Setting.clickable = true;
        toEmail3Setting.setEnabled(false);
        toEmail3Setting.post(toEmail3Setting);

        //smtp smtp server
        smtpServerSetting = new Setting(R.string.smtp_server);
        smtpServerSetting.clickable = true;
        smtpServerSetting.setEnabled(false);
        smtpServerSetting.post(smtpServerSetting);

        //smtp smtp port
        smtpPortSetting = new Setting(R.string.remote_port);
        smtpPortSetting.clickable = true;
        smtpPortSetting.setEnabled(false);
        smtpPortSetting.post(smtpPortSetting);

        //smtp use authentication
        smtpAuthSetting = new SwitchSetting(R.string.use_authentication);
        smtpAuthSetting.setEnabled(false);
        smtpAuthSetting.post(smtpAuthSetting);

        //smtp smtp username
        smtpUserSetting = new Setting(R.string.smtp_username);
        smtpUserSetting.clickable = true;
        smtpUserSetting.setEnabled(false);
        smtpUserSetting.post(smtpUserSetting);

        //smtp smtp password
        smtpPasswordSetting = new Setting(R.string.smtp_password);
        smtpPasswordSetting.clickable = true;
        smtpPasswordSetting.setEnabled(false);
        smtpPasswordSetting.post(smtpPasswordSetting);

        // smtp enable ssl
        smtpSSLSetting = new SwitchSetting(R.string.enable_ssl);
        smtpSSLSetting.setEnabled(false);
        smtpSSLSetting.post(smtpSSLSetting);

        //FTP Settings
        ftpSetting = new SwitchSetting(R.string.ftp_settings);
        ftpSetting.post(ftpSetting);

        //FTP server address
        ftpServerSetting = new Setting(R.string.ftp_server_address);
        ftpServerSetting.clickable = true;
        ftpServerSetting.setEnabled(false);
        ftpServerSetting.post(ftpServerSetting);

        //FTP server port
        ftpPortSetting = new Setting(R.string.ftp_port);
        ftpPortSetting.clickable = true;
        ftpPortSetting.setEnabled(false);
        ftpPortSetting.post(ftpPortSetting);

        //ftp ftp username
        ftpUserSetting = new Setting(R.string.ftp_user);
        ftpUserSetting.clickable = true;
        ftpUserSetting.setEnabled(false);
        ftpUserSetting.post(ftpUserSetting);

        //ftp ftp password
        ftpPasswordSetting = new Setting(R.string.ftp_password);
        ftpPasswordSetting.clickable = true;
        ftpPasswordSetting.setEnabled(false);
        ftpPasswordSetting.post(ftpPasswordSetting);

        //upload path
        ftpFolderPathSetting = new Setting(R.string.upload_path);
        ftpFolderPathSetting.clickable = true;
        ftpFolderPathSetting.setEnabled(false);
        ftpFolderPathSetting.post(ftpFolderPathSetting);

        // The FTP mode spinner's position is sent as the mode integer in the FTP message, so
        // "PORT" is 0 and "PASV" is 1; reordering this list changes what is sent.
        ArrayList<Serializable> ftpmodes= new ArrayList<>();
        ftpmodes.add("PORT");
        ftpmodes.add("PASV");
        ftpModeSetting = new SpinnerSetting(R.string.ftp_mode);
        ftpModeSetting.items = ftpmodes;
        ftpModeSetting.selection = 0;
        ftpModeSetting.setEnabled(false);
        ftpModeSetting.post(ftpModeSetting);

        wifiSetting = new Setting(R.string.manage_wifi_networks);
        wifiSetting.clickable = true;
        wifiSetting.post(wifiSetting);

        cameraModelSetting = new Setting(R.string.model);
        cameraModelSetting.post(cameraModelSetting);

        firmwareSetting = new Setting(R.string.firmware);
        firmwareSetting.post(firmwareSetting);

        firmwareInfoSetting = new Setting(R.string.state);
        // Stays on this summary until a firmware check or updateFirmware sets another one; if the
        // HTTP response is not OK the check leaves it unchanged.
        firmwareInfoSetting.setSummary(R.string.checking_for_updates);
        firmwareInfoSetting.post(firmwareInfoSetting);

        updateFirmwareSetting = new ButtonSetting(R.string.update_firmware);
        // The update button starts disabled; in this class only updateFirmware's give-up path
        // enables it.
        updateFirmwareSetting.setEnabled(false);
        updateFirmwareSetting.post(updateFirmwareSetting);

        connectionSetting = new Setting(R.string.connection);
        connectionSetting.post(connectionSetting);

        rebootButton = new ButtonSetting(R.string.reboot);
        rebootButton.setEnabled(true);
        rebootButton.post(rebootButton);

        uidSetting = new Setting(R.string.uid);
        uidSetting.post(uidSetting);

        remoteIPSetting = new Setting(R.string.ip_address);
        remoteIPSetting.post(remoteIPSetting);

        remotePortSetting = new Setting(R.string.remote_port);
        remotePortSetting.post(remotePortSetting);

        packetCountSetting = new Setting(R.string.packets_send_received);
        packetCountSetting.post(packetCountSetting);

        iotcVersionSetting = new Setting(R.string.iotc_version);
        iotcVersionSetting.post(iotcVersionSetting);

        vendorIdSetting = new Setting(R.string.vendor_id);
        vendorIdSetting.post(vendorIdSetting);

        productIdSetting = new Setting(R.string.product_id);
        productIdSetting.post(productIdSetting);

        groupIdSetting = new Setting(R.string.group_id);
        groupIdSetting.post(groupIdSetting);

        natTypeSetting = new Setting(R.string.nat_type);
        natTypeSetting.post(natTypeSetting);

        securitySetting = new Setting(R.string.security_status);
        securitySetting.post(securitySetting);

        // New Timer for firmware polling; updateFirmware swaps it for another one after
        // cancelling.
        timer = new Timer();

        isInitialized = true;
        // The order of adds is the order the fragment displays the rows, section headers included.
        ArrayList<Observable> observables = new ArrayList<>();
        if (client != null) {
            observables.add(new SectionHeader(R.string.video_settings));
            // Each service-type bit that is set removes a row or section: 0x2000 video quality,
            // 0x200 flip, 0x400 night vision, 0x40 motion detection, 0x80 recording, 0x20 wifi.
            // For example, a service type of 0x240 hides the flip row and the whole motion section
            // while keeping video quality.
            if ((client.getServiceType() & 0x2000L) == 0L) {
                observables.add(videoQualitySetting);
            }
            if ((client.getServiceType() & 0x200L) == 0L) {
                observables.add(videoFlipSetting);
            }
            if ((client.getServiceType() & 0x400L) == 0L) {
                // The night-vision mode row is only offered for the two model strings matched
                // here; for other models getSelectedSettings leaves nightVisionMode at the
                // Settings default.
                if (client.camera.m_model.equals("IPCAM-3000") || client.camera.m_model.equals("IRUS")) {
                    observables.add(nightVisionModeSetting);
                }
                observables.add(nightVisionSetting);
            }
            if ((client.getServiceType() & 0x40L) == 0L) {
                observables.add(new SectionHeader(R.string.motion_detection));
                observables.add(motionDetectionSetting);
                observables.add(detectionSensitivitySetting);
                if (client.camera.m_model.equals("IPCAM-3000")) {
                    observables.add(detectionGridSetting);
                }
                observables.add(enableNotificationSetting);
                observables.add(notificationIntervalSetting);
                // Email notification rows need both the specific model string and the
                // super-developer flag; other builds save email_enabled at its Settings default.
                if (client.camera.m_model.equals("IPCAM-3000") && Debugging.isSuperDeveloper()) {
                    observables.add(enableMailSetting);
                }
            }
            if ((client.getServiceType() & 0x80L) == 0L) {
                observables.add(new SectionHeader(R.string.recording_settings));
                observables.add(recordingModeSetting);
                observables.add(showRecordingsSetting);
                if (client.camera.m_model.equals("IPCAM-3000") || client.camera.m_model.equals("IRUS")) {
                    observables.add(videoRecordQualitySetting);
                    observables.add(overwriteVideoSetting);
                    if (Debugging.isDeveloper()) {
                        observables.add(preRecordTimeSetting);
                        observables.add(motionRecordTimeSetting);
                        observables.add(continuousRecordTimeSetting);
                        if (Debugging.isSuperDeveloper()) {
                            observables.add(enableSnapSetting);
                            observables.add(enableFtpSetting);
                        }
                    }
                }
                observables.add(sdCardTotalSpaceSetting);
                observables.add(sdCardFreeSpaceSetting);
                observables.add(formatSdCardSetting);
            }
            // The email and remote-storage sections use the same model and super-developer test,
            // but getSelectedSettings fills FTP settings with the weaker developer test, so
            // developer builds read FTP rows they cannot see.
            if (client.camera.m_model.equals("IPCAM-3000") && Debugging.isSuperDeveloper()) {
                observables.add(new SectionHeader(R.string.email));
                observables.add(smtpSetting);
                observables.add(emailNameSetting);
                observables.add(fromEmailSetting);
                observables.add(toEmail1Setting);
                observables.add(smtpServerSetting);
                observables.add(smtpPortSetting);
                observables.add(smtpUserSetting);
                observables.add(smtpPasswordSetting);
                observables.add(smtpSSLSetting);
            }
            if (client.camera.m_model.equals("IPCAM-3000") && Debugging.isSuperDeveloper()) {
                observables.add(new SectionHeader(R.string.remote_storage));
                observables.add(ftpSetting);
                observables.add(ftpServerSetting);
                observables.add(ftpPortSetting);
                observables.add(ftpUserSetting);
                observables.add(ftpPasswordSetting);
                observables.add(ftpFolderPathSetting);
                observables.add(ftpModeSetting);
            }
            if ((client.getServiceType() & 0x20L) == 0L) {
                observables.add(new SectionHeader(R.string.wifi_settings));
                observables.add(wifiSetting);
            }
        }

        // Camera details are appended regardless of the service-type bits; the port, identifier
        // and session rows are filled in by RequestSettingsFromCamera.onPostExecute.
        observables.add(new SectionHeader(R.string.camera_details));
        observables.add(cameraModelSetting);
        observables.add(connectionSetting);
        observables.add(firmwareSetting);
        observables.add(firmwareInfoSetting);
        observables.add(updateFirmwareSetting);
        observables.add(remoteIPSetting);
        // The remote port and the developer rows below are only listed for developer builds,
        // though their summaries are set for every build.
        if (Debugging.isDeveloper()) {
            observables.add(remotePortSetting);
        }

        if (client.camera.m_model.equals("IPCAM-3000") || client.camera.m_model.equals("IRUS")) {
            observables.add(rebootButton);
        }

        if (Debugging.isDeveloper()) {
            observables.add(uidSetting);
            observables.add(packetCountSetting);
            observables.add(iotcVersionSetting);
            observables.add(vendorIdSetting);
            observables.add(productIdSetting);
            observables.add(groupIdSetting);
            observables.add(natTypeSetting);
            if (Debugging.isSuperDeveloper()) {
                observables.add(securitySetting);
            }
        }

        // The fragment gets the assembled list and is put in the content container under a fixed
        // tag, replacing any fragment already there.
        SettingsFragment settingsFragment = SettingsFragment.newInstance(observables);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, settingsFragment, "SETTINGS_FRAGMENT")
                .commit();
    }

    /**
     * Starts the settings read once per activity instance on the three-thread executor.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (requestSettings) {
            new RequestSettingsFromCamera().executeOnExecutor(executor);
            // Cleared after starting so onStart calls made when returning from child screens do
            // not send the request batch again.
            requestSettings = false;
        }
    }

    /**
     * Stops timers and the executor and unregisters from the client when the activity is destroyed
     * without going through quit; each step checks for null because quit may already have run it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        if (client != null) {
            client.setSettingsActivity(null);
        }
    }

    @Override
    public void onAddPressed() {

    }

    @Override
    public void onEditPressed() {

    }

    /**
     * Saves the current row values; a new save starts only when none exists yet or the previous
     * one has FINISHED, so a second tap during a save does nothing.
     */
    @Override
    public void onDonePressed() {
        Settings settings = getSelectedSettings();
        if (saveTask == null || saveTask.getStatus() == AsyncTask.Status.FINISHED) {
            saveTask = new SaveSettingsToCamera(settings).execute();
        }
    }

    /**
     * Leaves directly when nothing differs from `original`; otherwise offers to save first. The
     * save path here starts its own task without updating saveTask.
     */
    @Override
    public void onBackPressed() {
        final Settings settings = getSelectedSettings();
        // Relies on Settings.equals comparing every field, including the SD, SMTP and FTP
        // sub-objects.
        if (settings.equals(original)) {
            quit();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.save_changes)
                    .setMessage(R.string.do_you_want_to_save_changes)
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Discarding reports RESULT_CANCELED to the caller before the usual
                            // teardown in quit.
                            setResult(RESULT_CANCELED);
                            quit();
                        }
                    })
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // SaveSettingsToCamera calls quit in onPostExecute, so a confirmed
                            // save also closes the screen.
                            new SaveSettingsToCamera(settings).execute();
                        }
                    })
                    .show();
        }
    }

    /**
     * Reads every row into a new Settings object for comparison with `original`; the casts assume
     * each spinner holds items of the enum its field expects.
     */
    private Settings getSelectedSettings() {
        // Motion detection switched off overrides the spinner: the saved sensitivity becomes OFF
        // whatever item is selected.
        DetectionSensitivity detectionSensitivity = DetectionSensitivity.OFF;
        if (motionDetectionSetting.isChecked()) {
            detectionSensitivity = (DetectionSensitivity) detectionSensitivitySetting.getSelectedItem();
        }
        Settings settings = new Settings();
        // Spinners store the selected enum item, so the order of items in each list does not
        // affect the values saved here.
        settings.videoQuality = (VideoQuality) videoQualitySetting.getSelectedItem();
        settings.videoFlip = (VideoFlip) videoFlipSetting.getSelectedItem();
        settings.setNightVisionEnabled(nightVisionSetting.isChecked());
        // For other models nightVisionMode keeps its Settings default, which SaveSettingsToCamera
        // then compares with the original's value.
        if (client.camera.m_model.equals("IPCAM-3000") || client.camera.m_model.equals("IRUS")) {
            settings.nightVisionMode = (NightVision) nightVisionModeSetting.getSelectedItem();
        }
        settings.detectionSensitivity = detectionSensitivity;
        settings.notificationInterval = (NotificationInterval) notificationIntervalSetting.getSelectedItem();
        settings.recordMode = (RecordMode) recordingModeSetting.getSelectedItem();
        settings.notificationsEnabled = enableNotificationSetting.isChecked();
        if (client.camera.m_model.equals("IPCAM-3000") || client.camera.m_model.equals("IRUS")) {
            // These spinners are read even when their rows were not added to the list, so their
            // onCreate defaults go into the SD configuration for non-developer builds.
            MotionRecordTime preRecordTime = (MotionRecordTime) preRecordTimeSetting.getSelectedItem();
            MotionRecordTime motionTime = (MotionRecordTime) motionRecordTimeSetting.getSelectedItem();
            ContinuousRecordTime continueTime = (ContinuousRecordTime) continuousRecordTimeSetting.getSelectedItem();

            // The SD settings take the overwrite switch, the pre-record seconds, the
            // record-quality spinner position, whether the record mode is FULL_TIME, the
            // continuous and motion times, the snapshot and FTP switches, and the audio flag
            // copied from `original` because no row edits audio.
            settings.SDSettings = new MessageTypes.SMsgAVIoctrlSetSDCFG(overwriteVideoSetting.isChecked(),
                    preRecordTime.value,
                    videoRecordQualitySetting.selection,
                    settings.recordMode == RecordMode.FULL_TIME,
                    continueTime.value,
                    enableSnapSetting.isChecked(),
                    original.getSDSettings().sdrec_bAudio,
                    motionTime.value,
                    enableFtpSetting.isChecked());
        }
        // SMTP settings are taken from the summaries of the text rows; for builds outside this
        // test smtpSettings stays at the Settings default.
        if (client.camera.m_model.equals("IPCAM-3000") && Debugging.isSuperDeveloper()) {
            settings.email_enabled = enableMailSetting.isChecked();
            SmtpSettings smtpSettings = new SmtpSettings();
            smtpSettings.smtp_enable = smtpSetting.isChecked();
            smtpSettings.from_name = emailNameSetting.getSummary(getBaseContext());
            smtpSettings.from_addr = fromEmailSetting.getSummary(getBaseContext());
            smtpSettings.to_addr1 = toEmail1Setting.getSummary(getBaseContext());
            smtpSettings.to_addr2 = toEmail2Setting.getSummary(getBaseContext());
            smtpSettings.to_addr3 = toEmail3Setting.getSummary(getBaseContext());
            smtpSettings.smtp_serv = smtpServerSetting.getSummary(getBaseContext());
            try {
                // The port text is parsed as a decimal integer; empty or non-numeric text such as
                // "abc" gives 0 instead of failing the save.
                smtpSettings.smtp_port = Integer.parseInt(smtpPortSetting.getSummary(getBaseContext()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                smtpSettings.smtp_port = 0;
            }
            smtpSettings.enable_auth = smtpAuthSetting.isChecked();
            smtpSettings.user = smtpUserSetting.getSummary(getBaseContext());
            smtpSettings.pwd = smtpPasswordSetting.getSummary(getBaseContext());
            smtpSettings.ssl_enable = smtpSSLSetting.isChecked();
            settings.smtpSettings = smtpSettings;
        }
        // FTP values use the developer test, not the super-developer test used for showing the FTP
        // rows.
        if (client.camera.m_model.equals("IPCAM-3000") && Debugging.isDeveloper()) {
            FtpSettings ftpSettings = new FtpSettings();
            ftpSettings.ftp_enable = ftpSetting.isChecked();
            ftpSettings.server_addr = ftpServerSetting.getSummary(getBaseContext());
            try {
                // As with the SMTP port, a summary that is not a number becomes port 0.
                ftpSettings.ftp_port = Integer.parseInt(ftpPortSetting.getSummary(getBaseContext()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                ftpSettings.ftp_port = 0;
            }
            ftpSettings.user = ftpUserSetting.getSummary(getBaseContext());
            ftpSettings.pwd = ftpPasswordSetting.getSummary(getBaseContext());
            ftpSettings.directory = ftpFolderPathSetting.getSummary(getBaseContext());
            // The spinner position is stored directly as the FTP mode integer, 0 for PORT and 1
            // for PASV.
            ftpSettings.ftp_mode = ftpModeSetting.selection;
            settings.ftpSettings = ftpSettings;
        }
        return settings;
    }

    /**
     * Common exit path: leaves settings mode, writes the possibly changed camera object back into
     * the account's list at cameraNumber, stops the timer, unregisters from the client and shuts
     * the executor down before finishing.
     */
    private void quit() {
        client.setInSettingsMode(false);
        // Which account holds the camera list depends on the application state; in any other state
        // nothing is written back.
        ApplicationContext applicationContext = ((ApplicationContext) getApplicationContext());
        if (applicationContext.state == ApplicationContext.State.IPCam) {
            applicationContext.smarthome.account.getCameras().set(cameraNumber, client.camera);
        } else if (applicationContext.state == ApplicationContext.State.ICS2000) {
            applicationContext.getSmartHomeContext().account.getCameras().set(cameraNumber, client.camera);
        }
        if (timer != null) {
            timer.cancel();
        }
        client.setSettingsActivity(null);
        // Clears the render activity's grid image; this depends on the client still having a
        // render activity when the screen is left.
        client.getRenderActivity().setGridImage(null);
        client = null;
        // quit assumes the executor has not already been shut down and set to null by the cancel
        // listener or onDestroy.
        executor.shutdown();
        executor = null;
        finish();
    }

    /**
     * Stores the new switch state first, then applies cross-row rules: notifications need motion
     * detection, and the SMTP and FTP switches enable or disable the rows of their groups.
     */
    @Override
    public void onCheckedChanged(SwitchSetting setting, boolean checked) {
        setting.setChecked(checked);
        if (setting == enableNotificationSetting) {
            // Turning notifications on while motion detection is off switches motion detection on,
            // since a sensitivity of OFF is saved whenever that switch is off.
            if (!motionDetectionSetting.isChecked() && checked) {
                motionDetectionSetting.setChecked(true);
                motionDetectionSetting.post(motionDetectionSetting);
                if (client.camera.m_model.equals("IPCAM-3000")) {
                    // Raise a low detection sensitivity to high
                    if (detectionSensitivitySetting.selection < 5) {
                        // Sensitivity positions 0 to 4 run from MINIMAL to MEDIUM, so a position
                        // below 5 is replaced by HIGH at position 5; for example, EXTRA_LOW at
                        // position 1 becomes HIGH.
                        detectionSensitivitySetting.setSelectedItem(DetectionSensitivity.HIGH);
                        detectionSensitivitySetting.post(detectionSensitivitySetting);
                    }
                }
            }
        } else if (setting == smtpSetting) {
            // The second and third recipient rows are enabled and disabled with the group even
            // though they are not added to the visible list.
            emailNameSetting.setEnabled(checked);
            emailNameSetting.post(emailNameSetting);
            fromEmailSetting.setEnabled(checked);
            fromEmailSetting.post(fromEmailSetting);
            toEmail1Setting.setEnabled(checked);
            toEmail1Setting.post(toEmail1Setting);
            toEmail2Setting.setEnabled(checked);
            toEmail2Setting.post(toEmail2Setting);
            toEmail3Setting.setEnabled(checked);
            toEmail3Setting.post(toEmail3Setting);
            smtpServerSetting.setEnabled(checked);
            smtpServerSetting.post(smtpServerSetting);
            smtpPortSetting.setEnabled(checked);
            smtpPortSetting.post(smtpPortSetting);
            smtpAuthSetting.setEnabled(checked);
            smtpAuthSetting.post(smtpAuthSetting);
            smtpUserSetting.setEnabled(checked);
            smtpUserSetting.post(smtpUserSetting);
            smtpPasswordSetting.setEnabled(checked);
            smtpPasswordSetting.post(smtpPasswordSetting);
            smtpSSLSetting.setEnabled(checked);
            smtpSSLSetting.post(smtpSSLSetting);

        }  else if (setting == ftpSetting) {
            // Same enable pattern for the FTP rows; the FTP mode spinner follows the switch too.
            ftpServerSetting.setEnabled(checked);
            ftpServerSetting.post(ftpServerSetting);
            ftpPortSetting.setEnabled(checked);
            ftpPortSetting.post(ftpPortSetting);
            ftpUserSetting.setEnabled(checked);
            ftpUserSetting.post(ftpUserSetting);
            ftpPasswordSetting.setEnabled(checked);
            ftpPasswordSetting.post(ftpPasswordSetting);
            ftpFolderPathSetting.setEnabled(checked);
            ftpFolderPathSetting.post(ftpFolderPathSetting);
            ftpModeSetting.setEnabled(checked);
            ftpModeSetting.post(ftpModeSetting);
        }
    }

    /**
     * Applies cross-row rules for spinner changes and then stores the new position; until that
     * last line, the changed spinner's selection still holds its previous position.
     */
    @Override
    public void onItemSelected(SpinnerSetting setting, int position) {
        // Position 1 in the mode list is MANUAL, so the force-night-vision switch is only editable
        // in manual mode.
        if (setting == nightVisionModeSetting) {
            nightVisionSetting.setEnabled(position == 1);
            nightVisionSetting.post(nightVisionSetting);
        } else if (setting == recordingModeSetting) {
            // Position 2 of the record modes is ALARM; alarm recording needs motion detection, so
            // the switch is turned on and, for the one model, a low sensitivity is raised as
            // above.
            if ((position == 2) && !motionDetectionSetting.isChecked()) {
                motionDetectionSetting.setChecked(true);
                motionDetectionSetting.post(motionDetectionSetting);
                if (client.camera.m_model.equals("IPCAM-3000")) {
                    // Raise a low detection sensitivity to high
                    if (detectionSensitivitySetting.selection < 5) {
                        detectionSensitivitySetting.setSelectedItem(DetectionSensitivity.HIGH);
                        detectionSensitivitySetting.post(detectionSensitivitySetting);
                    }
                }

            }
        } else if (setting == detectionSensitivitySetting) {
            // Picking any sensitivity implies motion detection should be on, otherwise
            // getSelectedSettings would save OFF.
            if (!motionDetectionSetting.isChecked()) {
                motionDetectionSetting.setChecked(true);
                motionDetectionSetting.post(motionDetectionSetting);
            }
        }
        setting.selection= position;
    }

    /**
     * Handles taps on plain rows: opens the snapshot viewer or the wifi screen, or opens a text
     * dialog after recording which row it is for in currentlyEdittingSetting.
     */
    @Override
    public void onSettingPressed(Setting setting) {
        if (setting == showSnapShotsSetting) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setType(IOTC_Client.SNAPSHOT_PATH);
            startActivity(intent);
        } else if (setting == wifiSetting) {
            // Before opening the wifi screen the client is put in wifi-settings mode and its
            // stream paused; request code 0 has no branch in onActivityResult.
            Intent intent = new Intent(getApplicationContext(), CameraWifiActivity.class);
            client.setInWifiSettingsMode();
            client.pauseStreaming(true,true);
            intent.putExtra("camPos", cameraNumber);
            intent.putExtra("uid", client.camera.m_UID);
            startActivityForResult(intent, 0);
        } else if (setting == emailNameSetting) {
            // Each dialog stores a code that onNameEntered uses to route the typed text: 0 name, 1
            // sender, 2 first recipient, 5 to 8 SMTP server, port, user and password, 9 to 13 FTP
            // server, port, user, password and folder.
            currentlyEdittingSetting = 0;
            NameDialogFragment.newInstance(
                    getString(R.string.in_whose_name_should_the_mail_be_send),
                    getString(R.string.name),
                    emailNameSetting.getSummary(getBaseContext()),
                    getString(R.string.ok),
                    getString(R.string.cancel)
            ).show(getSupportFragmentManager(), "NAME_DIALOG");
        }  else if (setting == fromEmailSetting) {
            currentlyEdittingSetting = 1;
            NameDialogFragment.newInstance(
                    getString(R.string.from_which_email_address_should_the_mail_be_send),
                    getString(R.string.email_address),
                    fromEmailSetting.getSummary(getBaseContext()),
                    getString(R.string.ok),
                    getString(R.string.cancel)
            ).show(getSupportFragmentManager(), "NAME_DIALOG");
        } else if (setting == toEmail1Setting) {
            currentlyEdittingSetting = 2;
            NameDialogFragment.newInstance(
                    getString(R.string.to_which_email_address_should_the_mail_be_send),
                    getString(R.string.email_address),
                    toEmail1Setting.getSummary(getBaseContext()),
                    getString(R.string.ok),
                    getString(R.string.cancel)
            ).show(getSupportFragmentManager(), "NAME_DIALOG");
        } else if (setting == smtpServerSetting) {
            currentlyEdittingSetting = 5;
            NameDialogFragment.newInstance(
                    getString(R.string.title_is_missing),
                    getString(R.string.smtp_server),
                    smtpServerSetting.getSummary(getBaseContext()),
                    getString(R.string.ok),
                    getString(R.string.cancel)
            ).show(getSupportFragmentManager(), "NAME_DIALOG");
        } else if (setting == smtpPortSetting) {
            currentlyEdittingSetting = 6;
            NameDialogFragment.newInstance(
                    getString(R.string.title_is_missing),
                    getString(R.string.smtp_server),
                    smtpPortSetting.getSummary(getBaseContext()),
                    getString(R.string.ok),
                    getString(R.string.cancel)
            ).show(getSupportFragmentManager(), "NAME_DIALOG");
        } else if (setting == smtpUserSetting) {
            currentlyEdittingSetting = 7;
            NameDialogFragment.newInstance(
                    getString(R.string.title_is_missing),
                    getString(R.string.username),
                    smtpUserSetting.getSummary(getBaseContext()),
                    getString(R.string.ok),
                    getString(R.string.cancel)
            ).show(getSupportFragmentManager(), "NAME_DIALOG");
        } else if (setting == smtpPasswordSetting) {
            currentlyEdittingSetting = 8;
            NameDialogFragment.newInstance(
                    getString(R.string.title_is_missing),
                    getString(R.string.password),
                    smtpPasswordSetting.getSummary(getBaseContext()),
                    getString(R.string.ok),
                    getString(R.string.cancel)
            ).show(getSupportFragmentManager(), "NAME_DIALOG");
        } else if (setting == ftpServerSetting) {
            currentlyEdittingSetting = 9;
            NameDialogFragment.newInstance(
                    getString(R.string.title_is_missing),
                    getString(R.string.ftp_server_address),
                    ftpServerSetting.getSummary(getBaseContext()),
                    getString(R.string.ok),
                    getString(R.string.cancel)
            ).show(getSupportFragmentManager(), "NAME_DIALOG");
        } else if (setting == ftpPortSetting) {
            currentlyEdittingSetting = 10;
            NameDialogFragment.newInstance(
                    getString(R.string.title_is_missing),
                    getString(R.string.ftp_port),
                    ftpPortSetting.getSummary(getBaseContext()),
                    getString(R.string.ok),
                    getString(R.string.cancel)
            ).show(getSupportFragmentManager(), "NAME_DIALOG");
        } else if (setting == ftpUserSetting) {
            currentlyEdittingSetting = 11;
            NameDialogFragment.newInstance(
                    getString(R.string.title_is_missing),
                    getString(R.string.ftp_user),
                    ftpUserSetting.getSummary(getBaseContext()),
                    getString(R.string.ok),
                    getString(R.string.cancel)
            ).show(getSupportFragmentManager(), "NAME_DIALOG");
        } else if (setting == ftpPasswordSetting) {
            currentlyEdittingSetting = 12;
            NameDialogFragment.newInstance(
                    getString(R.string.title_is_missing),
                    getString(R.string.ftp_user),
                    ftpPasswordSetting.getSummary(getBaseContext()),
                    getString(R.string.ok),
                    getString(R.string.cancel)
            ).show(getSupportFragmentManager(), "NAME_DIALOG");
        } else if (setting == ftpFolderPathSetting) {
            currentlyEdittingSetting = 13;
            NameDialogFragment.newInstance(
                    getString(R.string.title_is_missing),
                    getString(R.string.upload_path),
                    ftpFolderPathSetting.getSummary(getBaseContext()),
                    getString(R.string.ok),
                    getString(R.string.cancel)
            ).show(getSupportFragmentManager(), "NAME_DIALOG");
        }
    }

    @Override
    public void onButtonPressed(ButtonSetting setting) {
        if (setting == formatSdCardSetting) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.camera_delete_all_sd_data)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // FormatSdCard starts only after the user confirms, because the format
                            // deletes all SD data.
                            new FormatSdCard().execute();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else if (setting == updateFirmwareSetting) {
            Log.i("camera update", "IOTYPE_USER_IPCAM_OTA_DOWNLOAD_REQ");
            // The update path is chosen from the model row's text: a prefix match sends a
            // device-info request, while three exact model names get a URL-based update followed
            // by a timed wait and finish.
            if (cameraModelSetting.getSummary(getBaseContext()).startsWith("IPCAM-2000")) {
                // State 1 blocks a second device-info request until updateState changes;
                // update_counter restarts so updateFirmware can again make up to three attempts.
                if (client != null && updateState != 1) {
                    byte[] sendVal = MessageTypes.SMsgAVIoctrlDeviceInfoReq.parseContent();
                    Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 1507)",
                            Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                    AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 1507, sendVal, sendVal.length);
                    updateState = 1;
                    update_counter = 0;
                    updateFirmwareSetting.setEnabled(false);
                    updateFirmwareSetting.post(updateFirmwareSetting);
                }
            } else if (cameraModelSetting.getSummary(getBaseContext()).equals("IPCAM-3000")
                    || cameraModelSetting.getSummary(getBaseContext()).equals("Cube")
                    || cameraModelSetting.getSummary(getBaseContext()).equals("IRUS")) {
                // State 2 blocks a repeat request, and updateFirmware also refuses to send while
                // the state is 2.
                if (client != null && (updateState!=2)) {
                    byte[] url_bytes = outdoorFirmwareUrl.getBytes();
                    int type = 1;
                    // Request layout: bytes 0 to 3 hold the type 1 as a little-endian int, the URL
                    // starts at byte 4, and bytes 132 to 135 hold a zero int, so the URL has 128
                    // bytes of room.
                    byte[] sendBuff = new byte[136];
                    byte[] type_b = Packet.intToByteArray_Little(type);
                    byte[] unused = Packet.intToByteArray_Little(0);
                    System.arraycopy(type_b, 0, sendBuff, 0, type_b.length);
                    System.arraycopy(url_bytes, 0, sendBuff, 4, url_bytes.length);
                    System.arraycopy(unused, 0, sendBuff, 132, unused.length);
                    Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 61864)",
                            Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                    AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 61864, sendBuff, 136);
                    updateState = 2;
                    // The camera is stopped right after the request is sent, before the progress
                    // dialog starts.
                    client.stopCamera(false);
                    update_counter = 0;
                    updateFirmwareSetting.setEnabled(false);
                    updateFirmwareSetting.post(updateFirmwareSetting);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Show progress while the camera installs the update
                            Log.d("Starting task: reboot progress dialog", Log.Category.ASYNC_TASKS);
                            // Fixed wait rather than real progress: 100 steps of 600 ms fill the
                            // bar in about 60 seconds, after which the dialog is dismissed on the
                            // UI thread and the activity finishes.
                            final ProgressDialog progressDialog = Dialogs.createProgressDialog(IPCamSettingsActivity.this);
                            progressDialog.setTitle(R.string.rebooting);
                            progressDialog.setMessage(getResources().getString(R.string.waiting_for_camera_to_boot_up2));
                            progressDialog.setIndeterminate(false);
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);

                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setCancelable(false);
                            progressDialog.setMax(100);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Looper.prepare();
                                    for (int i = 0; i < 100; i++) {
                                        try {
                                            Thread.sleep(600);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        progressDialog.incrementProgressBy(1);
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                        }
                                    });
                                    // finish is called from the worker thread after the dismiss
                                    // has been queued to the UI thread, so the screen closes
                                    // whether or not the camera has come back.
                                    finish();
                                }
                            }).start();
                        }
                    });
                }
            }
        } else if (setting == showRecordingsSetting) {
            openRecordings(null);
        } else if (setting == detectionGridSetting) {
            openDetectionGridSettings(null);
        } else if (setting == rebootButton) {
            // Sends message type 61604 with the 8-byte stream-control request for this client's
            // channel id, then shows the same 60-second fixed wait as the update path.
            byte[] byteContent = MessageTypes.SMsgAVIoctrlGetStreamCtrlReq.parseContent(client.m_CID);
            Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 61604)",
                    Log.Category.IPC2000_OUTGOING_COMMUNICATION);
            AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 61604, byteContent, 8);
            final ProgressDialog progressDialog = Dialogs.createProgressDialog(IPCamSettingsActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.waiting_for_camera_to_boot_up));
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressNumberFormat(null);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.show();
            // The counting thread only sleeps and advances the bar; dismissing and finishing
            // happen together on the UI thread after the 100th step.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();

                    Log.d("Starting task: waiting for ipcam reboot to complete", Log.Category.ASYNC_TASKS);
                    for (int i = 0; i < 100; i++) {
                        try {
                            Thread.sleep(600);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        progressDialog.incrementProgressBy(1);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            finish();
                        }
                    });
                }
            }).start();
            // Runs on the calling thread straight after the counting thread starts, so the camera
            // is stopped while the progress bar is still at the start.
            client.stopCamera(false);
        }
    }

    /**
     * Opens the recordings list for this camera; it stops video and stores the camera back into
     * the account first, so the playback screen works on the current camera object.
     */
    public void openRecordings(View v) {
        if (client != null) {
            client.stopVideo();
            if (ApplicationContext.getInstance().state == ApplicationContext.State.IPCam) {
                ApplicationContext.getInstance().smarthome.account.getCameras().set(cameraNumber, client.camera);
            } else if (ApplicationContext.getInstance().state == ApplicationContext.State.ICS2000) {
                ApplicationContext.getInstance().getSmartHomeContext().account.getCameras().set(cameraNumber, client.camera);
            }
            Intent intent = new Intent(getApplicationContext(), EventListActivity.class);
            intent.putExtra("camPos", cameraNumber);
            // Downloads are enabled only when the model row's text is exactly the one model string
            // checked here.
            intent.putExtra("download", cameraModelSetting.getSummary(getBaseContext()).equals("IPCAM-3000"));
            Log.d("updating camera " + cameraNumber + " for use with the playback list.");
            client.setInSettingsMode(false);
            // Request code 102; onActivityResult then closes this screen for two models or when
            // the client is gone.
            startActivityForResult(intent, 102);
        }
    }

    /**
     * Opens the detection-area editor with the current unsaved row values and the grid arrays;
     * results come back under request code 101.
     */
    public void openDetectionGridSettings(View v) {
        if (client != null) {
            // The sensitivity passed on is OFF when the motion switch is off, because it comes
            // from getSelectedSettings rather than the spinner.
            Settings settings = getSelectedSettings();
            Intent intent = new Intent(getApplicationContext(), DetectionGridSettingsActivity.class);
            intent.putExtra("camPos", cameraNumber);
            intent.putExtra("motion", settings.detectionSensitivity.value);
            intent.putExtra("mail", settings.email_enabled);
            intent.putExtra("ftp", settings.getFtpSettings().ftp_enable);
            intent.putExtra("startX", grid_startX);
            intent.putExtra("startY", grid_startY);
            intent.putExtra("endX", grid_endX);
            intent.putExtra("endY", grid_endY);
            startActivityForResult(intent, 101);
        }
    }

    static int compareFwVersion(String latest, String current) {
        String[] currentVersion = current.split("\\.");
        String[] latestVersion = latest.split("\\.");
        Log.i("camera update", "" + latest + " > " + current + " ?");
        int parts = Math.max(currentVersion.length, latestVersion.length);
        for (int i = 0; i < parts; i++) {
            int currentPart = i < currentVersion.length ? Integer.parseInt(currentVersion[i].trim()) : 0;
            int latestPart = i < latestVersion.length ? Integer.parseInt(latestVersion[i].trim()) : 0;
            if (latestPart != currentPart) {
                // The first differing part decides, so later parts are not compared once one
                // differs.
                return latestPart > currentPart ? 1 : 0;
            }
        }
        return 0;
    }

    /**
     * Asks the firmware service for the newest version for this model, account, current version
     * and camera UID. If it is newer, sends the update config as message 1505 and sets state 3; if
     * not, shows the latest-version summary. It posts UI changes through runOnUiThread, so it can
     * be called from a worker thread.
     */
    void checkFirmwareUpdate(String model) {
        Log.d("starting task: check camera firmware update", Log.Category.ASYNC_TASKS);
        ApplicationContext applicationContext = (ApplicationContext) getApplicationContext();
        Account account;
        // The account comes from the same application-state choice as in quit; in any other state
        // it is null, and the resulting exception is caught by the catch below, so nothing is
        // shown.
        if (applicationContext.state == ApplicationContext.State.IPCam) {
            account = applicationContext.smarthome.account;
        } else if (applicationContext.state == ApplicationContext.State.ICS2000) {
            account = applicationContext.getSmartHomeContext().account;
        } else {
            account = null;
        }
        try {
            HttpResponse response = HttpFactory.checkCameraFirmwareVersion(account.email, account.password, model,
                    mFWVersion, client.camera.m_UID).execute();
            if (response.isOk()) {
                // Fallback version and URL used when the response body lacks them.
                String latestVersion = "1.1.0.4";
                // The setting smarthome.cloud points the firmware server at another host (this machine in tests).
                String firmwareUrl = System.getProperty("smarthome.cloud", "http://firmware-server.example") + "/ipcam/firmware/1.1.3.4/update-appfs.bin";
                JSONObject object = new JSONObject(response.body);
                // An empty version string is ignored and the fallback kept, whereas any "url"
                // value, even an empty one, replaces the default URL.
                if (object.has("version") && object.getString("version") != null
                        && object.getString("version").length() > 0) {
                    latestVersion = object.getString("version");
                }
                if (object.has("url")) {
                    firmwareUrl = object.getString("url");
                }
                Log.i("fw_version=" + latestVersion + ",url=" + firmwareUrl);
                Log.i("current firmware version = " + mFWVersion);
                // compareFwVersion throws for non-numeric parts; that exception is caught below,
                // leaving the status row unchanged.
                if (compareFwVersion(latestVersion, mFWVersion) > 0) {
                    updateState = 3;
                    Log.i("send IOTYPE_USER_IPCAM_OTA_CONFIG_REQ");
                    byte[] versionBuff = latestVersion.getBytes();
                    byte[] modelBuff = model.getBytes();
                    byte[] urlBuff = firmwareUrl.getBytes();
                    // Config layout of 542 bytes: version at offset 0 with room for 15 bytes,
                    // model at 15 with room for 15, URL from 30 to the end; unused bytes stay
                    // zero.
                    byte[] sendBuff = new byte[542];
                    System.arraycopy(versionBuff, 0, sendBuff, 0, versionBuff.length);
                    System.arraycopy(modelBuff, 0, sendBuff, 15, modelBuff.length);
                    System.arraycopy(urlBuff, 0, sendBuff, 30, urlBuff.length);
                    Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 1505)",
                            Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                    AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 1505, sendBuff, 542);
                    // Returning here leaves the status row on its previous summary; only the
                    // not-newer path sets "latest version".
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        firmwareInfoSetting.setSummary(R.string.you_have_the_latest_version);
                        firmwareInfoSetting.post(firmwareInfoSetting);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void checkFirmwareUpdateWithConfig(String model) {
        Log.d("starting task: check camera firmware update", Log.Category.ASYNC_TASKS);
        ApplicationContext applicationContext = (ApplicationContext) getApplicationContext();
        Account account;
        if (applicationContext.state == ApplicationContext.State.IPCam) {
            account = applicationContext.smarthome.account;
        } else if (applicationContext.state == ApplicationContext.State.ICS2000) {
            account = applicationContext.getSmartHomeContext().account;
        } else {
            account = null;
        }
        try {
            HttpResponse response = HttpFactory.checkCameraFirmwareVersion(account.email, account.password, model,
                    mFWVersion, client.camera.m_UID).execute();
            if (response.isOk()) {
                String latestVersion = "0.1.9.0";
                // The setting smarthome.cloud points the firmware server at another host (this machine in tests).
                String firmwareUrl = System.getProperty("smarthome.cloud", "http://firmware-server.example") + "/ipcam/firmware/v200/0.1.9.0/3518ev200-appfs.bin";
                // Default config URL, used unless the response provides url_config.
                String configUrl = System.getProperty("smarthome.cloud", "http://firmware-server.example") + "/ipcam/firmware/v200/0.1.9.0/3518ev200-appfs-ver.bin";
                JSONObject object = new JSONObject(response.body);
                if (object.has("version") && object.getString("version") != null
                        && object.getString("version").length() > 0) {
                    latestVersion = object.getString("version");
                }
                if (object.has("url")) {
                    firmwareUrl = object.getString("url");
                }
                if (object.has("url_config")) {
                    configUrl = object.getString("url_config");
                }
                Log.i("fw_version=" + latestVersion + ",url=" + firmwareUrl);
                Log.i("current firmware version = " + mFWVersion);
                if (compareFwVersion(latestVersion, mFWVersion) > 0) {
                    updateState = 3;
                    Log.i("send IOTYPE_USER_IPCAM_OTA_CONFIG_REQ");
                    byte[] versionBuff = latestVersion.getBytes();
                    byte[] modelBuff = model.getBytes();
                    byte[] urlBuff = firmwareUrl.getBytes();
                    byte[] configUrlBuff = configUrl.getBytes();
                    // Same 542-byte message as above, but the firmware URL now has 256 bytes of
                    // room, offsets 30 to 285, and the config URL takes offsets 286 to 541.
                    byte[] sendBuff = new byte[542];
                    System.arraycopy(versionBuff, 0, sendBuff, 0, versionBuff.length);
                    System.arraycopy(modelBuff, 0, sendBuff, 15, modelBuff.length);
                    System.arraycopy(urlBuff, 0, sendBuff, 30, urlBuff.length);
                    System.arraycopy(configUrlBuff, 0, sendBuff, 286, configUrlBuff.length);
                    Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 1505)",
                            Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                    AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 1505, sendBuff, 542);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        firmwareInfoSetting.setSummary(R.string.you_have_the_latest_version);
                        firmwareInfoSetting.post(firmwareInfoSetting);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the install request, message type 1511 with payload 0x01, and counts the attempt; once
     * the guard fails it gives up, marks state 4, shows the update as available with the button
     * enabled, and resets the timer.
     */
    public void updateFirmware() {
        Log.i("camera update", "IOTYPE_USER_IPCAM_OTA_UPDATE_REQ");
        if (client != null && updateState != 2 && update_counter < 3) {//don't update while an outdoor update is in progress or after 3 failed attempts
            // With update_counter starting at 0, calls one to three send the request and raise it
            // to 3; the fourth call takes the give-up branch.
            Toast.makeText(this, R.string.camera_update_firmware, Toast.LENGTH_LONG).show();
            byte[] sendBuff = new byte[]{0x01};
            Log.i("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 1511)",
                    Log.Category.IPC2000_OUTGOING_COMMUNICATION);
            AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 1511, sendBuff, sendBuff.length);
            update_counter += 1;
        } else {
            System.out.println("3 fails Abort update");
            Toast.makeText(this, R.string.update_available, Toast.LENGTH_LONG).show();
            // State 4 with the button enabled lets the user start the update by hand through
            // onButtonPressed.
            updateState = 4;
            firmwareInfoSetting.setSummary(R.string.update_available);
            firmwareInfoSetting.post(firmwareInfoSetting);
            updateFirmwareSetting.setEnabled(true);
            updateFirmwareSetting.post(updateFirmwareSetting);
            // The timer is replaced because a cancelled Timer accepts no new tasks.
            timer.cancel();
            timer = new Timer();
        }
    }

    /**
     * Routes dialog text to the row chosen in onSettingPressed; codes without a case, such as 3
     * and 4, ignore the text.
     */
    @Override
    public void onNameEntered(String name) {
        switch (currentlyEdittingSetting) {
            case 0:
                emailNameSetting.setSummary(name);
                emailNameSetting.post(emailNameSetting);
                break;
            case 1:
                fromEmailSetting.setSummary(name);
                fromEmailSetting.post(fromEmailSetting);
                break;
            case 2:
                toEmail1Setting.setSummary(name);
                toEmail1Setting.post(toEmail1Setting);
                break;
            case 5:
                smtpServerSetting.setSummary(name);
                smtpServerSetting.post(smtpServerSetting);
                break;
            case 6:
                smtpPortSetting.setSummary(name);
                smtpPortSetting.post(smtpPortSetting);
                break;
            case 7:
                smtpUserSetting.setSummary(name);
                smtpUserSetting.post(smtpUserSetting);
                break;
            case 8:
                smtpPasswordSetting.setSummary(name);
                smtpPasswordSetting.post(smtpPasswordSetting);
                break;
            case 9:
                ftpServerSetting.setSummary(name);
                ftpServerSetting.post(ftpServerSetting);
                break;
            case 10:
                ftpPortSetting.setSummary(name);
                ftpPortSetting.post(ftpPortSetting);
                break;
            case 11:
                ftpUserSetting.setSummary(name);
                ftpUserSetting.post(ftpUserSetting);
                break;
            case 12:
                ftpPasswordSetting.setSummary(name);
                ftpPasswordSetting.post(ftpPasswordSetting);
                break;
            case 13:
                ftpFolderPathSetting.setSummary(name);
                ftpFolderPathSetting.post(ftpFolderPathSetting);
                break;
        }
    }

    /**
     * No action for the dialog's warning button or for text changes while typing; only
     * onNameEntered updates rows.
     */
    @Override
    public void onWarningPressed() {}

    @Override
    public void onNameChanged(EditText nameEditText, Editable s) {}

    /**
     * Handles returns from the detection-grid editor (101) and the recordings list (102).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 returns the sensitivity and grid coordinates chosen in the editor as extras,
        // each applied only when present.
        if (requestCode == 101) {
            if (data.hasExtra(Extras.EXTRA_SENSITIVITY)) {
                DetectionSensitivity detectionSensitivity = (DetectionSensitivity) detectionSensitivitySetting.getSelectedItem();
                // The current selection is the default, so a missing or unchanged value leaves the
                // rows alone; only a different integer is applied.
                int sensitivity = data.getIntExtra(Extras.EXTRA_SENSITIVITY, detectionSensitivity.value);
                // Check int value for changes
                if (sensitivity != detectionSensitivity.value) {
                    // Changing `original` as well makes the later save treat this sensitivity as
                    // already on the camera, so it sends no motion message for this change alone.
                    original.detectionSensitivity = DetectionSensitivity.valueOf(sensitivity);
                    detectionSensitivitySetting.setSelectedItem(DetectionSensitivity.valueOf(sensitivity));
                    detectionSensitivitySetting.post(detectionSensitivitySetting);
                    // A returned sensitivity of OFF switches motion detection off; any other value
                    // switches it on.
                    boolean enabled = DetectionSensitivity.valueOf(sensitivity) != DetectionSensitivity.OFF;
                    motionDetectionSetting.setChecked(enabled);
                    motionDetectionSetting.post(motionDetectionSetting);
                }
            }
            if (data.hasExtra(Extras.EXTRA_STARTX)) {
                // Whole arrays are replaced, so the saved grid is exactly what the editor
                // returned.
                grid_startX = data.getIntArrayExtra(Extras.EXTRA_STARTX);
            }
            if (data.hasExtra(Extras.EXTRA_STARTY)) {
                grid_startY = data.getIntArrayExtra(Extras.EXTRA_STARTY);
            }
            if (data.hasExtra(Extras.EXTRA_ENDX)) {
                grid_endX = data.getIntArrayExtra(Extras.EXTRA_ENDX);
            }
            if (data.hasExtra(Extras.EXTRA_ENDY)) {
                grid_endY = data.getIntArrayExtra(Extras.EXTRA_ENDY);
            }
        } else if (requestCode == 102) {
            // After playback the screen closes if the client is gone or for the two models matched
            // here.
            if ((client == null) || (client.camera.m_model.equals("IPCAM-3000")|| (client.camera.m_model.equals("IRUS")))) {
                finish();
            }
        }
    }

    /**
     * Sends the SD-card format request, then a device-info request, waiting on a fresh
     * settingsReadySignal after each. A timed-out wait still returns 200; only an interrupt
     * returns -3, which shows the formatting-failed toast.
     */
    private final class FormatSdCard extends AsyncTask<Void, String, Integer> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = Dialogs.createProgressDialog(IPCamSettingsActivity.this);
            dialog.setTitle(R.string.formatting_sd_card);
            dialog.setMessage(getString(R.string.please_wait));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            super.onPostExecute(resultCode);
            // The dialog is only dismissed while the activity is not finishing.
            if (!IPCamSettingsActivity.this.isFinishing()) {
                dialog.dismiss();

                if (resultCode == -3) {
                    Toast.makeText(IPCamSettingsActivity.this, getString(R.string.formatting_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return runInBackground();
        }

        private Integer runInBackground() {
            try {
                // A latch with a count of 1 is replaced before each request so one notifyReady
                // call ends each wait.
                settingsReadySignal = new CountDownLatch(1);
                byte[] request = new byte[8];
                // Request layout: a zero little-endian int in bytes 0 to 3 and zero padding to 8
                // bytes, sent as message type 896.
                System.arraycopy(Packet.intToByteArray_Little(0), 0, request, 0, 4);
                Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 896)",
                        Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 896, request, request.length);

                // Waits up to 10 seconds; the result is not checked, so the device-info request
                // follows whether or not a reply arrived.
                settingsReadySignal.await(10, TimeUnit.SECONDS);
                settingsReadySignal = new CountDownLatch(1);
                byte[] deviceInfoRequest = new byte[268];
                Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 816)", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 816, deviceInfoRequest, deviceInfoRequest.length);
                // Sends the same 268-byte zeroed message 816 as RequestSettingsFromCamera, then
                // waits up to 5 seconds before finishing.
                settingsReadySignal.await(5, TimeUnit.SECONDS);

            } catch (InterruptedException e) {
                e.printStackTrace();
                return -3;
            }
            return 200;
        }
    }

    /**
     * Writes the snapshot to the camera by comparing it with `original` group by group, sending
     * one control message per changed group, and calls quit when done; it does not update
     * `original`.
     */
    private final class SaveSettingsToCamera extends AsyncTask<Void, String, Object> {

        private Settings settings;
        private ProgressDialog dialog;

        public SaveSettingsToCamera(Settings settings) {
            this.settings = settings;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = Dialogs.createProgressDialog(IPCamSettingsActivity.this);
            dialog.setTitle(R.string.saving_settings);
            dialog.setMessage(getString(R.string.please_wait));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Object voids) {
            super.onPostExecute(voids);
            // Leaving through quit only happens while the activity is not already finishing.
            if (!IPCamSettingsActivity.this.isFinishing()) {
                dialog.dismiss();
                quit();
            }
        }

        /**
         * Releases any waiter on settingsReadySignal and clears it; notifyReady checks for null,
         * so later replies are ignored.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            settingsReadySignal.countDown();
            settingsReadySignal = null;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            // `original` is copied to a local that shadows the field.
            IPCamSettingsActivity activity = IPCamSettingsActivity.this;
            Settings original = activity.original;
            // VideoQuality is compared by identity and sent as the enum ordinal, not the spinner
            // position, so the value sent does not depend on whether ULTRA_HIGH was offered.
            if (original.videoQuality != settings.videoQuality) {
                byte[] setStreamCtrlBuf = MessageTypes.SMsgAVIoctrlSetStreamCtrlReq.parseContent(IOTC_Client.defaultChannel, (byte) settings.videoQuality.ordinal());
                Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 800)",
                        Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 800, setStreamCtrlBuf, 8);
                if (activity.client != null) {
                    // The client's own videoQuality field is updated to match what was sent.
                    activity.client.videoQuality = settings.videoQuality;
                }
            }
            if (original.videoFlip != settings.videoFlip) {
                byte[] channelBuff = Packet.intToByteArray_Little(IOTC_Client.defaultChannel);
                byte[] sendBuff = new byte[8];
                System.arraycopy(channelBuff, 0, sendBuff, 0, 4);
                // Flip request: channel as a little-endian int in bytes 0 to 3 and the flip
                // ordinal in byte 4, 8 bytes in total.
                sendBuff[4] = (byte) settings.videoFlip.ordinal();
                Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 880)",
                        Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 880, sendBuff, 8);
            }

            // Because && binds tighter than ||, the message is sent when the enabled flag changed,
            // or the mode changed, or the model row does not start with the prefix and the
            // original day or night value is 0. For example, with no changes and original.day 0 on
            // such a model, it is still sent.
            if ((original.isNightVisionEnabled()!= settings.isNightVisionEnabled()
                    || original.nightVisionMode != settings.nightVisionMode
                    || !cameraModelSetting.getSummary(getBaseContext()).startsWith("IPCAM-2000")
                    && (original.day == 0 || original.night == 0))) { // also send when day/night values are not set yet
                byte[] AVIOCtrlMsg;
                // The prefix-matched model takes the 8-byte environment message 864; other models
                // take the 58-byte message 61489 with mode ordinal, environment value and day and
                // night values.
                if (cameraModelSetting.getSummary(getBaseContext()).startsWith("IPCAM-2000")) {
                    AVIOCtrlMsg = MessageTypes.SMsgAVIoctrlSetEnvironmentReq.parseContent(IOTC_Client.defaultChannel,
                            (byte) settings.environmentMode.value);
                    Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 864)",
                            Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                    AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 864, AVIOCtrlMsg, 8);
                } else {
                    AVIOCtrlMsg = MessageTypes.SMsgNightVisionInfo.parseContent(settings.nightVisionMode.ordinal(),
                            settings.environmentMode.value, settings.day, settings.night);
                    Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 61489)",
                            Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                    AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 61489, AVIOCtrlMsg, 58);
                }
            }


            // A change in sensitivity, email notification or FTP enable resends the full
            // motion-detection message 804, since all three travel in it for the long form.
            if ((original.detectionSensitivity != settings.detectionSensitivity
                    || original.email_enabled != settings.email_enabled
                    || original.getFtpSettings().ftp_enable != settings.getFtpSettings().ftp_enable)) {
                byte[] sendBuff;
                // The two listed models get the long form with email, FTP and the three grid
                // areas; other models get the sensitivity only.
                if (client.camera.m_model.equals("IPCAM-3000") || client.camera.m_model.equals("IRUS")) {
                    sendBuff = MessageTypes.SMsgAVIoctrlSetMotionDetectReq.parseContent(IOTC_Client.defaultChannel,
                            settings.detectionSensitivity.value,
                            settings.email_enabled,
                            settings.getFtpSettings().ftp_enable,
                            activity.grid_startX, activity.grid_startY,
                            activity.grid_endX, activity.grid_endY);

                } else {
                    sendBuff = MessageTypes.SMsgAVIoctrlSetMotionDetectReq.parseContent(IOTC_Client.defaultChannel, settings.detectionSensitivity.value);
                }

                Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 804)",
                        Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 804, sendBuff, sendBuff.length);
            }

            if (original.notificationInterval!= settings.notificationInterval) {
                // The notification interval goes out as a 12-byte message 1612 carrying the
                // interval's value.
                byte[] AVIOCtrlMsg = MessageTypes.SMsgInterva.parseContent(settings.notificationInterval.value);
                Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 1612)",
                        Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 1612, AVIOCtrlMsg, 12);
            }

            if (original.recordMode!= settings.recordMode) {
                // The record mode's value goes out as a 12-byte message 784 for this channel.
                byte[] AVIOCtrlMsg = MessageTypes.SMsgAVIoctrlSetRecordReq.parseContent(IOTC_Client.defaultChannel, settings.recordMode.value);
                Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 784)",
                        Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 784, AVIOCtrlMsg, 12);
            }

            if (client.camera.m_model.equals("IPCAM-3000") || client.camera.m_model.equals("IRUS")) {
                // The SD configuration is compared with equals and resent as a 60-byte message
                // 61629 when it differs.
                if (!original.getSDSettings().equals(settings.getSDSettings())) {
                    if (settings.getSDSettings() != null) {
                        byte[] setSDCFGReq = settings.getSDSettings().getSetSDCFGReq();
                        Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 61629)",
                                Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                        AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 61629, setSDCFGReq, 60);
                    }
                }
            }

            if (client.camera.m_model.equals("IPCAM-3000") && Debugging.isSuperDeveloper()) {
                // The 8-byte payload holds the channel in its first four bytes and zeros after it.
                if (!original.smtpSettings.equals(settings.smtpSettings)) {

                    byte[] channelBuff = Packet.intToByteArray_Little(IOTC_Client.defaultChannel);
                    byte[] sendBuff = new byte[8];
                    System.arraycopy(channelBuff, 0, sendBuff, 0, channelBuff.length);
                    Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 61511)",
                            Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                    AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 61511, sendBuff, 8);
                }
            }
            // FTP settings are compared as a whole and, when different, sent as one 268-byte
            // message 61515.
            if (client.camera.m_model.equals("IPCAM-3000") && Debugging.isDeveloper()) {
                if (!original.getFtpSettings().equals(settings.getFtpSettings())) {
                    byte[] sendBuff;
                    FtpSettings ftpSettings = settings.getFtpSettings();
                    int ftpenable = ftpSettings.ftp_enable ? 1 : 0;
                    String serverAddr = ftpSettings.getServerAddr();
                    int port = ftpSettings.ftp_port;
                    String user = ftpSettings.getUser();
                    String pwd = ftpSettings.getPwd();
                    String directory = ftpSettings.getDirectory();
                    int ftpMode = ftpSettings.ftp_mode;

                    // Layout: byte 0 enable flag, server address from 4, port int at 68 to 71,
                    // user from 72, password from 136, directory from 200, mode int at 264 to 267.
                    // Text fields have 64 bytes each; port 21 is written little-endian as 15 00 00
                    // 00 at offset 68.
                    sendBuff = new byte[268];

                    byte[] addrBuff = serverAddr.getBytes();
                    byte[] portBuff = Packet.intToByteArray_Little(port);
                    byte[] userBuff = user.getBytes();
                    byte[] passwdBuff = pwd.getBytes();
                    byte[] dirbuff = directory.getBytes();
                    byte[] ftpModeBuff = Packet.intToByteArray_Little(ftpMode);

                    sendBuff[0] = (byte) ftpenable;
                    System.arraycopy(addrBuff, 0, sendBuff, 4, addrBuff.length);
                    System.arraycopy(portBuff, 0, sendBuff, 68, portBuff.length);
                    System.arraycopy(userBuff, 0, sendBuff, 72, userBuff.length);
                    System.arraycopy(passwdBuff, 0, sendBuff, 136, passwdBuff.length);
                    System.arraycopy(dirbuff, 0, sendBuff, 200, dirbuff.length);
                    System.arraycopy(ftpModeBuff, 0, sendBuff, 264, ftpModeBuff.length);

                    Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 61515)",
                            Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                    AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 61515, sendBuff, 268);

                }
            }

            // Notification enablement is compared with the camera object, not with `original`,
            // stored on it, and sent through UpdateCamera.
            if (client.camera.enableNotifications != settings.notificationsEnabled) {
                client.camera.enableNotifications = settings.notificationsEnabled;
                new UpdateCamera(IPCamSettingsActivity.this, client.camera).execute();
            }
            return null;
        }
    }

    /**
     * Reads all settings from the camera after showing a cancelable dialog. The background part
     * sends the requests and waits on the latch, and onPostExecute shows a timeout toast and fills
     * the session rows.
     */
    private final class RequestSettingsFromCamera extends AsyncTask<Void, String, Object> {

        private ProgressDialog dialog;
        private SessionInfo sessionInfo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = Dialogs.createProgressDialog(IPCamSettingsActivity.this);
            dialog.setTitle(R.string.requesting_settings);
            dialog.setMessage(getString(R.string.please_wait));
            dialog.setIndeterminate(true);
            // Unlike the other dialogs this one can be cancelled, by back or by a tap outside.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling tears down like quit, except the camera is not written back to
                    // the account; the running task itself is not cancelled and keeps sending.
                    if (client != null) {
                        client.setInSettingsMode(false);
                        if (timer != null) {
                            timer.cancel();
                        }
                        client.setSettingsActivity(null);
                        client.getRenderActivity().setGridImage(null);
                        client = null;
                    }

                    // The executor is shut down without a null check here.
                    executor.shutdown();
                    executor = null;

                    finish();
                }
            });
            dialog.show();
        }

        @Override
        protected void onPostExecute(Object resultCodeObject) {
            // doInBackground returns the Integer from runInBackground, so the cast holds.
            Integer resultCode = (Integer) resultCodeObject;
            super.onPostExecute(resultCode);
            if (!IPCamSettingsActivity.this.isFinishing()) {
                dialog.dismiss();
                // -3 means the camera gave fewer than seven replies within 5 seconds or the wait
                // was interrupted; the session rows are still filled if a session check succeeded.
                if (resultCode == -3) {
                    Toast.makeText(IPCamSettingsActivity.this, getString(R.string.timeout_occurred), Toast.LENGTH_SHORT).show();
                }

                // sessionInfo is only set when IOTC_Session_Check returned a non-negative value.
                if (sessionInfo != null) {
                    SessionInfo session = sessionInfo;
                    connectionSetting.setSummary(session.mode.toString());
                    connectionSetting.post(connectionSetting);
                    uidSetting.setSummary(session.uid);
                    uidSetting.post(uidSetting);
                    // The remote IP bytes are decoded with the platform default charset.
                    remoteIPSetting.setSummary(new String(session.remoteIp, Charset.defaultCharset()));
                    remoteIPSetting.post(remoteIPSetting);
                    remotePortSetting.setSummary(String.valueOf(session.remotePort));
                    remotePortSetting.post(remotePortSetting);
                    // Shown as sent/received, for example "120/98", with Locale.US so the digits
                    // do not depend on the device locale.
                    packetCountSetting.setSummary(String.format(Locale.US, "%d/%d", session.packetSentCount, session.packetReceivedCount));
                    packetCountSetting.post(packetCountSetting);
                    iotcVersionSetting.setSummary(String.valueOf(session.iotcVersion));
                    iotcVersionSetting.post(iotcVersionSetting);
                    vendorIdSetting.setSummary(String.valueOf(session.vendorId));
                    vendorIdSetting.post(vendorIdSetting);
                    productIdSetting.setSummary(String.valueOf(session.productId));
                    productIdSetting.post(productIdSetting);
                    groupIdSetting.setSummary(String.valueOf(session.groupId));
                    groupIdSetting.post(groupIdSetting);
                    natTypeSetting.setSummary(String.valueOf(session.natType));
                    natTypeSetting.post(natTypeSetting);
                    securitySetting.setSummary(session.isSecure ? getString(R.string.secure) : getString(R.string.insecure));
                    securitySetting.post(securitySetting);
                }
            }
        }

        @Override
        protected Object doInBackground(Void... params) {
            return runInBackground();
        }

        /**
         * Sends the read requests for stream, flip, environment, motion, interval, record and
         * device info, plus model-specific SD, SMTP and FTP requests, then waits up to 5 seconds
         * for seven notifyReady calls. A client that is null at the start returns 200 without
         * sending.
         */
        private Integer runInBackground() {
            if (client != null) {
                try {
                    // The count is 7 while 7 to 10 requests are sent: 7 always, one more for the
                    // two SD models, two more for the SMTP and FTP reads.
                    settingsReadySignal = new CountDownLatch(7);

                    Thread.sleep(100);

                    byte[] sendBuff;
                    // Each request carries client.m_CID in its payload, while every send goes out
                    // on IOTC_Client.defaultChannel.
                    sendBuff = MessageTypes.SMsgAVIoctrlGetStreamCtrlReq.parseContent(client.m_CID);
                    Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 802)",
                            Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                    AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 802, sendBuff, 8);

                    // The 8-byte requests that follow share one layout: the channel id as a
                    // little-endian int in bytes 0 to 3 and zeros after it.
                    int channel = client.m_CID;
                    byte[] channelBuff = Packet.intToByteArray_Little(channel);
                    sendBuff = new byte[8];
                    System.arraycopy(channelBuff, 0, sendBuff, 0, 4);
                    Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 882)",
                            Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                    AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 882, sendBuff, sendBuff.length);

                    channel = client.m_CID;
                    channelBuff = Packet.intToByteArray_Little(channel);
                    sendBuff = new byte[8];
                    System.arraycopy(channelBuff, 0, sendBuff, 0, 4);
                    Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 866)",
                            Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                    AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 866, sendBuff, sendBuff.length);

                    channel = client.m_CID;
                    channelBuff = Packet.intToByteArray_Little(channel);
                    sendBuff = new byte[8];
                    System.arraycopy(channelBuff, 0, sendBuff, 0, 4);
                    Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 806)",
                            Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                    AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 806, sendBuff, sendBuff.length);

                    // The interval read, message 1614, carries 12 zero bytes.
                    sendBuff = new byte[12];
                    Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 1614)",
                            Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                    AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 1614, sendBuff, sendBuff.length);

                    channel = client.m_CID;
                    channelBuff = Packet.intToByteArray_Little(channel);
                    sendBuff = new byte[8];
                    System.arraycopy(channelBuff, 0, sendBuff, 0, 4);
                    Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 786)",
                            Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                    AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 786, sendBuff, sendBuff.length);

                    // SD configuration is only read from the two models whose SD rows and save
                    // path exist.
                    if (client.camera.m_model.equals("IPCAM-3000") || client.camera.m_model.equals("IRUS")) {
                        byte[] sdcfg = MessageTypes.SMsgAVIoctrlSetSDCFG.getSMsgAVIoctrlSetSDCFGReq(client.m_CID);
                        Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 61623)",
                                Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                        AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 61623, sdcfg, 8);
                    }

                    // One 8-byte channel buffer serves both requests 61509 and 61513.
                    if (client.camera.m_model.equals("IPCAM-3000") && Debugging.isSuperDeveloper()) {
                        channel = client.m_CID;
                        channelBuff = Packet.intToByteArray_Little(channel);
                        sendBuff = new byte[8];
                        System.arraycopy(channelBuff, 0, sendBuff, 0, channelBuff.length);
                        Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 61509)",
                                Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                        AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 61509, sendBuff, 8);

                        Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 61513)",
                                Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                        AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 61513, sendBuff, 8);
                    }

                    sendBuff = new byte[268];
                    Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 816)",
                            Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                    AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 816, sendBuff, 268);

                    // false means the latch did not reach zero in 5 seconds; the session check
                    // below still runs so the details rows can be filled.
                    boolean answered = settingsReadySignal.await(5, TimeUnit.SECONDS);

                    St_SInfo info = new St_SInfo();
                    Log.d("IOTC session check", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                    int nRet = IOTCAPIs.IOTC_Session_Check(client.m_SID, info);
                    sessionInfo = null;
                    // A negative return is logged and leaves sessionInfo null, so onPostExecute
                    // leaves the session rows unchanged.
                    if (nRet < 0) {
                        Log.e("IOTC session return " + nRet);
                    } else {
                        sessionInfo = new SessionInfo(info);
                    }
                    // The timeout result is returned only after the session check, so a slow
                    // camera still gets its connection details shown.
                    if (!answered) {
                        return -3;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return -3;
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                    return -3;
                }
            }
           return 200;
        }
    }

    /**
     * Entry point for counting down settingsReadySignal once per camera reply; the null check
     * covers calls before any task has created the latch and after onCancelled cleared it.
     */
    public void notifyReady() {
        if (settingsReadySignal != null) {
            settingsReadySignal.countDown();
        }
    }

    public static String parseVersion(int ver) {
        byte[] versionBytes = new byte[4];
        versionBytes[3] = (byte) ver;
        versionBytes[2] = (byte) (ver >>> 8 );
        versionBytes[1] = (byte) (ver >>> 16);
        versionBytes[0] = (byte) (ver >>> 24);
        // Masking with 0xff turns each signed byte into 0 to 255, so a byte of 0xFF reads as 255
        // instead of -1.
        int part1 = versionBytes[0] & 0xff;
        int part2 = versionBytes[1] & 0xff;
        int part3 = versionBytes[2] & 0xff;
        int part4 = versionBytes[3] & 0xff;
        return part1 + "." + part2 + "." + part3 + "." + part4;
    }
}
