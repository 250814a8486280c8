/*
 * Plays a camera recording on a SurfaceView and can save it to the device. When the surface is
 * created, a play request goes to the camera through the shared IOTC_Client. Back press, or
 * stopping while video runs, sends the stop request and closes the AV channel on a background
 * task, then finishes. The download button asks for storage permission and a confirmation. It then
 * tears down the live connection, reinitialises the IOTC, AV and RDT modules, runs an RDT_Client
 * transfer while showing downloadProgress, restarts the camera and finishes. All tasks share one
 * single-thread executor, so they run one after another in submission order.
 */
package com.veltanix.smarthome.cameras.playback;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.cameras.IOTC_Client;
import com.veltanix.smarthome.cameras.settings.MessageTypes;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.fragments.dialogs.ProgressbarDialogFragment;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.ViewUtils;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lifecycle callbacks, surface callbacks and three AsyncTasks share the client, playbackChannel,
 * eventTime and executor fields. The permission callback, surface callback and tasks depend on
 * onCreate having set these fields first.
 */
public class PlaybackActivity extends TraceableActivity implements ActivityCompat.OnRequestPermissionsResultCallback, SurfaceHolder.Callback {

    /**
     * Stops the playback on the camera and closes the activity.
     */
    private final class ShutdownPlayback extends AsyncTask<Void, Object, Void> {

        private ShutdownPlayback() {
        }

        /**
         * Runs on the UI thread after the stop sequence. It restores portrait orientation, drops
         * the client reference and closes the activity.
         */
        @Override
        protected final void onPostExecute(final Void result) {
            super.onPostExecute(result);
            // The orientation is forced back to portrait only when the current configuration is
            // landscape or undefined.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
                PlaybackActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            client = null;
            finish();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // The loading panel stays visible until finish() runs; nothing in this task hides it
            // again.
            loading_lyt.setVisibility(View.VISIBLE);
        }

        @Override
        protected final Void doInBackground(final Void... params) {
            Log.d("Executing shutdown playback task", Log.Category.ASYNC_TASKS);

            // Local video is stopped before the stop request is sent, so no further frames are
            // handled while the channel is being torn down.
            client.stopVideo();
            Log.d(" stopping channel " + client.m_CID + " setting it to 0");

            Log.d("sending IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL - AVIOCTRL_RECORD_PLAY_STOP to " + client.m_CID + " / " + client.m_SID);

            // Built from the current channel and eventTime, like the start request in
            // StartPlayback. The log labels this one as stop and it passes 1 where the start
            // passes 16. The length 24 given to avSendIOCtrl must match this payload.
            byte[] playControlRequest = MessageTypes.SMsgAVIoctrlPlayRecord.parseContent(client.m_CID, 1, PlaybackActivity.this.eventTime.mBuf);
            Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 794)",
                    Log.Category.IPC2000_OUTGOING_COMMUNICATION);
            // The request goes out on IOTC_Client.defaultChannel, not on client.m_CID; m_CID is
            // only carried inside the payload.
            AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 794, playControlRequest, 24);

            // A positive m_CID is stopped directly. Otherwise the separate playback channel, if
            // positive, is closed in three steps: end its IO control, exit the client on the
            // session, then stop it.
            if (client.m_CID > 0) {
                Log.d("AV client stop (channel:" + client.m_CID + " )", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                AVAPIs.avClientStop(client.m_CID);
            } else if (PlaybackActivity.this.playbackChannel > 0) {
                Log.d("AV send io control exit (channel: 1)", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                AVAPIs.avSendIOCtrlExit(PlaybackActivity.this.playbackChannel);

                Log.d("AV client exit (session: " + client.m_SID + ", channel: 1)", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                AVAPIs.avClientExit(client.m_SID, PlaybackActivity.this.playbackChannel);

                Log.d("AV client stop (channel: 1)", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                AVAPIs.avClientStop(PlaybackActivity.this.playbackChannel);

            }
            // -1 marks "no playback channel". Clearing client in onPostExecute, on the UI thread,
            // makes onBackPressed finish directly, and makes onStop skip a second shutdown.
            PlaybackActivity.this.playbackChannel = -1;
            // Unregisters the activity that StartPlayback registered with the client.
            client.setPlaybackActivity(null);

            return null;
        }
    }

    /**
     * Asynchronously starts the playback of the recording on the camera.
     */
    private final class StartPlayback extends AsyncTask<Void, Object, Void> {

        private StartPlayback() {
        }

        /**
         * Nothing happens after the start request; the loading panel stays up until hideSpinner is
         * called.
         */
        @Override
        protected final void onPostExecute(final Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner for the time the camera needs to start sending recorded frames.
            loading_lyt.setVisibility(View.VISIBLE);
        }

        @Override
        protected final Void doInBackground(final Void... params) {
            Log.d("Executing start playback task", Log.Category.ASYNC_TASKS);

            // With no client, for example when the application state is neither IPCam nor ICS2000,
            // no request is sent and the spinner remains.
            if (client != null) {
                // Written from the worker thread; onStop reads mMediaState on the UI thread to
                // decide whether to shut down.
                mMediaState = MEDIA_STATE_OPENING;
                // Registers this activity with the client; ShutdownPlayback and DownloadVideo pass
                // null again when they finish.
                client.setPlaybackActivity(PlaybackActivity.this);
                Log.d("sending IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL - AVIOCTRL_RECORD_PLAY_START to " + client.m_CID + " / " + client.m_SID);
                // The payload is built from the current channel id and the recording's time bytes,
                // with the same 24-byte length used by the stop requests.
                byte[] playControlRequest = MessageTypes.SMsgAVIoctrlPlayRecord.parseContent(client.m_CID, 16, PlaybackActivity.this.eventTime.mBuf);
                Log.d("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 794)",
                        Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 794, playControlRequest, 24);
            }
            return null;
        }
    }

    /**
     * Replaces live playback with a file transfer. It stops the stream, restarts the connection
     * modules for RDT, copies the recording, restarts the camera and then closes the activity.
     */
    final class DownloadVideo extends AsyncTask<Void, Object, Void> {

        /**
         * Progress dialog shown from onPreExecute until the RDT session either starts or fails.
         */
        ProgressDialog connectingDialog;

        ProgressDialog progress1;

        /**
         * Dialog shown while the camera connection is being restarted after the transfer; it is
         * dismissed after startCamera2.
         */
        ProgressDialog restartDialog;

        @Override
        protected final Void doInBackground(final Void... params) {

            // All the work, including every dialog change, is driven from downloadInBackground
            // through runOnUiThread.
            return downloadInBackground();
        }

        /**
         * Runs whether or not the transfer succeeded; the activity always closes after a download
         * attempt.
         */
        @Override
        protected final void onPostExecute(final Void result) {

            super.onPostExecute(result);
            client.setPlaybackActivity(null);
            PlaybackActivity.this.finish();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the UI thread, so this runs at once. connectingDialog is
            // therefore assigned before doInBackground starts.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    connectingDialog = Dialogs.createProgressDialog(PlaybackActivity.this);
                    connectingDialog.setTitle("");
                    connectingDialog.setMessage(getResources().getString(R.string.connecting_to_camera));
                    connectingDialog.show();
                }
            });
        }

        /**
         * Runs on the executor thread and blocks it until the transfer ends. Any task queued
         * behind it waits. The stop sequence mirrors ShutdownPlayback, so a change to one probably
         * belongs in the other.
         */
        private Void downloadInBackground() {
            Log.d("Executing download video task", Log.Category.ASYNC_TASKS);

            client.stopVideo();
            Log.i(" stopping channel " + client.m_CID + " setting it to 0");

            Log.i("sending IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL - AVIOCTRL_RECORD_PLAY_STOP to " + client.m_CID + " / " + client.m_SID);
            byte[] playControlRequest = MessageTypes.SMsgAVIoctrlPlayRecord.parseContent(client.m_CID, 1, eventTime.mBuf);
            Log.i("AV send io control (channel: " + IOTC_Client.defaultChannel + ", message type: 794)",
                    Log.Category.IPC2000_OUTGOING_COMMUNICATION);
            AVAPIs.avSendIOCtrl(IOTC_Client.defaultChannel, 794, playControlRequest, 24);

            if (client.m_CID > 0) {
                Log.i("AV client stop (channel:" + client.m_CID + " )", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                AVAPIs.avClientStop(client.m_CID);
            } else if (playbackChannel > 0) {
                Log.i("AV send io control exit (channel: 1)", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                AVAPIs.avSendIOCtrlExit(playbackChannel);

                Log.i("AV client exit (session: " + client.m_SID + ", channel: 1)", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                AVAPIs.avClientExit(client.m_SID, playbackChannel);

                Log.i("AV client stop (channel: 1)", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                AVAPIs.avClientStop(playbackChannel);

            }
            // -1 marks that no playback channel is open, matching the value ShutdownPlayback
            // leaves.
            playbackChannel = -1;
            // The live camera connection and client modules are shut down so the modules can be
            // initialised again below for the RDT transfer.
            client.stopCamera(false);
            client.uninit();

            Log.i("Finished closing camera connection, starting RDT_client", Log.Category.ASYNC_TASKS);
            // The transfer client gets the camera and the file name passed in the intent; an empty
            // name comes from the default in onCreate.
            rdt_client = new RDT_Client(client.camera, filename);
            // instance is the activity assigned at the end of onCreate.
            rdt_client.m_pActivity = instance;
            // Initialize the IOTC, AV and RDT modules
            int nRet;
            // Stays false when any of the three module initialisations fails; the session is then
            // never started and the code goes straight to the camera restart.
            boolean initialized = false;
            Log.d("IOTC initialize (0, 50.19.254.134, 122.248.234.207, m4.iotcplatform.com, m5.iotcplatform.com)", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
            // Each stage runs only if the previous one succeeded. A negative result counts as
            // failure unless it equals the one code the check accepts (-3 for IOTC and AV, -10001
            // for RDT).
            if ((nRet = IOTCAPIs.IOTC_Initialize(0, "50.19.254.134", "122.248.234.207",
                    "m4.iotcplatform.com", "m5.iotcplatform.com")) < 0 && nRet != -3) {
                Log.i("Failed to initialize IOTC module, returned: " + nRet);
            } else if ((nRet = AVAPIs.avInitialize(1)) < 0 && nRet != -3) {
                Log.i("Failed to initialize AV module, returned: " + nRet);
            } else {
                Log.d("IOTC and AV modules have been initialized");
                if ((nRet = RDTAPIs.RDT_Initialize()) < 0 && nRet != -10001) {
                    Log.i("Failed to initialize RDT module, returned: " + nRet);
                } else {
                    Log.d("IOTC and AV modules have been initialized");
                    initialized = true;
                }
            }
            if (initialized) {
                // Only a started session shows the progress dialog and waits for the transfer; a
                // failure shows the error dialog instead.
                if (rdt_client.startRDTSession(client)) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            connectingDialog.dismiss();
                            String title = instance.getString(R.string.starting);
                            String message = "";
                            String downloadTitle = instance.getString(R.string.saving_files);
                            // fileSize comes from the "file_size" extra and is 0 when the caller
                            // gave none.
                            downloadProgressFragment = ProgressbarDialogFragment.newInstance(title, message, downloadTitle, fileSize);
                            downloadProgressFragment.show(instance.getSupportFragmentManager(), "DownloadProgress");
                        }
                    });
                    // The monitor is this DownloadVideo instance, which must be held for wait. The
                    // 100 ms timeout makes the loop poll downloadFinished about ten times a
                    // second; setDownloadFinished sets the flag without notifying.
                    synchronized (this) {
                        while (!downloadFinished) {
                            // An InterruptedException, including one from executor.shutdownNow()
                            // in onDestroy, ends the polling and keeps the interrupt status.
                            try {
                                this.wait(100);
                                // One UI update is posted per poll, so progress on screen can lag
                                // the transfer by up to about 100 ms.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Before the fragment has created its progress bar, the
                                        // value is stored in its progress field instead of being
                                        // set on the bar.
                                        if (downloadProgressFragment.progressBar == null) {
                                            downloadProgressFragment.progress = downloadProgress;
                                        } else {
                                            downloadProgressFragment.progressBar.setProgress(downloadProgress);
                                        }
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }
                    // Runs after the flag is set and also after an interrupt breaks the loop, so
                    // the progress dialog is closed either way.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            downloadProgressFragment.dismiss();
                        }
                    });
                } else {
                    // The failure dialog is posted to the UI thread while this thread goes on to
                    // clean up RDT and restart the camera.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            connectingDialog.dismiss();
                            connectingDialog = null;
                            AlertDialog.Builder builder = new AlertDialog.Builder(PlaybackActivity.this).setTitle(R.string.connection_issue)
                                    .setMessage(R.string.connecting_to_device_failed);
                            builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {

                                    // Closing the dialog only records a cancelled result; the
                                    // activity still finishes when the task completes.
                                    setResult(RESULT_CANCELED);

                                }
                            }).show();
                        }
                    });
                    // This runs on the worker thread right after the failure dialog is posted. The
                    // first RDT id is destroyed before the module is uninitialised.
                    RDT_Client.destroyRDT_ID(rdt_client.commItems[0]);
                    RDT_Client.uninit();
                }
            }
            // Either branch replaces the current dialog with restartDialog before the camera is
            // restarted.
            if (progress1 != null) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progress1.dismiss();
                        progress1 = null;
                        restartDialog = Dialogs.createProgressDialog(PlaybackActivity.this);
                        restartDialog.setTitle(getResources().getString(R.string.starting));
                        restartDialog.setMessage(getResources().getString(R.string.connecting_to_camera));
                        restartDialog.show();
                    }
                });
                Log.i("download finished, starting camera.");

            } else {

                // Reached after a completed transfer as well as after a failed start;
                // connectingDialog may already be null here.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The progress dialog is already gone when starting the RDT session failed
                        if (connectingDialog != null) {
                            connectingDialog.dismiss();
                        }
                        connectingDialog = null;
                        restartDialog = Dialogs.createProgressDialog(PlaybackActivity.this);
                        restartDialog.setTitle(getResources().getString(R.string.starting));
                        restartDialog.setMessage(getResources().getString(R.string.connecting_to_camera));
                        restartDialog.show();
                    }
                });
                Log.i("failed to start RDT");

            }
            try {
                // Fixed 5 second pause before the camera is restarted. If the poll loop was
                // interrupted, the interrupt flag is set again, so this sleep throws at once; that
                // is only logged, and the restart follows without the delay.
                Thread.sleep(5000);
            } catch (InterruptedException e1) {

                e1.printStackTrace();
            }
            // Restarts the camera connection that stopCamera and uninit closed above.
            client.startCamera2(true);
            if (restartDialog != null) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        restartDialog.dismiss();
                    }
                });
            }

            return null;
        }
    }

    /**
     * Possible values of mMediaState; these are mutable statics, not constants.
     */
    public static int MEDIA_STATE_OPENING = 3;

    public static int MEDIA_STATE_PAUSED = 2;

    public static int MEDIA_STATE_PLAYING = 1;

    public static int MEDIA_STATE_STOPPED = 0;

    /**
     * Shared camera connection from Account.getCurrentCamera(). ShutdownPlayback sets it to null,
     * and onResume fetches it again when null.
     */
    public IOTC_Client client;

    /**
     * Copied to the progress dialog on every 100 ms poll of the download loop.
     */
    int downloadProgress;

    protected DownloadVideo downloadVideoTask;

    /**
     * Single-thread executor, so StartPlayback, ShutdownPlayback and DownloadVideo never overlap
     * and run in submission order.
     */
    protected ExecutorService executor;

    private int fileSize;

    /**
     * A non-empty name shows the button row that holds the download button.
     */
    String filename;

    private ProgressbarDialogFragment downloadProgressFragment;

    /**
     * Same object as this, set at the end of onCreate; the RDT client and dialog code use it from
     * other threads.
     */
    protected PlaybackActivity instance;

    private RelativeLayout loading_lyt;

    /**
     * Read from the "camPos" extra and only stored.
     */
    protected int cameraNumber = -1;

    /**
     * Built from the "event_time2" bytes; its mBuf goes into every start and stop request.
     */
    public MessageTypes.STimeDay eventTime;

    public SurfaceView mSurfaceView;

    private RDT_Client rdt_client;

    /**
     * Set by onConfigurationChanged below Android O and cleared by the next surfaceChanged or
     * onResume.
     */
    private boolean rotating = false;

    /**
     * Short side divided by long side of the surface after the first rotation; -1 means no value
     * has been recorded yet.
     */
    private float rotationRatio = -1;

    private ImageButton downloadButton;

    private TextView titleText;

    protected TextView txtView;

    /**
     * The channel number associated to the full screen playback.
     */
    public int playbackChannel = -1;

    /**
     * Set to MEDIA_STATE_OPENING by StartPlayback; onStop shuts down when it equals
     * MEDIA_STATE_PLAYING.
     */
    public int mMediaState = MEDIA_STATE_STOPPED;

    /**
     * Set by setDownloadFinished and polled by DownloadVideo's wait loop; once true it is never
     * reset in this class.
     */
    protected boolean downloadFinished = false;

    /**
     * Reads the intent extras, selects the camera client, wires up the buttons and surface
     * callbacks, and finally creates the executor and instance used by the tasks.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        Log.d("CameraPlaybackActivity", "onCreate called");
        setContentView(R.layout.camera_view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        Bundle extras = this.getIntent().getExtras();
        this.cameraNumber = extras.getInt("camPos");

        ApplicationContext applicationContext = (ApplicationContext) this.getApplicationContext();
        // Both known states take Account.getCurrentCamera(); ICS2000 first calls
        // getSmartHomeContext. Any other state leaves client null.
        if (applicationContext.state == ApplicationContext.State.IPCam) {
            client = Account.getCurrentCamera();
        } else if (applicationContext.state == ApplicationContext.State.ICS2000) {
            applicationContext.getSmartHomeContext();
            client = Account.getCurrentCamera();
        }
        eventTime = new MessageTypes.STimeDay(extras.getByteArray("event_time2"));
        // Missing extras fall back to an empty name and a size of 0.
        filename = extras.getString("file_name", "");
        fileSize = extras.getInt("file_size", 0);
        loading_lyt = (RelativeLayout) this.findViewById(R.id.loadingPanel);
        // The spinner stays until hideSpinner, a rotation layout pass, or the end of the activity.
        loading_lyt.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.screen_title);
        titleText.setText(getString(R.string.camera));
        titleText.setVisibility(View.INVISIBLE);
        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // The on-screen back button goes through onBackPressed, so it gets the same
                // shutdown path as the system back key.
                onBackPressed();
            }
        });
        this.txtView = (TextView) this.findViewById(R.id.cameraTextView);
        this.txtView.setText(R.string.initializing_camera);
        ImageButton microphone = (ImageButton) findViewById(R.id.audio_button);
        microphone.setVisibility(View.INVISIBLE);
        ImageButton speaker = (ImageButton) findViewById(R.id.speaker_button);
        speaker.setVisibility(View.INVISIBLE);
        downloadButton = (ImageButton) findViewById(R.id.picture_button);
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(final View v) {
                // With write permission granted the user must confirm that the live stream will
                // close; without it a request is made and nothing else happens on this tap.
                if (ContextCompat.checkSelfPermission(PlaybackActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                  // You can use the API that requires the permission.
                    System.out.println("Download to disc");
                    AlertDialog.Builder builder = new AlertDialog.Builder(PlaybackActivity.this).setTitle(R.string.download_video)
                            .setMessage(R.string.camera_close_livestream_before_video_download);
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            setResult(RESULT_CANCELED);
                        }
                    }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Each confirmation creates a new task; it waits on the executor
                            // behind any task already running.
                            downloadVideoTask = new DownloadVideo();
                            downloadVideoTask.executeOnExecutor(executor);
                        }
                    }).show();
                } else {
                  // You can directly ask for the permission.
                  ActivityCompat.requestPermissions(PlaybackActivity.this,
                                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                          81);
                }
            }
        });
        downloadButton.setImageDrawable(this.getResources().getDrawable(R.drawable.download_button));
        downloadButton.setEnabled(true);
        ImageButton settingsButton = (ImageButton) findViewById(R.id.edit_button);
        settingsButton.setVisibility(View.GONE);
        ImageButton actionButton = (ImageButton) findViewById(R.id.action_button);
        actionButton.setVisibility(View.GONE);
        ImageButton warningButton = (ImageButton) findViewById(R.id.warning_button);
        warningButton.setVisibility(View.GONE);
        ImageButton recordingsButton = (ImageButton) findViewById(R.id.recordings_button);
        recordingsButton.setVisibility(View.GONE);
        this.mSurfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);
        // Registering the callback makes surfaceCreated start playback, which uses the executor
        // created a few lines below.
        this.mSurfaceView.getHolder().addCallback(this);

        LinearLayout cameraButtonLayout = (LinearLayout) this.findViewById(R.id.cameraButtonLayout);
        // Only a non-empty file name makes the download controls visible.
        if (filename != null && !filename.equals("")) {
            cameraButtonLayout.setVisibility(LinearLayout.VISIBLE);
        } else {
            cameraButtonLayout.setVisibility(LinearLayout.GONE);
        }
        // Created last, together with instance. surfaceCreated comes later in the lifecycle, so
        // executor is set by the time StartPlayback is queued.
        executor = Executors.newSingleThreadExecutor();
        instance = this;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Below Android O the stream is paused during rotation and rotating tells surfaceChanged
        // to resume it and redo the layout. From O on only the layout is redone here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            rotating = true;
            
            if (client != null)
                client.pauseStreaming(true, false);
        }
        // Also hides the loading panel, whichever orientation is reached.
        changeViewVisibility();
    }

    @Override
    public void onBackPressed() {
        Log.d("PlaybackActivity", "onBackPressed");
        // Without a client, or with a negative channel id, there is nothing to stop and the
        // activity closes at once. Otherwise ShutdownPlayback closes it from its onPostExecute.
        if (client == null || client.m_CID < 0) {
            super.onBackPressed();
            finish();
        } else {
            new ShutdownPlayback().executeOnExecutor(executor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        rotating = false;
        // Fetches the client again when it is null, for example after ShutdownPlayback cleared it,
        // using the same state selection as onCreate.
        if (client == null) {
            ApplicationContext applicationContext = (ApplicationContext) this.getApplicationContext();
            if (applicationContext.state == ApplicationContext.State.IPCam) {
                client = Account.getCurrentCamera();
            } else if (applicationContext.state == ApplicationContext.State.ICS2000) {
                applicationContext.getSmartHomeContext();
                client = Account.getCurrentCamera();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Re-reads the current camera only while a client is held; a null client stays null.
        if (client != null) {
            ApplicationContext applicationContext = (ApplicationContext) this.getApplicationContext();
            if (applicationContext.state == ApplicationContext.State.IPCam) {
                client = Account.getCurrentCamera();
            } else if (applicationContext.state == ApplicationContext.State.ICS2000) {
                applicationContext.getSmartHomeContext();
                client = Account.getCurrentCamera();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skipped when the activity is already finishing, so a back press that started
        // ShutdownPlayback is not followed by a second one.
        if (!isFinishing() && client != null && (client.isVideoRunning() || mMediaState == MEDIA_STATE_PLAYING)) {
            if (client.m_CID >= 0) { // Only if an actual streaming is running.
                new ShutdownPlayback().executeOnExecutor(executor);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running task, such as the download poll loop, and drops queued
        // tasks.
        executor.shutdownNow();
    }

    /**
     * Sets the video frame to a 16:9 box: full width in portrait, full height in landscape. It
     * also toggles the system UI and top bar, and hides the loading panel.
     */
    private void changeViewVisibility() {
        final RelativeLayout topbar = (RelativeLayout) findViewById(R.id.include2);
        final boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (!isLandscape) {
            ViewUtils.showSystemUi(this);
            topbar.setVisibility(View.VISIBLE);

            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.videoFrameLayout);
            frameLayout.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
            frameLayout.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;

            mSurfaceView.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
            mSurfaceView.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;

            Log.d("<------------- Portrait size ----------------->");

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            // Portrait height is width times 0.5625 (9/16). For a 1080 px wide screen, 1080 ×
            // 0.5625 = 607.5, cast to 607.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                display.getSize(size);
                double screenWidth = size.x;
                int height = (int) (size.x * 0.5625);
                frameLayout.getLayoutParams().height = height;
                Log.d("screen size (JELLY_BEAN_MR2) = " + size.x + " x " + size.y);
                Log.d("set size to (JELLY_BEAN_MR2) = " + (int) screenWidth + " x " + height);
            } else {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                double screenWidth = metrics.widthPixels;
                double screenHeight = metrics.heightPixels;
                Log.d("screen size = " + screenWidth + " x " + screenHeight);
                int height = (int) (0.5625 * screenWidth);
                Log.d("set size to = " + (int) screenWidth + " x " + height);
                frameLayout.getLayoutParams().height = height;
            }

            ((RelativeLayout) findViewById(R.id.loadingPanel)).setVisibility(View.GONE);

        } else {
            ViewUtils.hideSystemUi(this);
            topbar.setVisibility(View.GONE);
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.videoFrameLayout);
            frameLayout.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
            frameLayout.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;

            mSurfaceView.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
            mSurfaceView.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;

            Log.d("<------------- landscape size ----------------->");

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            // Landscape width is (height − 20) × 1.78. For a 1080 px tall screen, 1060 × 1.78 =
            // 1886.8, cast to 1886. Older versions simply fill the screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                frameLayout.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
                frameLayout.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
                mSurfaceView.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                mSurfaceView.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
                display.getSize(size);
                double screenHeight = size.y - 20;
                int width = (int) (screenHeight * 1.78);
                frameLayout.getLayoutParams().width = width;
                Log.d("screen size (JELLY_BEAN_MR2) = " + size.x + " x " + size.y);
                Log.d("set size to (JELLY_BEAN_MR2) = " + width + " x " + (int) screenHeight);
            } else {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                frameLayout.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                frameLayout.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;

                mSurfaceView.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                mSurfaceView.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
            }

            ((RelativeLayout) findViewById(R.id.loadingPanel)).setVisibility(View.GONE);

        }
    }

    /**
     * Hides the spinner shown by onCreate and the tasks; it touches a view, so it has to be called
     * on the UI thread.
     */
    public final void hideSpinner() {
        loading_lyt.setVisibility(View.GONE);
    }

    /**
     * Shows the given error code after the failure text in the camera text view.
     */
    public final void openingConnectionFailed(final int errorCode) {
        txtView.setText(getString(R.string.failed_to_initialize) + " " + errorCode);
    }

    /**
     * Ends DownloadVideo's wait loop within about one 100 ms poll.
     */
    public final void setDownloadFinished() {
        Log.i("Download is finished");
        downloadFinished = true;
    }

    /**
     * Null until the user has confirmed a download.
     */
    public final DownloadVideo getDownloadVideoTask() {

        return this.downloadVideoTask;
    }

    // Starts the playback once the surface exists.
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {

        // Called again whenever a new surface is created, so each new surface queues another
        // StartPlayback.
        Log.d("Created " + holder.getSurface() + ", size: " + holder.getSurfaceFrame().toShortString());
        new StartPlayback().executeOnExecutor(executor);
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        Log.d("Changed " + holder.getSurface() + ", size: " + holder.getSurfaceFrame().toShortString() + " given size [" + width + ", " + height
                + "]");

        // Only the first surface change after a rotation below Android O does anything; other
        // changes just log.
        if (rotating) {
            rotating = false;
            changeViewVisibility();
            if (client != null) {
                // Resumes the stream paused in onConfigurationChanged.
                client.pauseStreaming(false, false);
            }
            Log.d("set size of view to " + mSurfaceView.getWidth() + "x" + mSurfaceView.getHeight());
            float longSide = mSurfaceView.getWidth();
            float shortSide = mSurfaceView.getHeight();
            // The longer side goes into longSide and the shorter into shortSide, so the ratio is at
            // most 1.
            if (longSide < shortSide) {
                longSide = mSurfaceView.getHeight();
                shortSide = mSurfaceView.getWidth();
            }
            // The first rotation stores the ratio. A later ratio differing by more than 0.1 gets a
            // second layout pass: 607/1080 ≈ 0.56 against a stored 0.56 passes, while 1080/1080 =
            // 1.0 triggers the resize.
            if (rotationRatio == -1) {
                rotationRatio = shortSide / longSide;
                Log.d("Rotation ratio size = " + rotationRatio);
            } else {
                double ratioNow = shortSide / longSide;
                if (ratioNow > rotationRatio + 0.1 || ratioNow < rotationRatio - 0.1) {
                    Log.d("Ratio is off. doing an extra resize.");
                    changeViewVisibility();
                    mSurfaceView.invalidate();
                }
            }
        }
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        // Playback is not stopped here; stopping is left to onBackPressed and onStop.
        Log.d("Destroyed " + holder.getSurface());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1 is handled, and a grant is just logged. Nothing here starts the
        // download, so after granting the user taps the download button again.
        switch (requestCode) {
            case 1:
            {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("cameraPermissions", "I received wifi permission");
                }
            }
        }
    }
}
