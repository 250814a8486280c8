/*
 * Shows one camera's live stream on a SurfaceView, with controls for listening, talk-back,
 * snapshots, recordings and settings, and drives camera installation when the camera has no UID
 * yet. onCreate builds the views and a five-thread scheduled executor. onStart and onResume
 * recover the IOTC_Client from Account.getCurrentCamera and then call connectCamera during setup
 * or runLanSearch otherwise. connectCamera scans Wi-Fi through WifiReceiver, which joins a camera
 * network and later calls runLanSearch; runLanSearch opens the session and starts video on the
 * executor. The option buttons and the landscape option list share a three-second lock held in
 * isOptionBlocked. onStop, navigateBackToCameraList and onDestroy stop the camera, release the
 * Wi-Fi lock, unregister the receiver and return to portrait.
 */
package com.veltanix.smarthome.cameras;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.cameras.playback.EventListActivity;
import com.veltanix.smarthome.cameras.settings.CameraOption;
import com.veltanix.smarthome.cameras.settings.CameraOptionAdapter;
import com.veltanix.smarthome.cameras.settings.CameraToggleOption;
import com.veltanix.smarthome.cameras.settings.IPCamSettingsActivity;
import com.veltanix.smarthome.cameras.setup.CameraWifiActivity;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.tasks.UpdateCamera;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.ViewUtils;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own gesture listener, surface callback, touch listener and option-list
 * callback, so the same instance is handed to the GestureDetector, the surface holder, the surface
 * view and the CameraOptionAdapter.
 */
public class CameraActivity extends TraceableActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        GestureDetector.OnGestureListener, SurfaceHolder.Callback, View.OnTouchListener, CameraOptionAdapter.Callback {

    //-------- private constants ------------
    protected static final int PERMISSIONS_REQUEST_ACCESS_WIFI_STATE = 0;
    /**
     * Request code for CameraWifiActivity. onActivityResult reads the startupFinished extra only
     * when this code returns with RESULT_OK.
     */
    private static final int SHORT_SETUP = 0;
    /**
     * Request code for the system Wi-Fi settings screen opened from the join-failure dialog; its
     * result is only logged.
     */
    private static final int REQUEST_WIFI = 112;
    /**
     * When storage access is granted for this code, onRequestPermissionsResult calls
     * onTakeSnapshotPressed again, so the snapshot goes ahead without a second tap.
     */
    private static final int REQUEST_STORAGE = 81;
    /**
     * When microphone access is granted for this code, onRequestPermissionsResult calls
     * onToggleSpeakerPressed again.
     */
    private static final int REQUEST_RECORD_AUDIO = 82;

    //-------- public objects ------------
    public SurfaceView mSurfaceView;
    /**
     * Camera session object. It is filled from Account.getCurrentCamera in onStart or onResume and
     * set to null by the onDestroy cleanup task, so most methods check it for null first.
     */
    IOTC_Client client;

    /**
     * Still image that OpenCameraSettings waits for in native decoding mode. setGridImage replaces
     * it and recycles the old bitmap.
     */
    public Bitmap gridImage;

    //-------- protected objects ------------
    private TextView titleText;
    protected WifiManager mainWifi;
    /**
     * Scan-results receiver. connectCamera creates it lazily, and every unregister path sets it
     * back to null so that a later connectCamera registers a fresh one.
     */
    protected WifiReceiver receiverWifi;
    /**
     * Holds the latest scan results read by WifiReceiver.onReceive.
     */
    protected List<ScanResult> wifiList;
    protected TextView txtView;
    /**
     * Position of this camera in the account's camera list, taken from the camPos extra. The
     * client's camera is written back at this index before other screens are opened.
     */
    protected int cameraNumber = -1;
    /**
     * True when the phone is not on a camera network. It is recomputed before each connect
     * decision and flipped by the receiver when a join attempt ends.
     */
    protected boolean connecting = true;
    /**
     * Key written into the WifiConfiguration when the camera network is joined, as a WPA
     * pre-shared key or as WEP key 0.
     */
    protected String password = "12345678";
    /**
     * Keeps Wi-Fi awake while video runs. It is acquired after a successful start and released by
     * the stop and shutdown paths.
     */
    WifiManager.WifiLock wifiLock;
    RelativeLayout loading_lyt;
    /**
     * Runs all blocking camera and network work away from the UI thread. It must be a scheduled
     * executor because blockOptions uses schedule. It becomes null once the onDestroy task shuts
     * it down, and navigateBackToCameraList checks for that.
     */
    protected ScheduledExecutorService executor;
    //-------- private objects ------------
    private ImageButton settingsButton;
    private Button nextButton;
    private ImageButton audioButton;
    private ImageButton speakerButton;
    private ImageButton showRecordingsButton;
    private ImageButton snapshotButton;
    private LinearLayout buttonLayout;
    private ListView cameraOptionList;
    private CameraOptionAdapter adapter;
    private GestureDetector mGestureDetector;

    //-------- private variables ------------
    private boolean isLandscape;
    /**
     * Set by openRecordings so that onStop keeps the session while the recordings list is open.
     * onStart and onStop clear it again.
     */
    private boolean skipOnStop;
    /**
     * Set on a configuration change below API 26 while streaming is paused. surfaceChanged clears
     * it after the re-layout, and onDestroy skips cleanup while it is set.
     */
    private boolean rotating = false;
    /**
     * Tracks whether the landscape option list is visible, so that each tap on the video can
     * toggle it.
     */
    private boolean isOptionPopupShowing;

    /**
     * True while the camera is being installed, either because its UID is empty or because the
     * activity was launched with the startup extra. It selects connectCamera over runLanSearch,
     * shows the next button and makes back ask for confirmation.
     */
    public Boolean isInitialStartup = true;
    /**
     * Set from the CameraWifiActivity result. onResume finishes the installation only when this
     * flag and isInitialStartup are both true, then clears both.
     */
    public boolean startupFinished = false;

    // ---- private UI variables ----
    private int mPinchedMode=0;
    private PointF mStartPoint = new PointF();
    private PointF mStartClickPoint = new PointF();
    /**
     * Distance between two fingers when a pinch starts, computed by spacing.
     */
    private float mOrigDist=0;
    private boolean mZoom=false;
    private float mCurrentScale=1.0f;
    /**
     * Reset to 3 when a zoom gesture ends or a click is completed with the second finger.
     */
    private float mCurrentMaxScale=10;
    /**
     * Stays true until the finger moves more than 20 px from where it went down.
     */
    private boolean click = false;

    /**
     * Screen size saved by changeViewVisibility, with the height reduced by 20 px in both
     * orientations.
     */
    private float viewWidth = 0, viewHeight = 0;
    /**
     * Latest decoded frame, used for snapshots. setLastFrame recycles the previous bitmap when it
     * is replaced.
     */
    private Bitmap lastFrame;
    // --- camera options list
    private CameraToggleOption audio;
    private CameraToggleOption speaker;
    private CameraOption snapshot;
    private CameraOption recordings;
    private CameraOption settings;

    /**
     * Read and written only through isOptionsBlocked and setOptionBlocked, under OPTION_LOCK.
     */
    private boolean isOptionBlocked;
    /**
     * Static, so every instance of this activity shares it. It is true while a connect task runs:
     * refresh refuses to start another connection, and navigateBackToCameraList and onStop abort
     * the pending connection.
     */
    private static boolean cameraStarting = false;

    private final Object OPTION_LOCK = new Object();

    /**
     * Scheduled three seconds after blockOptions by the executor. Its view changes are moved onto
     * the UI thread. Audio and speaker are enabled again only for models other than IPCAM-3000,
     * which matches the entries that blockOptions disabled.
     */
    private Runnable unblockOptions = new Runnable() {
        @Override
        public void run() {
            Log.d("start task: unblock sidebar options", Log.Category.ASYNC_TASKS);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    setOptionBlocked(false);
                    snapshot.setEnabled(true);
                    snapshot.post(snapshot);
                    recordings.setEnabled(true);
                    recordings.post(recordings);
                    settings.setEnabled(true);
                    settings.post(settings);
                    if (null != client && null != client.camera && !client.camera.m_model.equals("IPCAM-3000")) {
                        audio.setEnabled(true);
                        audio.post(audio);
                        speaker.setEnabled(true);
                        speaker.post(speaker);
                        audioButton.setEnabled(true);
                        speakerButton.setEnabled(true);
                    }
                    showRecordingsButton.setEnabled(true);
                    snapshotButton.setEnabled(true);
                }
            });
        }
    };

    /**
     * Builds the screen and reads the camName, camPos and startup extras. The option entries are
     * created with an empty adapter that onStart fills once the client is known, and the executor
     * is created last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_view);

        // Follows the sensor, so a physical rotation triggers onConfigurationChanged and the
        // layout switch in changeViewVisibility.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // get UI elements
        titleText = (TextView)findViewById(R.id.screen_title);
        titleText.setText(getString(R.string.camera));
        titleText.setVisibility(View.INVISIBLE);
        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraActivity.this.onBackPressed();
            }
        });
        settingsButton = (ImageButton)findViewById(R.id.action_button);
        settingsButton.setImageResource(R.drawable.icon_edit_unselected);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An id of -1 means there is no session or channel, so settings open only while
                // the camera is connected.
                if (client != null && client.m_SID != -1 && client.m_CID != -1) {
                    // Shows a progress dialog, waits for a grid image when native decoding is
                    // used, and then calls openSettings.
                    new OpenCameraSettings().execute();
                } else {
                    Toast.makeText(CameraActivity.this, R.string.camera_could_not_find_device, Toast.LENGTH_LONG).show();
                }
            }
        });
        ImageButton refreshButton = (ImageButton) findViewById(R.id.edit_button);
        refreshButton.setImageResource(R.drawable.icon_refresh_unselected);
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three cases: when idle and not starting, reconnect; when streaming, stop and
                // then reconnect; otherwise, only log.
                if(client != null && !client.isVideoRunning()  && !cameraStarting) {
                    if (mainWifi == null) {
                        mainWifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                    }
                    Log.d("Refreshing connection. Current wifi is " + mainWifi.getConnectionInfo().getSSID());
                    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (mainWifi.isWifiEnabled()) {
                        // Example: on the home network with a camera still being installed,
                        // connecting is true, so the full scan-and-join path runs; on the camera
                        // network, or for an installed camera, a LAN search runs instead.
                        connecting = !CameraUtils.isConnectToCameraNetwork(CameraActivity.this);
                        if (connecting && (isInitialStartup || client.camera.m_UID.isEmpty())) {
                            connectCamera(null);
                        } else {
                            runLanSearch(null);
                        }
                    } else {
                        new AlertDialog.Builder(CameraActivity.this)
                                .setTitle(R.string.your_wifi_is_turned_off)
                                .setMessage(R.string.do_you_want_to_turn_wifi_on)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface aDialog, int aWhich) {
                                        if (mainWifi == null) {
                                            mainWifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                                        }
                                        // setWifiEnabled returns false when the request is
                                        // refused, and the status text then says that Wi-Fi is
                                        // off.
                                        if (!mainWifi.setWifiEnabled(true)) {
                                            txtView.setText(R.string.your_wifi_is_turned_off);
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface aDialog, int aWhich) {
                                        txtView.setText(R.string.your_wifi_is_turned_off);
                                    }
                                }).show();
                    }
                } else if (client != null && client.isVideoRunning()) {
                    // The running stream is stopped before the same connect-or-search decision is
                    // made again.
                    client.stopCamera(true);
                    connecting = !CameraUtils.isConnectToCameraNetwork(CameraActivity.this);
                    if (connecting && (isInitialStartup || client.camera.m_UID.isEmpty())) {
                        connectCamera(null);
                    } else {
                        runLanSearch(null);
                    }
                }else {
                    Log.d("Not refreshing connection: Stream is already running or it is booting up");
                }
            }
        });
        ImageButton cancelButton = (ImageButton) findViewById(R.id.done_button);
        cancelButton.setVisibility(View.GONE);
        nextButton = (Button) findViewById(R.id.next_button);
        nextButton.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continues to Wi-Fi setup only during installation, with video running on a valid
                // session and channel.
                if (client != null && client.m_SID != -1 && client.m_CID != -1 &&
                        client.isVideoRunning() && isInitialStartup) {
                    client.setInWifiSettingsMode();
                    client.pauseStreaming(true, true);
                    // The ApplicationContext state picks which account's camera list receives the
                    // camera. onStart and onResume read the current camera back through
                    // Account.getCurrentCamera.
                    ApplicationContext context = (ApplicationContext) getApplicationContext();
                    if (context.state == ApplicationContext.State.IPCam) {
                        context.smarthome.account.getCameras().set(cameraNumber, client.camera);
                        Account.setCurrentCamera(client);
                    } else if (context.state == ApplicationContext.State.ICS2000) {
                        context.getSmartHomeContext().account.getCameras().set(cameraNumber, client.camera);
                        Account.setCurrentCamera(client);
                    }
                    Intent shortSetup = new Intent(getApplicationContext(), CameraWifiActivity.class);
                    shortSetup.putExtra("camPos", cameraNumber);
                    shortSetup.putExtra("uid", client.camera.m_UID);
                    // Tells CameraWifiActivity whether this is an installation. The matching
                    // hand-off in runLanSearch does not pass this extra.
                    shortSetup.putExtra(Extras.EXTRA_BOOLEAN, isInitialStartup);
                    startActivityForResult(shortSetup, SHORT_SETUP);
                }
            }
        });
        // Changes the existing layout params object of the right-hand button row in place, so the
        // row wraps its content.
        ViewGroup.LayoutParams params = ((LinearLayout)findViewById(R.id.buttons_right)).getLayoutParams();
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        txtView = (TextView) findViewById(R.id.cameraTextView);
        audioButton = (ImageButton)findViewById(R.id.audio_button);
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAudio();
            }
        });
        speakerButton = (ImageButton)findViewById(R.id.speaker_button);
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleSpeakerPressed();
            }
        });
        showRecordingsButton = (ImageButton) findViewById(R.id.recordings_button);
        showRecordingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRecordings();
            }
        });
        snapshotButton = (ImageButton) findViewById(R.id.picture_button);
        snapshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTakeSnapshotPressed();
            }
        });

        mSurfaceView = (SurfaceView)findViewById(R.id.surfaceView);
        mSurfaceView.getHolder().addCallback(this);
        // Receives every touch that onTouch forwards while video runs.
        mGestureDetector = new GestureDetector(this);
        mSurfaceView.setOnTouchListener(this);

        Bundle extras = getIntent().getExtras();
        String cameraName = extras.getString("camName");
        cameraNumber = extras.getInt("camPos");
        // && binds tighter than ||, so this reads as (client exists with an empty UID) or startup
        // extra. With a null client, the startup extra alone decides.
        isInitialStartup = client != null && client.camera.m_UID.isEmpty() || extras.getBoolean("startup");

        if (client != null) {
            client.setCameraActivity(this);
            client.setUI_Elements();
            updateCameraButtons();
        }
        audio = new CameraToggleOption(R.drawable.camera_audio_on, R.drawable.camera_audio_off);
        audio.post(audio);
        speaker = new CameraToggleOption(R.drawable.camera_speaker_on, R.drawable.camera_speaker_off);
        speaker.post(speaker);
        snapshot = new CameraOption(R.drawable.camera_snapshot);
        snapshot.post(snapshot);
        settings = new CameraOption(R.drawable.camera_edit_settings);
        settings.post(settings);
        recordings = new CameraOption(R.drawable.camera_recordings);
        recordings.post(recordings);

        adapter = new CameraOptionAdapter(this);
        // Starts empty; onStart sets the model-dependent list of options.
        adapter.update(Collections.emptyList());

        cameraOptionList = (ListView) findViewById(R.id.camera_option_list);
        cameraOptionList.setBackgroundColor(ContextCompat.getColor(this, R.color.DarkGrey));
        cameraOptionList.setAdapter(adapter);

        titleText.setText(cameraName);
        buttonLayout = (LinearLayout) findViewById(R.id.cameraButtonLayout);
        loading_lyt = (RelativeLayout)findViewById(R.id.loadingPanel);

        // Five worker threads, so connect, stop, wait and unblock tasks can run side by side.
        executor = Executors.newScheduledThreadPool(5);
    }

    /**
     * Listening toggles on whether client.aThread exists, and it only acts on a running stream.
     * Turning listening on first stops talk-back and shows the speaker as off, so listen and talk
     * are never both shown on. wasAudioOn records the choice so that ending talk-back can restore
     * listening. The options are blocked for three seconds even when there is no video.
     */
    private void toggleAudio() {
        boolean enabled = false;

        if (!isOptionsBlocked()) {
            if (client != null && client.isVideoRunning()) {
                if (client.aThread != null) {
                    // 769: stop audio
                    Log.d(
                        "AV send io control (channel: "
                            + IOTC_Client.defaultChannel
                            + ", message type: 769)",
                        Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                    AVAPIs.avSendIOCtrl(
                        IOTC_Client.defaultChannel,
                        769,
                        new byte[8],
                        8);
                    client.stopAudio();
                    client.wasAudioOn = false;
                } else {
                    // 768: start audio
                    Log.d(
                        "AV send io control (channel: "
                            + IOTC_Client.defaultChannel
                            + ", message type: 768)",
                        Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                    AVAPIs.avSendIOCtrl(
                        IOTC_Client.defaultChannel,
                        768,
                        new byte[8],
                        8);
                    // Talk-back is stopped and waited for before audio starts, so the two audio
                    // paths do not overlap.
                    client.stopTalkBackAndWait();
                    client.startAudio();
                    client.wasAudioOn = true;
                    enabled = true;
                }
                audio.setChecked(enabled);
                audio.post(audio);
                audioButton.setImageResource(enabled ? R.drawable.camera_audio_on : R.drawable.camera_audio_off);
                if (enabled) {
                    speaker.setChecked(false);
                    speaker.post(speaker);
                    speakerButton.setImageResource(R.drawable.camera_speaker_off);
                }
            }
            blockOptions();
        }
    }

    /**
     * Needs the microphone permission. Without it the permission is requested and the method
     * returns, and the grant callback calls it again. A non-null client.sThread means talk-back is
     * active.
     */
    private void onToggleSpeakerPressed() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);

            return;
        }

        if (!isOptionsBlocked()) {
            boolean enabled = false;

            if (client != null && client.isVideoRunning()) {
                if (client.sThread != null) {
                    // Ending talk-back resumes listening when wasAudioOn is set. wasAudioOn is
                    // left unchanged, so the audio option is shown checked again below.
                    client.stopTalkBackAndWait();

                    if (client.wasAudioOn) {
                        Log.d(
                            "AV send io control (channel: "
                                + IOTC_Client.defaultChannel
                                + ", message type: 768)",
                            Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                        AVAPIs.avSendIOCtrl(
                            IOTC_Client.defaultChannel,
                            768,
                            new byte[8],
                            8);
                        client.startAudio();
                    }
                } else {
                    Log.d(
                        "AV send io control (channel: "
                            + IOTC_Client.defaultChannel
                            + ", message type: 769)",
                        Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                    AVAPIs.avSendIOCtrl(
                        IOTC_Client.defaultChannel,
                        769,
                        new byte[8],
                        8);
                    // Listening is stopped before a new SpeakerThread is built from the session id
                    // and the camera model.
                    client.stopAudio();

                    if (client.sThread == null) {
                        client.sThread = new SpeakerThread(client.m_SID, client.camera.m_model);
                        client.sThread.start();
                    }
                    enabled = true;
                }
                speaker.setChecked(enabled);
                speaker.post(speaker);
                speakerButton.setImageResource(enabled ? R.drawable.camera_speaker_on : R.drawable.camera_speaker_off);
                if (enabled) {
                    audio.setChecked(false);
                    audio.post(audio);
                    audioButton.setImageResource(R.drawable.camera_audio_off);
                } else {
                    if (client.wasAudioOn) {
                        audio.setChecked(true);
                        audio.post(audio);
                        audioButton.setImageResource(R.drawable.camera_audio_on);
                    }
                }
            }
            blockOptions();
        }
    }

    /**
     * Below API 26, streaming is paused and rotating is set. surfaceChanged later redraws the
     * layout and resumes the stream. On newer versions the layout changes at once without a pause.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // pause streaming until the surface has been changed
            rotating = true;
            if(client != null) {
                client.pauseStreaming(true, false);
            }
        }
        changeViewVisibility();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // startupFinished is read in onResume, which runs after this callback when the activity
        // returns to the front.
        if (requestCode == SHORT_SETUP && resultCode == Activity.RESULT_OK) {
            Log.d("requestCode == SHORT_SETUP && resultCode == RESULT_OK ");
            // started short setup to initialize a new camera
            startupFinished = data.getBooleanExtra("startupFinished", false);
        } else if (requestCode == REQUEST_WIFI) {
            Log.d("Set wifi request: " + (resultCode == Activity.RESULT_OK));
        }
    }


    /**
     * During installation the user must confirm before leaving. Otherwise the activity shuts down
     * straight away.
     */
    @Override
    public void onBackPressed() {
        // when in initial startup, ask whether the user is sure to abort
        if(isInitialStartup) {
            new AlertDialog.Builder(CameraActivity.this)
                    .setTitle(R.string.abort_installation)
                    .setMessage(R.string.do_you_want_to_abort_camera_installation)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface aDialog, int aWhich) {
                            navigateBackToCameraList();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        } else {
            navigateBackToCameraList();
        }
    }
    // Shut down the camera client (on the executor when it is still available) and close this screen
    final void navigateBackToCameraList() {
        // A connection still being opened is ended by exiting the AV client and stopping the IOTC
        // connect for the session id. Clearing the flag keeps onStop from stopping it a second
        // time.
        if (cameraStarting) {
            Log.d("avClientExit", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
            AVAPIs.avClientExit(client.m_SID, 0);
            Log.d("IOTC connect stop by session id: " + client.m_SID, Log.Category.IPC2000_OUTGOING_COMMUNICATION);
            IOTCAPIs.IOTC_Connect_Stop_BySID(client.m_SID);
            cameraStarting = false;
        }
        // The loading panel stays up while the shutdown runs, which may be later on the executor.
        loading_lyt.setVisibility(View.VISIBLE);
        // The executor is null only after the onDestroy task has run. In that case the shutdown
        // happens inline on the UI thread.
        if (executor == null) {
            if(client != null && client.isVideoRunning()) {
                client.shutdownClient = true;
                client.stopCamera(true);
                if(wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                    wifiLock = null;
                }
                getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Log.d("Camera has been stopped");
            }
            if(receiverWifi != null) {
                try {
                    unregisterReceiver(receiverWifi);
                    receiverWifi = null;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                Log.d("Unregistered wifi receiver");
            }
            if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            finish();
        } else {
            // stopCamera runs on a worker thread. Changes to the window and the Wi-Fi lock are
            // posted back with runOnUiThread.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    Log.d("Run task to shutdown camera client", Log.Category.ASYNC_TASKS);
                    if(client != null && client.isVideoRunning()) {
                        client.shutdownClient = true; // let the client know it should be cleaned up in the "stopVideo" method.
                        client.stopCamera(true);
                        // The release is posted to the UI thread, and isHeld is checked again
                        // there before the lock is dropped.
                        if (wifiLock != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (wifiLock.isHeld()) {
                                        wifiLock.release();
                                        wifiLock = null;
                                    }
                                }
                            });
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            }
                        });
                    }
                    // An IllegalArgumentException from unregistering a receiver that was never
                    // registered is caught, and the field then keeps its value.
                    if(receiverWifi != null) {
                        try {
                            unregisterReceiver(receiverWifi);
                            receiverWifi = null;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    // Portrait is requested before finish, as onStop also does.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                            finish();
                        }
                    });
                }
            });
        }

        // Runs right away, even when finish is still waiting on the executor, and turns off the
        // transition animation.
        overridePendingTransition(0,0);
    }

    /**
     * Returns null once the onDestroy cleanup task has shut the executor down.
     */
    public final ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Writes the static flag shared by all instances of this activity.
     */
    public static void setCameraStarting(boolean cameraStarting) {
        CameraActivity.cameraStarting = cameraStarting;
    }
    //***
    // Connect to the camera and start the stream, or stop it when it is already running
    //***
    public void runLanSearch(View view) {
        Log.d("runLanSearch");

        // Without a client, the method shows a failure and returns early; the final block below
        // would otherwise dereference the null client.
        if (client == null) {
            Log.d("Client is null. Failed to initialize");
            if(loading_lyt != null) {
                loading_lyt.setVisibility(View.GONE);
            }
            if(txtView != null) {
                txtView.setText(R.string.failed_to_initialize);
            }
            return;
        }

        if (client.m_SID == -1) // Connect to camera only if not already connected to camera
        {
            // The flag is set here on the UI thread and also straight after this call on the
            // calling thread, so the refresh button sees the start at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading_lyt.setVisibility(View.VISIBLE);
                    cameraStarting = true;
                }
            });

            //Launch a task that connect to the camera and retrieve stream
            cameraStarting = true;
            // On API 23 and later, the process is bound to the first network reported as Wi-Fi
            // while startCamera runs, so its sockets use that network. Binding to null afterwards,
            // or when no Wi-Fi network is found, removes the binding.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    Log.d("start task: camera task", Log.Category.ASYNC_TASKS);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ConnectivityManager manager =
                            (ConnectivityManager) CameraActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (manager != null) {
                            Network wifi = null;

                            for (Network network: manager.getAllNetworks()) {
                                if (manager.getNetworkInfo(network).getType() == ConnectivityManager.TYPE_WIFI) {
                                    wifi = network;
                                    break;
                                }
                            }
                            manager.bindProcessToNetwork(wifi);
                        }
                    }
                    // Blocks this worker thread until the camera connection succeeds or fails.
                    boolean success = client.startCamera(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ConnectivityManager manager =
                            (ConnectivityManager) CameraActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (manager != null) {
                            manager.bindProcessToNetwork(null);
                        }
                    }
                    // On success, the screen is kept on and a new Wi-Fi lock is acquired on the UI
                    // thread while startVideo runs on this worker.
                    if (success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                if (mainWifi == null) {
                                    mainWifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                                }
                                wifiLock = mainWifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLock");
                                if (!wifiLock.isHeld()) {
                                    wifiLock.acquire();
                                }
                            }
                        });

                        client.startVideo();
                    }
                    // The loading panel is hidden whatever the outcome. Outside installation,
                    // settings replaces the next button.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading_lyt.setVisibility(View.GONE);
                            if(!isInitialStartup) {
                                settingsButton.setVisibility(View.VISIBLE);
                                nextButton.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        } else {
            // A session is already open. While video runs during installation this hands over to
            // CameraWifiActivity; otherwise the stream is stopped on the executor.
            if(client.isVideoRunning()) {
                // if the client should be in wifi setup mode, open the wifi setup screen to complete the setup.
                if(isInitialStartup) {
                    client.setInWifiSettingsMode();
                    client.pauseStreaming(true, true);
                    ApplicationContext context = (ApplicationContext) getApplicationContext();
                    if(context.state == ApplicationContext.State.IPCam) {
                        context.smarthome.account.getCameras().set(cameraNumber, client.camera);
                        Account.setCurrentCamera(client);
                    } else if (context.state == ApplicationContext.State.ICS2000) {
                        context.getSmartHomeContext().account.getCameras().set(cameraNumber, client.camera);
                        Account.setCurrentCamera(client);
                    }
                    Intent shortSetup = new Intent(getApplicationContext(), CameraWifiActivity.class);
                    shortSetup.putExtra("camPos", cameraNumber);
                    shortSetup.putExtra("uid", client.camera.m_UID);
                    startActivityForResult(shortSetup, SHORT_SETUP);
                } else {
                    // Shows loading, stops the camera on the worker, releases the lock and the
                    // keep-screen-on flag, and then shows settings in place of next.
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("starting task: stop camera");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading_lyt.setVisibility(View.VISIBLE);
                                }
                            });
                            client.stopCamera(true);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (wifiLock != null && wifiLock.isHeld()) {
                                        wifiLock.release();
                                    }
                                    getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                }
                            });
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                            loading_lyt.setVisibility(View.GONE);
                                            settingsButton.setVisibility(View.VISIBLE);
                                            nextButton.setVisibility(View.GONE);


                                }
                            });
                        }
                    });
                }
            }
        }

        // Reached on every call. An open session whose video is not running gets the screen kept
        // on, a new Wi-Fi lock and a video restart, without reconnecting. A lock still held is
        // released before a new lock object replaces it in the field.
        if(!client.isVideoRunning() && client.m_SID != -1) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (mainWifi == null) {
                mainWifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            }
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
            wifiLock = mainWifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLock");
            if(!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
            client.startVideo();
        }
    }

    /**
     * Precondition: client must not be null, because it is used on the first line. The camera is
     * stored at cameraNumber and made the current camera before IPCamSettingsActivity opens with
     * camPos.
     */
    public void openSettings(View view) {
        // prepare streaming and go to the camera settings
        client.pauseStreaming(true, true);
        // In any other ApplicationContext state, nothing is stored and the current camera stays as
        // it was.
        ApplicationContext context = (ApplicationContext) getApplicationContext();
        if(context.state == ApplicationContext.State.IPCam) {
            context.smarthome.account.getCameras().set(cameraNumber, client.camera);
            Account.setCurrentCamera(client);
        } else if (context.state == ApplicationContext.State.ICS2000) {
            context.getSmartHomeContext().account.getCameras().set(cameraNumber, client.camera);
            Account.setCurrentCamera(client);
        }
        Intent intent = new Intent(getApplicationContext(), IPCamSettingsActivity.class);
        intent.putExtra("camPos", cameraNumber);
        startActivity(intent);

    }

    //***
    // 1. If not connected to the camera network, scan for it and connect to it
    // 2. If connected to camera, go to Camera Settings page.
    //***
    public void connectCamera(View view) {
        // if already connected to the camera
        if (client != null && client.m_SID != -1 && client.m_CID != -1) {
            Log.d("opening settings through connectCamera()");
            openSettings(view);
            return;
        }
        // If not connected to camera
        // First check whether current wifi is to the camera.
        Log.d("Camera needs to do network stuff");
        // Fetched again on every call, replacing any earlier WifiManager reference.
        mainWifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        Log.d("Lan search - Current wifi = " + mainWifi.getConnectionInfo().getSSID());
        connecting = !CameraUtils.isConnectToCameraNetwork(this);
        // Check whether currently connected to the camera network
        if (connecting) {
            Log.d("ConnectCamera is called");
            // if the wifi receiver is not registered, initialize it
            if (receiverWifi == null) {
                Log.d("receiverWifi == null");
                // Created once and reused until an unregister path sets the field to null.
                receiverWifi = new WifiReceiver();
            }
            // only android api level 23 and up know the difference between normal permissions and
            //         dangerous permissions. As of android 6.0 this has to be handled on runtime.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Before API 23, permissions are granted at install time, so the receiver is
                // registered and the scan starts at once.
                registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                mainWifi.startScan();
            } else {
                Log.d("Build.VERSION.SDK_INT >= Build.VERSION_CODES.M");
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when
                // all seven are granted. Example: one missing permission gives -1, which is not 0,
                // so the request is made.
                if (checkSelfPermission(Manifest.permission.INTERNET)
                        + checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
                        + checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE)
                        + checkSelfPermission(Manifest.permission.CHANGE_NETWORK_STATE)
                        + checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                        + checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        + checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    Log.d("requesting permissions");
                    // The answer arrives in onRequestPermissionsResult with code 0. Only the first
                    // result is checked there before the scan starts.
                    requestPermissions(
                            new String[]{
                                    Manifest.permission.INTERNET,
                                    Manifest.permission.ACCESS_WIFI_STATE,
                                    Manifest.permission.CHANGE_WIFI_STATE,
                                    Manifest.permission.CHANGE_NETWORK_STATE,
                                    Manifest.permission.ACCESS_NETWORK_STATE,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            },
                            PERMISSIONS_REQUEST_ACCESS_WIFI_STATE);
                } else {
                    Log.d("permissions already granted, start scan");
                    registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                    if (!mainWifi.startScan()) {
                        Log.d("failed to start wifi scan");
                    }
                }
            }

        }
        // If already connected to the camera network
        else {
            Log.d("Already connected, so no need to connect again.");
            // Already on the camera network, so no join is needed; the LAN search is posted to the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // run camera lansearch
                    runLanSearch(null);
                }
            });

        }

    } // connectCamera()

    /**
     * Each scan broadcast moves its work onto the executor. The receiver takes the first scan
     * result whose SSID CameraUtils accepts as a camera network and joins it through
     * connectTOKnownNetwork. If there is none, it reports the failure and unregisters itself.
     */
    final class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // check for wifi settings and permissions
            Log.d("cameraWifi", "onReceive is called");
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    Log.d("starting task: connect to camera network", Log.Category.ASYNC_TASKS);
                    // Returns without unregistering when there is no WifiManager or the phone is
                    // already on a camera network.
                    if (mainWifi == null || CameraUtils.isConnectToCameraNetwork(CameraActivity.this)) {
                        return;
                    }
                    // check permissions
                    int permissionCheck = 0;

                    permissionCheck += ContextCompat.checkSelfPermission(CameraActivity.this, Manifest.permission.INTERNET);
                    permissionCheck += ContextCompat.checkSelfPermission(CameraActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    permissionCheck += ContextCompat.checkSelfPermission(CameraActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    permissionCheck += ContextCompat.checkSelfPermission(CameraActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
                    permissionCheck += ContextCompat.checkSelfPermission(CameraActivity.this, Manifest.permission.ACCESS_NETWORK_STATE);
                    permissionCheck += ContextCompat.checkSelfPermission(CameraActivity.this, Manifest.permission.ACCESS_WIFI_STATE);
                    permissionCheck += ContextCompat.checkSelfPermission(CameraActivity.this, Manifest.permission.CHANGE_NETWORK_STATE);
                    permissionCheck += ContextCompat.checkSelfPermission(CameraActivity.this, Manifest.permission.CHANGE_WIFI_STATE);
                    permissionCheck += ContextCompat.checkSelfPermission(CameraActivity.this, Manifest.permission.GET_ACCOUNTS);
                    permissionCheck += ContextCompat.checkSelfPermission(CameraActivity.this, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE);

                    wifiList = mainWifi.getScanResults();

                    ScanResult cameraWifi = null;
                    Log.d("permission check returned " + permissionCheck);
                    Log.d("Number Of Wifi connections :"+ wifiList.size());

                    // Scan order decides: the first matching SSID wins.
                    for (int i = 0; i < wifiList.size(); i++) {
                        if(CameraUtils.isCameraNetwork(wifiList.get(i).SSID)) {
                            cameraWifi = wifiList.get(i);
                            break;
                        }
                    }

                    Log.d("Current wifi = " + mainWifi.getConnectionInfo().getSSID());
                    if (cameraWifi != null) {
                        connectTOKnownNetwork(cameraWifi);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txtView.setText(R.string.failed_to_find_camera);
                            }
                        });

                        // Flips the flag when no camera is found, so a true value becomes false.
                        connecting = !connecting;

                        if (receiverWifi != null) {
                            try {
                                unregisterReceiver(receiverWifi);
                                receiverWifi = null;
                            }catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The loading panel is looked up again by id and hidden whatever the
                            // outcome.
                            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                            findViewById(android.R.id.content).invalidate();
                        }
                    });
                }
            });
        }

        //--------------------------------------------------
        // connectTOKnownNetwork
        //--------------------------------------------------
        public void connectTOKnownNetwork(ScanResult wifi) {
            // Runs on an executor thread. It removes any saved copy of the network, builds a new
            // configuration from the scan capabilities, adds and enables it, and then either
            // schedules a LAN search or asks the user to join the network by hand.
            Log.d("cameraWifi", "connectToKnownNetwork is called");
            List<WifiConfiguration> configuredNetworks = mainWifi.getConfiguredNetworks();
            boolean ok;
            if (configuredNetworks != null && configuredNetworks.size() > 0) {
                for (int i = 0; i < configuredNetworks.size(); i++) {
                    Log.d(configuredNetworks.get(i).SSID + " == " + wifi.SSID + " ? ");
                    // WifiConfiguration.SSID holds the name in double quotes but ScanResult.SSID
                    // does not. Example: a scanned ABC matches a saved "ABC". Only the first match
                    // is removed.
                    if(configuredNetworks.get(i).SSID.equals("\""+ wifi.SSID + "\"")) {
                        ok = mainWifi.removeNetwork(configuredNetworks.get(i).networkId);
                        Log.d("Remove of " + wifi.SSID + " successful: " + ok);
                        break;
                    }
                }
            }
            Log.d("Current wifi: " + mainWifi.getConnectionInfo().getSSID());
            Log.d("Couldn't find network in list, adding it");
            Log.d("addNewNetwork is called");
            if (wifi != null) {
                Log.d("Current wifi = " + mainWifi.getConnectionInfo().getSSID());
                // A camera network the phone is still on is removed first, so the new
                // configuration replaces it.
                if(CameraUtils.isConnectToCameraNetwork(CameraActivity.this)) {
                    mainWifi.removeNetwork(mainWifi.getConnectionInfo().getNetworkId());
                }

                Log.d("Found wifi = " + wifi.SSID + ", capabilities = " + wifi.capabilities);
                Log.d("Trying to connect to the camera network...");
                WifiConfiguration wifiConfig = new WifiConfiguration();
                wifiConfig.SSID = "\"" + wifi.SSID + "\"";
                wifiConfig.status = WifiConfiguration.Status.ENABLED;

                // Example: capabilities [WPA2-PSK-CCMP][ESS] split on dashes into [WPA2, PSK and
                // CCMP][ESS], which selects WPA_PSK with the key and CCMP ciphers. An open network
                // such as [ESS] gives a single token, so no key and no key management are set.
                String[] token = wifi.capabilities.split("-");
                if ((token[0].startsWith("[WPA")) || (token[0].startsWith("[WPA2"))) {
                    wifiConfig.preSharedKey = "\"" + password + "\"";

                    if (token[1].equals("PSK")) {
                        Log.d("Set WPA/WPA2 PSK");
                        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    } else {
                        Log.d("Set WPA/WPA2 EAP");
                        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                    }
                } else if (token[0].startsWith("[WEP")) {
                    Log.d("Set NONE");
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

                    wifiConfig.wepKeys[0] = "\"" + password + "\"";
                    wifiConfig.wepTxKeyIndex = 0;
                }

                // A third token exists only when the capabilities hold at least two dashes, so the
                // length check comes first.
                if (token.length > 2 && ((token[2].startsWith("CCMP+TKIP]")) || (token[2].startsWith("TKIP+CCMP]")))) {
                    Log.d("Set CCMP TKIP");
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                } else if (token.length > 2 && token[2].startsWith("CCMP]")) {
                    Log.d("Set CCMP");
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                }

                // RSN is set for every security type, including WEP and open networks.
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

                mainWifi.saveConfiguration();

                // addNetwork returns -1 when it fails. searching then stays false and the
                // manual-connection dialog appears.
                int networkId = mainWifi.addNetwork(wifiConfig);
                boolean searching = false;
                if (networkId != -1) {
                    Log.d("Added network to the configuration");
                    Log.d("added network: " + networkId);

                    // Passing true to enableNetwork disables the other saved networks, so the
                    // device tries this one.
                    boolean enableSuccess = mainWifi.enableNetwork(networkId, true);
                    mainWifi.setWifiEnabled(true);

                    Log.d("enableNetwork returned: " + enableSuccess);

                    if (mainWifi == null)
                        mainWifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

                    // If the phone is not yet on the camera network, this worker waits 2.5 seconds
                    // and asks for one reconnect.
                    if(mainWifi != null && !CameraUtils.isConnectToCameraNetwork(CameraActivity.this)) {
                        try {
                            Thread.sleep(2500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mainWifi.reconnect();
                    }

                    // Unregistered before the search so that further scan broadcasts do not start
                    // another join.
                    if (receiverWifi != null) {
                        try {
                            unregisterReceiver(receiverWifi);
                            receiverWifi = null;
                        }catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("addNewNetwork - Current wifi = " + mainWifi.getConnectionInfo().getSSID());
                    // A LAN search is scheduled only when the phone is now on the camera network.
                    // The task waits 5.5 seconds on the executor and then posts runLanSearch to
                    // the UI thread; searching becomes true, which suppresses the dialog.
                    if(CameraUtils.isConnectToCameraNetwork(CameraActivity.this)) {
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("starting task: run LAN search", Log.Category.ASYNC_TASKS);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        txtView.setText(R.string.connecting_to_camera);
                                        loading_lyt.setVisibility(View.VISIBLE);
                                    }
                                });
                                try {
                                    Thread.sleep(5500); // wait before searching for the camera on the network
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        runLanSearch(null);
                                    }
                                });
                            }
                        });
                        searching = true;
                    }
                }
                // if the camera network could not be joined, inform the user to connect manually
                if (!searching) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);

                            builder.setTitle(R.string.no_wifi_connection);
                            builder.setMessage(R.string.camera_please_connect_to_wifi);
                            builder.setNegativeButton(R.string.wifi_settings, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sets the camera's inWifiSetup flag, so onStart shows the
                                    // continuing-setup message when the user comes back from the
                                    // system settings.
                                    client.camera.inWifiSetup = true;
                                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivityForResult(intent, REQUEST_WIFI);
                                }
                            });
                            builder.show();
                        }
                    });
                }
            }
            // The flag is flipped each time this method ends, whatever the outcome of the join.
            connecting = !connecting;

            // Unregistered again for the cases that skipped the unregister above; the null check
            // makes it do nothing otherwise.
            if(receiverWifi != null) {
                try {
                    unregisterReceiver(receiverWifi);
                    receiverWifi = null;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

        } // connectTOKnownNetwork
    }// class WifiReceiver

    /**
     * The previous frame is recycled unless it is the same object or already recycled. After this
     * call, callers must not draw the old bitmap.
     */
    public final void setLastFrame(Bitmap image) {
        if (lastFrame != null && lastFrame != image && !lastFrame.isRecycled()) {
            lastFrame.recycle();
        }
        lastFrame = image;
    }

    /**
     * Same rule as setLastFrame, applied to the grid image that OpenCameraSettings waits for.
     */
    public final void setGridImage(Bitmap image) {
        if (gridImage != null && gridImage != image && !gridImage.isRecycled()) {
            gridImage.recycle();
        }
        gridImage = image;
    }

    /**
     * Needs storage access; the grant callback calls this method again. Without a saved frame,
     * native decoding only asks vThread for an image and saves nothing on this tap. With a frame,
     * a PNG named IPC_ plus the yyyyMMdd_HHmmss time is written to SNAPSHOT_PATH and announced to
     * the media scanner.
     */
    private void onTakeSnapshotPressed() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);

            return;
        }

     /*
      * Taking screenshot
      * 1) Save the last frame in native decoding
      */
        if (!isOptionsBlocked()) {
            // Blocked before the stream is checked, so a tap with no video also locks the options
            // for three seconds.
            blockOptions();
            if (client != null && client.isVideoRunning()) {
                Bitmap snapshotImage;
                if (lastFrame == null) {
                    if (client.isNativeDecoding()) {
                        client.vThread.takeImage();
                    }
                } else {
                    if (client.isNativeDecoding()) {
                        // Native frames are scaled to 1280x720 with filtering; other frames are
                        // saved at their decoded size.
                        snapshotImage = Bitmap.createScaledBitmap(lastFrame, 1280, 720, true);
                    } else {
                        snapshotImage = lastFrame;
                    }

                    ByteArrayOutputStream imageData = new ByteArrayOutputStream();
                    // The quality value is ignored by lossless PNG compression.
                    snapshotImage.compress(Bitmap.CompressFormat.PNG, 100, imageData);
                    ByteArrayInputStream arrayStream = new ByteArrayInputStream(imageData.toByteArray());
                    String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    String picFileName = "IPC_" + timestamp + ".png";
                    File viewDir = new File(IOTC_Client.SNAPSHOT_PATH);
                    // mkdirs runs only when the folder is missing. If it still cannot be created,
                    // nothing is saved and no message appears.
                    if (viewDir.exists() || viewDir.mkdirs()) {
                        try {
                            File mediaFile = new File(viewDir, picFileName);
                            FileOutputStream fos = new FileOutputStream(mediaFile);
                            try {
                                // Copied in 1024-byte chunks. read returns -1 at the end, so the
                                // loop stops there.
                                byte[] buf = new byte[1024];
                                int len;
                                while ((len = arrayStream.read(buf)) > 0) {
                                    fos.write(buf, 0, len);
                                }
                            } finally {
                                fos.close();
                            }
                            arrayStream.close();
                            // The broadcast asks the media scanner to index the new file so
                            // gallery apps can show it.
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScanIntent.setData(Uri.fromFile(mediaFile));
                            sendBroadcast(mediaScanIntent);
                            Toast.makeText(getApplicationContext(), R.string.file_saved_at_path_message, Toast.LENGTH_LONG).show();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                        // In native mode the frame is recycled and cleared, so the next snapshot
                        // requests a fresh image through takeImage.
                        if (client.isNativeDecoding()) {
                            lastFrame.recycle();
                            lastFrame = null;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the client as the current camera, so onStart and onResume can recover it when the
        // field is null.
        if(client != null) {
            ApplicationContext context = (ApplicationContext) getApplicationContext();
            if (context.state == ApplicationContext.State.IPCam) {
                Account.setCurrentCamera(client);
            } else if (context.state == ApplicationContext.State.ICS2000) {
                context.getSmartHomeContext();
                Account.setCurrentCamera(client);
            }
        }
    }

    /**
     * Recovers the client if needed and then fills the option list by model: IPCAM-3000 gets
     * recordings and snapshot, other models get audio, speaker, recordings and snapshot, and with
     * no client or camera only snapshot is listed. During installation the list is not filled
     * here.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        if (client == null) {
            Log.d("Client is null, retrieving from background");
            ApplicationContext context = (ApplicationContext) getApplicationContext();
            Account account = null;
            if(context.state == ApplicationContext.State.IPCam) {
                account = context.smarthome.account;
            } else if (context.state == ApplicationContext.State.ICS2000) {
                account = context.getSmartHomeContext().account;
            }
            if (account != null) {
                // The account only acts as a presence check; the client itself comes from the
                // static Account.getCurrentCamera.
                client = Account.getCurrentCamera();
            }
        }
        if (!isInitialStartup) {
            if (client != null && client.camera != null) {
                List<CameraOption> options;
                if (client.camera.m_model.equals("IPCAM-3000")) {
                    options = Arrays.asList(recordings, snapshot);
                } else {
                    options = Arrays.asList(audio, speaker, recordings, snapshot);
                }
                adapter.update(new ArrayList<>(options));
            } else {
                adapter.update(new ArrayList<>(Arrays.asList(snapshot)));
            }
        }
        final ViewGroup.LayoutParams params = cameraOptionList.getLayoutParams();
        // The list is 1.2 times as wide as its widest item. Example: a widest item of 200 px gives
        // 240 px.
        params.width = (int)(ViewUtils.getWidestView(this, adapter) * 1.2f);
        cameraOptionList.setLayoutParams(params);
        // The flag is shown once and then cleared, so the message does not appear again on the
        // next start.
        if(client != null && client.camera != null && client.camera.inWifiSetup) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.continuing_setup)
                    .setMessage(R.string.camera_continue_setup)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            client.camera.inWifiSetup = false;
        }
        updateCameraButtons();
        skipOnStop = false;
    }


    /**
     * Finishes an installation confirmed by CameraWifiActivity, switches the header between setup
     * mode and normal mode, and restarts the connection whenever video is not running.
     */
    @Override
    public void onResume() {
        super.onResume();
        rotating = false;

        if (client == null) {
            Log.d("Client is null; attempting to fetch from account");
            ApplicationContext context = (ApplicationContext) getApplicationContext();
            Account account = null;
            if(context.state == ApplicationContext.State.IPCam) {
                account = context.smarthome.account;
            } else if(context.state == ApplicationContext.State.ICS2000) {
                account = context.getSmartHomeContext().account;
            }
            if(account != null) {
                client = Account.getCurrentCamera();
            }
        }
        if (isInitialStartup && startupFinished) {
            Log.d("Installation finished with client: " + client);
            // Update UI for successful installation
            ApplicationContext context = (ApplicationContext) getApplicationContext();
            Account account = null;
            if(context.state == ApplicationContext.State.IPCam) {
                account = context.smarthome.account;
            } else if (context.state == ApplicationContext.State.ICS2000) {
                account = context.getSmartHomeContext().account;
            }
            if(account != null) {
                client = Account.getCurrentCamera();
            }
            // The UID the LAN search found is the installed camera's UID from now on.
            client.camera.m_UID = client.tempUid;
            // Saves the camera with its new UID as an AsyncTask.
            new UpdateCamera(this, client.camera).execute();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.installation_successful)
                    .setMessage(R.string.camera_ready_for_use)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            isInitialStartup = false;
            startupFinished = false;
        }
        updateCameraButtons();
        // During setup the next button takes the place of the title and the settings button.
        if(isInitialStartup) {
            nextButton.setVisibility(View.VISIBLE);
            titleText.setVisibility(Button.GONE);
            settingsButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.GONE);
            titleText.setVisibility(Button.VISIBLE);
            settingsButton.setVisibility(View.VISIBLE);
        }
        if (client != null) {
            Log.d("Re-initialize client in CameraActivity.onResume");
            client.setCameraActivity(this);
            client.setUI_Elements();

            // From here on, the UID alone decides setup mode; the startup extra no longer counts.
            isInitialStartup = client.camera.m_UID.isEmpty();

            // Each resume without running video reconnects, so returning from settings or
            // recordings brings the stream back.
            if (!client.isVideoRunning()) {
                if (isInitialStartup) {
                    connectCamera(null);
                } else {
                    runLanSearch(null);
                }
            }
        }
    } // onResume

    /**
     * Example: an IPCAM-2000 or IRUS camera outside setup shows audio, speaker and recordings;
     * IPCAM-3000 shows recordings only; during setup, or for any other model, all three are
     * hidden. The snapshot button is left as it is.
     */
    private void updateCameraButtons() {
        if (!isInitialStartup && (client != null && client.camera != null && client.camera.m_model.contains("IPCAM-2000") ||
                client != null && client.camera != null && client.camera.m_model.equals("IRUS"))) {
            showButton(audioButton);
            showButton(speakerButton);
            showButton(showRecordingsButton);
        } else if (!isInitialStartup && client != null && client.camera != null && client.camera.m_model.equals("IPCAM-3000")) {
            hideButton(audioButton);
            hideButton(speakerButton);
            showButton(showRecordingsButton);
        } else {
            hideButton(audioButton);
            hideButton(speakerButton);
            hideButton(showRecordingsButton);
        }
    }

    private static void showButton(View button) {
        button.setEnabled(true);
        button.setClickable(true);
        button.setVisibility(View.VISIBLE);
    }

    private static void hideButton(View button) {
        button.setEnabled(false);
        button.setClickable(false);
        // INVISIBLE keeps the button's space in the layout, so the buttons next to it do not move.
        button.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns early and keeps the session when openRecordings set skipOnStop, when the client is
     * in settings mode, or when its message handler is in Wi-Fi settings. Otherwise it aborts a
     * pending connection, stops the stream, unregisters the receiver, clears the current camera
     * and finishes.
     */
    @Override
    protected void onStop() {
        super.onStop();
        /* 1. Stop camera
         * 2. Release wifi resources
         */
        if (client != null) {
            if (skipOnStop || client.inSettings() || client.messageHandler != null && client.messageHandler.inWifiSettings) {
                skipOnStop = false;
                return;
            }
        } else {
            Log.d("Client is null in CameraActivity.onStop");
        }
        // if already in the process of loading the camera
        if (cameraStarting) {
            if (client != null) {
                // A connection still being opened is stopped by session id before the flag is
                // cleared.
                IOTCAPIs.IOTC_Connect_Stop_BySID(client.m_SID);
            }
            cameraStarting = false;
        }
        // clean up camera view if initialized
        if(client != null && client.isVideoRunning()) {
            client.shutdownClient = true; // let the client know it should be cleaned up in the "stopVideo" method.
            client.stopCamera(true);
            // The lock is released but the field keeps the object.
            if(wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // clean up wifi if needed
        if(receiverWifi != null) {
            try {
                unregisterReceiver(receiverWifi);
                receiverWifi = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ApplicationContext context = (ApplicationContext) getApplicationContext();
        Account account = null;
        if(context.state == ApplicationContext.State.IPCam) {
            account = context.smarthome.account;
        } else if (context.state == ApplicationContext.State.ICS2000) {
            account = context.getSmartHomeContext().account;
        }
        // Clearing the current camera means a later onStart or onResume does not pick up this
        // client.
        if(account != null) {
            Account.setCurrentCamera(null);
        }
        // Every stop that reaches this point closes the activity.
        finish();
    }


    /**
     * Skipped while rotating or while the client is in settings mode. The cleanup task clears the
     * temporary UID during setup, uninitializes the client only when the phone is off the camera
     * network, detaches and drops the client, and shuts down the executor from inside its own
     * task.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(!rotating && client != null && !client.inSettings()) {
            Log.d("Cleaning up client");
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    Log.d("starting task: onDestroy");
                    client.shutdownClient = true;
                    client.stopCamera(true);
                    if(isInitialStartup) {
                        client.tempUid = "";
                    }
                    if(!CameraUtils.isConnectToCameraNetwork(CameraActivity.this)) {
                        client.uninit();
                    }
                    client.setCameraActivity(null);
                    Log.d("Client is set to null");
                    client = null;
                    unbindDrawables(findViewById(R.id.cameraViewLayout));
                    mainWifi = null;
                    receiverWifi = null;
                    // shutdown lets this running task finish but accepts no new tasks. Setting the
                    // field to null sends navigateBackToCameraList down its inline path.
                    executor.shutdown();
                    executor = null;
                    System.gc();
                }
            });
        }
    }

    /**
     * Works depth first: each view's background callback is cleared and its children are handled
     * before removeAllViews, so the drawables no longer point at views.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Portrait shows the system UI and the control rows; the video frame fills the width and its
     * height is 0.5625 of it, so a 1080 px wide screen gives 607 px. Landscape hides them; on API
     * 18 and later the frame width is 1.78 times the height minus 20, so a 1080 px tall screen
     * gives 1060 times 1.78, cut to 1886 px.
     */
    private void changeViewVisibility() {
        View surfaceLayout = findViewById(R.id.include2);
        int orientation = getResources().getConfiguration().orientation;
        Display display = getWindowManager().getDefaultDisplay();

        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (!isLandscape) {
            ViewUtils.showSystemUi(this);
            buttonLayout.setVisibility(View.VISIBLE);
            surfaceLayout.setVisibility(View.VISIBLE);

            FrameLayout camLayout = (FrameLayout) findViewById(R.id.videoFrameLayout);
            // portrait: the video height is 0.5625 (9/16) of the screen width
            camLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            camLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mSurfaceView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            mSurfaceView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            Log.d("<------------- Portrait size ----------------->");
            // API 18 and later use Display.getSize; older versions read DisplayMetrics. Both give
            // the same 9:16 height in portrait.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Point size = new Point();
                display.getSize(size);
                viewWidth = size.x;
                viewHeight = size.y - 20;
                int width = size.x;
                int height = (int) ((float) width * 0.5625);
                camLayout.getLayoutParams().height = height;
                Log.d("screen size (JELLY_BEAN_MR2) = " + size.x + " x " + size.y);
                Log.d("set size to (JELLY_BEAN_MR2) = " + width + " x " + height);
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                double screenWidth = displayMetrics.widthPixels;
                double screenHeight = displayMetrics.heightPixels;

                viewWidth = displayMetrics.widthPixels;
                viewHeight = displayMetrics.heightPixels - 20;
                Log.d("screen size = " + screenWidth + " x " + screenHeight);
                int videoHeight = (int) ((screenWidth) * 0.5625);
                Log.d("set size to = " + ((int) screenWidth) + " x " + videoHeight);
                camLayout.getLayoutParams().height = videoHeight;
            }
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);

            // The option list opens only through taps in landscape, so it is closed when the
            // screen turns to portrait.
            dismissOptionPopup();
        } else { // landscape mode
            ViewUtils.hideSystemUi(this);
            buttonLayout.setVisibility(View.GONE);
            surfaceLayout.setVisibility(View.GONE);

            FrameLayout camLayout = (FrameLayout) findViewById(R.id.videoFrameLayout);
            camLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            camLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            mSurfaceView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            mSurfaceView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

            Log.d("<------------- landscape size ----------------->");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                camLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                camLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                mSurfaceView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                mSurfaceView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                Point size = new Point();
                display.getSize(size);
                viewWidth = size.x;
                viewHeight = size.y - 20;
                int width = (int) ((float) (size.y - 20) * 1.78);
                int height = size.y - 20;
                camLayout.getLayoutParams().width = width;
                Log.d("screen size (JELLY_BEAN_MR2) = " + size.x + " x " + size.y);
                Log.d("set size to (JELLY_BEAN_MR2) = " + width + " x " + height);
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                viewWidth = displayMetrics.widthPixels;
                viewHeight = displayMetrics.heightPixels - 20;
                // Before API 18, landscape lets the frame and the surface fill the screen without
                // the aspect calculation.
                camLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                camLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                mSurfaceView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                mSurfaceView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        }
    }

    private void dismissOptionPopup() {
        cameraOptionList.setVisibility(View.GONE);
        isOptionPopupShowing = false;
    }

    /**
     * A recreated surface resumes a stream that is still marked as running.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("Created " + holder.getSurface());
        if(client != null && client.isVideoRunning()) {
            client.pauseStreaming(false, false);
        }
    }

    /**
     * Completes a rotation started in onConfigurationChanged: the layout is redrawn and the stream
     * resumed, only while rotating is set.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("Changed " + holder.getSurface());
        if (rotating) {
            rotating = false;
            changeViewVisibility();
            if(client != null) {
                client.pauseStreaming(false, false);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("Destroyed " + holder.getSurface());
    }

    /**
     * Only the first grant result is checked. A granted Wi-Fi request registers the receiver and
     * starts a scan on the executor, and a granted storage or microphone request reruns the action
     * that asked for it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_WIFI_STATE: {
                // An empty result array is treated as a denial, so nothing happens.
                if (grantResults.length == 0
                        || grantResults[0] !=
                        PackageManager.PERMISSION_GRANTED) {
                    return;
                } else {
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("starting task: wifi scan", Log.Category.ASYNC_TASKS);
                            registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                            mainWifi.startScan();
                        }
                    });

                }
                break;
            }
            // Code 1 is only logged.
            case 1: { // wifi permission
                Log.d("Received wifi permission");
                break;
            }
            case REQUEST_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onTakeSnapshotPressed();
                }
                break;
            }
            case REQUEST_RECORD_AUDIO: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onToggleSpeakerPressed();
                }
                break;
            }
        }
    }

    /**
     * Handles touches only while video runs, and feeds every event to the gesture detector. A
     * finger going down toggles the option list, which opens only in landscape but can close in
     * either orientation. It returns true for the five handled actions and false otherwise.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(client != null && client.isVideoRunning()) {
            mGestureDetector.onTouchEvent(event);
            // ACTION_MASK removes the pointer-index bits, so a second finger's ACTION_POINTER_DOWN
            // matches its case.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    click = true;
                    mStartClickPoint.set(event.getX(), event.getY());
                    mPinchedMode = 1;
                    mStartPoint.set(event.getX(), event.getY());
                    // toggle camera options list
                    if (isOptionPopupShowing) {
                        dismissOptionPopup();
                    } else {
                        if (isLandscape) {
                            cameraOptionList.setVisibility(View.VISIBLE);
                            isOptionPopupShowing = true;
                        }
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    float newDist=spacing(event);
                    click = true;
                    // Fingers 10 px apart or less do not start a pinch.
                    if(newDist > 10f) {
                        mPinchedMode = 2;
                        mOrigDist=newDist;
                        Log.d("Action_Pointer_Down -> origDist(" + mOrigDist+ ")");
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if(mZoom) {
                        mCurrentMaxScale = 3;
                        Log.d("camera zoom", "zoom stop?");
                        mZoom = false;
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    if(mCurrentScale==1)
                        mPinchedMode = 0;
                    if (click) {
                        click=false;
                        mCurrentMaxScale=3;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    PointF nowPoint = new PointF();
                    nowPoint.set(event.getX(), event.getY());
                    int dx = (int)nowPoint.x - (int)mStartClickPoint.x;
                    int dy = (int)nowPoint.y - (int)mStartClickPoint.y;
                    // Example: from (100,100) to (115,130), dy is 30, which is more than 20, so
                    // the touch no longer counts as a click.
                    if(Math.abs(dx) > 20 || Math.abs(dy) > 20) {// Add tolerance
                        click = false;
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Options are matched by object identity; the audio and speaker toggles arrive through
     * onOptionChanged instead.
     */
    @Override
    public final void onOptionPressed(final Object option) {
        if (option == snapshot) {
            onTakeSnapshotPressed();
        } else if (option == settings) {
            openSettings(null);
        } else if (option == recordings) {
            openRecordings();
        }
    }

    /**
     * Stops the video, stores the camera at cameraNumber, and opens EventListActivity. The
     * download extra is true only for IPCAM-3000. Setting skipOnStop afterwards makes the onStop
     * that follows keep the session.
     */
    public final void openRecordings() {
        if (client != null) {
            client.stopVideo();
            if(ApplicationContext.getInstance().state == ApplicationContext.State.IPCam) {
                ApplicationContext.getInstance().smarthome.account.getCameras().set(cameraNumber, client.camera);
            } else if (ApplicationContext.getInstance().state == ApplicationContext.State.ICS2000) {
                ApplicationContext.getInstance().getSmartHomeContext().account.getCameras().set(cameraNumber, client.camera);
            }
            Intent intent = new Intent(getApplicationContext(), EventListActivity.class);
            intent.putExtra("camPos", cameraNumber);
            intent.putExtra("download", client.camera.m_model.equals("IPCAM-3000"));
            Log.d("updating camera " + cameraNumber + " for use with the playback list.");
            client.setInSettingsMode(false);
            startActivity(intent);
            skipOnStop = true;
        }
    }

    /**
     * Toggle entries follow the same paths as their buttons, including the three-second block.
     */
    @Override
    public final void onOptionChanged(Object option) {
        if (option == audio) {
            toggleAudio();
        } else if (option == speaker) {
            onToggleSpeakerPressed();
        }
    }

    /**
     * Every read and write of the blocked flag goes through OPTION_LOCK.
     */
    private boolean isOptionsBlocked() {
        synchronized (OPTION_LOCK) {
            return isOptionBlocked;
        }
    }

    private void setOptionBlocked(boolean isBlocked) {
        synchronized (OPTION_LOCK) {
            isOptionBlocked = isBlocked;
        }
    }

    /**
     * Disables the option entries and buttons and schedules unblockOptions three seconds later; in
     * that window the isOptionsBlocked checks in the callers ignore taps. Audio and speaker are
     * disabled only when a camera is known and is not an IPCAM-3000. The executor must not be null
     * here.
     */
    private void blockOptions() {
        setOptionBlocked(true);
        snapshot.setEnabled(false);
        snapshot.post(snapshot);
        recordings.setEnabled(false);
        recordings.post(recordings);
        settings.setEnabled(false);
        settings.post(settings);
        if (client != null && client.camera != null) {
            if (!client.camera.m_model.equals("IPCAM-3000")) {
                audio.setEnabled(false);
                audio.post(audio);
                speaker.setEnabled(false);
                speaker.post(speaker);
                audioButton.setEnabled(false);
                speakerButton.setEnabled(false);
            }
        }
        showRecordingsButton.setEnabled(false);
        snapshotButton.setEnabled(false);
        // Each call schedules its own unblock. Callers block only when not already blocked, so
        // normally one unblock is pending.
        executor.schedule(unblockOptions, 3, TimeUnit.SECONDS);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Returns true, but onTouch ignores the gesture detector's result, so this has no effect on
     * event handling.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Distance between the first two pointers. Example: (0,0) and (30,40) give 50. It is called
     * only for a second finger going down, so two pointers exist.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * onPreExecute shows a dialog that cannot be cancelled. doInBackground puts the client into
     * settings mode and, in native decoding mode, waits for gridImage. onPostExecute dismisses the
     * dialog and opens settings.
     */
    private final class OpenCameraSettings extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;

        @Override
        protected final Void doInBackground(Void... params) {
            client.setInSettingsMode(true);
            if (client.isNativeDecoding()) {
                // wait needs the task's own monitor. The timed wait(10) wakes every 10 ms to check
                // the field again, and the loop has no time limit.
                synchronized (this) {
                     while (gridImage == null) {
                         try {
                             wait(10);
                         } catch (InterruptedException e) {
                             e.printStackTrace();
                         }
                     }
                }
            }

            return null;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

            dialog = Dialogs.createProgressDialog(CameraActivity.this);
            dialog.setTitle(R.string.requesting_settings);
            dialog.setMessage(getString(R.string.please_wait));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);

            dialog.dismiss();
            // Settings do not open if the activity is already finishing.
            if (!isFinishing()) {
                openSettings(null);
            }
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
        }
    }
}
