/*
 * Drives one camera connection through the IOTC and AV native libraries, from library setup
 * through session, AV channel, stream start, media threads and teardown. startCamera (live view)
 * and startCamera2 (playback activity) follow the same sequence. They initialize the libraries
 * once, open a session by the stored or LAN-discovered UID into m_SID, and open an AV channel into
 * m_CID. They then start a MessageHandler thread and run startIpcamStream, which waits until
 * another thread sets videoQuality. startVideo, initVideo and startAudio spawn threads on m_CID,
 * and stopCamera undoes all of this in reverse, ending in disconnect, which resets both ids to -1.
 * Status goes to the shared textView through the attached activity's UI thread, and shutdownClient
 * can abort a start between steps.
 */
package com.veltanix.smarthome.cameras;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.cameras.playback.EventListActivity;
import com.veltanix.smarthome.cameras.playback.PlaybackActivity;
import com.veltanix.smarthome.cameras.settings.IPCamSettingsActivity;
import com.veltanix.smarthome.cameras.settings.MessageTypes;
import com.veltanix.smarthome.cameras.settings.VideoQuality;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.utils.Bytes;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.StandardCharsets;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.st_LanSearchInfo2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.TimeZone;

public final class IOTC_Client {
    /**
     * Ends with a separator so a file name can be appended directly; it is computed once, when the
     * class loads.
     */
    public static String SNAPSHOT_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+ File.separator + "Screenshots" + File.separator;
    /**
     * Channel argument for every avSendIOCtrl call in startIpcamStream.
     */
    public static int defaultChannel = 0;
    protected CameraActivity m_cActivity;
    public Camera camera;
    SpeakerThread sThread;
    VideoThread vThread;
    AudioThread aThread;
    boolean wasAudioOn;
    /**
     * -1 means no open session; requestSession sets it and disconnect or the failure paths reset
     * it.
     */
    public int m_SID = -1;
    /**
     * AV index returned by avClientStart2, or -1 when no channel is open; the video and audio
     * threads are built with this value.
     */
    public int m_CID = -1;
    /**
     * UID picked by searchDevices when the start does not use the stored UID; it is empty when the
     * search found nothing.
     */
    public String tempUid = "";
    PlaybackActivity m_pActivity;
    /**
     * Stays -1 until a channel opens, then holds the service type that avClientStart2 wrote into
     * its output array.
     */
    private long mServiceType = -1L;
    /**
     * Lets repeated starts skip init; only uninit clears it.
     */
    private boolean initialized = false;
    private boolean audio = false;
    public boolean mIsSearchingEvent = false;
    /**
     * Volatile because start threads read it between blocking steps and inside the wait loop of
     * startIpcamStream, while another thread sets it.
     */
    volatile boolean shutdownClient = false;
    TextView textView;
    /**
     * Guards startVideo against a second video thread; stopVideo clears it only after the video
     * thread is joined.
     */
    private volatile boolean videoStarted = false;
    /**
     * Stays null until it is filled in from outside. startIpcamStream clears it, then waits on
     * this object's monitor until it is non-null or a shutdown is requested.
     */
    public VideoQuality videoQuality;
    /**
     * Started after the AV channel opens and stopped by clearing its running flag and joining; the
     * setters below only forward to it while it exists.
     */
    public MessageHandler messageHandler;

    /**
     * The activity and text view are not set here; setCameraActivity or setPlaybackActivity must
     * run before any start.
     */
    public IOTC_Client(Camera camera) {
        this.camera = camera;
    }

    /**
     * Needs m_cActivity to be set, or findViewById fails.
     */
    public final void setUI_Elements() {
        textView = m_cActivity.findViewById(R.id.cameraTextView);
        textView.setText("");
    }

    /**
     * Blocking start for the live view that returns true only when the session, channel and stream
     * request all succeed and no shutdown was requested. Any failure after a channel opens ends in
     * stopCamera(false), so the caller never has to clean up after a false result.
     */
    public final boolean startCamera(boolean connectToDeviceAsAdmin) {
        Log.d("StartCamera was called by " + this);
        // The panel is looked up on the calling thread but only shown or hidden inside
        // runOnUiThread, since Android views may only be changed on the UI thread.
        final RelativeLayout loading_lyt = m_cActivity.findViewById(R.id.loadingPanel);

            m_cActivity.runOnUiThread(new Runnable() {
                public final void run() {
                    try {
                        CameraActivity.setCameraStarting(true);
                        textView.setText(R.string.initializing_camera);
                        loading_lyt.setVisibility(View.VISIBLE);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
            // init is static and sets up process-wide library state, and this flag keeps that from
            // running again on a retry.
            if (!initialized) {
                initialized = init();
            }
            if (initialized) {
                m_cActivity.runOnUiThread(new Runnable() {
                    public final void run() {
                        try {
                            textView.setText(R.string.camera_initialized);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });

                // An empty stored UID forces a LAN search even when the admin path was requested,
                // for example m_UID "" with true still searches.
                if(camera.m_UID.isEmpty() ? false : connectToDeviceAsAdmin){
                // Open session to device with passed UID
                requestSession(camera.m_UID);
            } else {
                // Open session to device with found UID
                tempUid = searchDevices();
                requestSession(tempUid);
            }

            // Checked after requestSession, because the connect can block for up to its timeout
            // and a shutdown may have been requested meanwhile.
            if (shutdownClient) {
                Log.d("Shutting down client");
                if (m_SID >= 0) {
                    Log.d("IOTC session close: " + m_SID, Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                    IOTCAPIs.IOTC_Session_Close(m_SID);
                    m_SID = -1;
                    m_CID = -1;
                }
                CameraActivity.setCameraStarting(false);
                m_cActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_lyt.setVisibility(View.GONE);
                    }
                });
                return false;
            } else if (m_cActivity != null && m_cActivity.mSurfaceView != null) {
                // connectToDevice returns false at once when requestSession left m_SID at -1, so a
                // failed session also lands in the else branch below.
                if (!shutdownClient && this.connectToDevice(0)) {
                    // A handler that is still running is reused, and a new one is created after
                    // stopCamera has cleared its flag and joined it.
                    if (this.messageHandler == null || !this.messageHandler.running) {
                        this.messageHandler = new MessageHandler(this);
                        this.messageHandler.start();
                    }

                    if (m_cActivity != null && m_cActivity.mSurfaceView != null) {
                        // The handler is already running at this point. startIpcamStream blocks
                        // until videoQuality is set or a shutdown is requested.
                        int status = this.startIpcamStream();
                        // A status of 0 still counts as failure if a shutdown arrived during the
                        // wait inside startIpcamStream.
                        if (status == 0 && !shutdownClient) {
                            m_cActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading_lyt.setVisibility(View.GONE);
                                }
                            });
                            CameraActivity.setCameraStarting(false);
                            return true;
                        } else {
                            // A session closed by the camera or a timeout skips the failure text
                            // but still leads to disconnect.
                            if (status != AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE && status != AVAPIs.AV_ER_TIMEOUT) {
                                Log.i("IPCam start failed!");
                                m_cActivity.runOnUiThread(new Runnable() {
                                    public final void run() {
                                        try {
                                            textView.setText(R.string.starting_the_device_failed);
                                            loading_lyt.setVisibility(View.GONE);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                });
                            }
                            CameraActivity.setCameraStarting(false);
                            // Stops the handler, media threads, channel and session without
                            // writing status text, so the failure message set above stays visible.
                            this.stopCamera(false);
                            return false;
                        }
                    } else {
                        Log.e("Can't start the client because view is null");
                        // The flag is cleared before join so the handler loop can finish; the
                        // channel and session are closed only after that.
                        if (this.messageHandler != null) {
                            this.messageHandler.running = false;

                            try {
                                this.messageHandler.join();
                            } catch (Exception e) {
                                Log.e(e.getMessage());
                                e.printStackTrace();
                            }

                            this.messageHandler = null;
                            Log.d("MessageHandler is set to null");
                        }

                        this.disconnect();
                        return false;
                    }
                } else {

                    // The channel did not open, so only the session is closed, and the ids are
                    // reset even when no session existed.
                    if (m_SID >= 0) {
                        Log.d("IOTC session close (" + m_SID + ")", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                        IOTCAPIs.IOTC_Session_Close(m_SID);
                    }

                    m_SID = -1;
                    m_CID = -1;
                    CameraActivity.setCameraStarting(false);
                    m_cActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading_lyt.setVisibility(View.GONE);
                        }
                    });
                    return false;
                }
            } else {
                // The session is closed and the ids are reset, but the loading panel is not
                // touched on this path.
                Log.e("Can't start the Client because view is null");
                if (m_SID >= 0) {
                    IOTCAPIs.IOTC_Session_Close(m_SID);
                }
                m_SID = -1;
                m_CID = -1;
                CameraActivity.setCameraStarting(false);
                return false;
            }
        } else {
            // Library setup failed; no session was opened, so only the ids are reset.
            Log.i("IPCam start failed!");
            m_cActivity.runOnUiThread(new Runnable() {
                public final void run() {
                    try {
                        CameraActivity.setCameraStarting(false);
                        loading_lyt.setVisibility(View.GONE);
                        textView.setText(R.string.failed_to_initialize);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
            this.m_SID = -1;
            this.m_CID = -1;
            return false;
        }
    }

    /**
     * Same sequence as startCamera, but it reports through the playback activity and uses
     * connectToDevice2. Unlike startCamera, it never calls setCameraStarting, and it still needs
     * m_cActivity and its surface view to be set.
     */
    public final boolean startCamera2(boolean connectToDeviceAsAdmin) {
        Log.d("StartCamera was called by " + this);
        final RelativeLayout loading_lyt = m_pActivity.findViewById(R.id.loadingPanel);


        m_pActivity.runOnUiThread(new Runnable() {
                public final void run() {
                    try {
                        textView.setText(R.string.initializing_camera);
                        loading_lyt.setVisibility(View.VISIBLE);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        if (!initialized) {
            initialized = init();
        }

        if (initialized) {
            m_pActivity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        textView.setText(R.string.camera_initialized);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });

            // As in startCamera, an empty stored UID means a LAN search, whatever the flag says.
            if (camera.m_UID.isEmpty() ? false : connectToDeviceAsAdmin) {
                // Open session to device with passed UID
                this.requestSession(camera.m_UID);
            } else {
                // Open session to device with found UID
                tempUid = this.searchDevices();
                this.requestSession(tempUid);
            }

            if (shutdownClient) {
                Log.d("Shutting down client");
                if (m_SID >= 0) {
                    Log.d("IOTC session close: " + m_SID, Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                    IOTCAPIs.IOTC_Session_Close(m_SID);
                    m_SID = -1;
                    m_CID = -1;
                }
                m_pActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_lyt.setVisibility(View.GONE);
                    }
                });
                return false;
            } else if (m_cActivity != null && m_cActivity.mSurfaceView != null) {
                // connectToDevice2 always opens channel 0 with a 60 second timeout.
                if (!shutdownClient && this.connectToDevice2()) {

                    if (this.messageHandler == null || !this.messageHandler.running) {
                        this.messageHandler = new MessageHandler(this);
                        this.messageHandler.start();
                    }

                    if (m_cActivity != null && m_cActivity.mSurfaceView != null) {
                        // The handler was started just above, so it can supply the videoQuality
                        // that this call waits for.
                        int status = this.startIpcamStream();
                        if (status == 0 && !shutdownClient) {
                            m_pActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading_lyt.setVisibility(View.GONE);
                                }
                            });
                            return true;
                        } else {
                            if (status != AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE && status != AVAPIs.AV_ER_TIMEOUT) {
                                Log.i("IPCam start failed!");
                                m_pActivity.runOnUiThread(new Runnable() {
                                    public final void run() {
                                        try {
                                            textView.setText(R.string.starting_the_device_failed);
                                            loading_lyt.setVisibility(View.GONE);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                });
                            }

                            // Tears down everything opened so far; m_cActivity is non-null here,
                            // so stopCamera's status text is skipped only because of the false
                            // flag.
                            this.stopCamera(false);
                            return false;
                        }
                    } else {
                        Log.e("Can't start the client because view is null");
                        if (this.messageHandler != null) {
                            this.messageHandler.running = false;

                            try {
                                this.messageHandler.join();
                            } catch (Exception e) {
                                Log.e(e.getMessage());
                                e.printStackTrace();
                            }

                            this.messageHandler = null;
                            Log.d("MessageHandler is set to null");
                        }

                        this.disconnect();
                        return false;
                    }
                } else {
                    // The channel failed to open, so only the session is closed before the ids are
                    // reset.
                    if (m_SID >= 0) {
                        Log.d("IOTC session close (" + m_SID + ")", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                        IOTCAPIs.IOTC_Session_Close(m_SID);
                    }
                    m_SID = -1;
                    m_CID = -1;

                    m_pActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading_lyt.setVisibility(View.GONE);
                        }
                    });
                    return false;
                }
            } else {
                // Unlike the live-view version, this path changes no text or panel visibility.
                Log.e("Can't start the Client because view is null");
                if (m_SID >= 0) {
                    IOTCAPIs.IOTC_Session_Close(m_SID);
                }
                m_SID = -1;
                m_CID = -1;
                return false;
            }
        } else {
            // init returned false; the playback screen shows the failure text.
            Log.i("IPCam start failed!");
            m_pActivity.runOnUiThread(new Runnable() {
                public final void run() {
                    try {
                        loading_lyt.setVisibility(View.GONE);
                        textView.setText(R.string.failed_to_initialize);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
            this.m_SID = -1;
            this.m_CID = -1;
            return false;
        }
    }

    /**
     * Shutdown order: the handler flag is cleared first so it can wind down while stopVideo joins
     * the media threads. The handler is joined next, and disconnect runs last so the channel and
     * session stay open until every thread has been stopped.
     */
    public final void stopCamera(boolean showStatus) {
        Log.d("Stopping Camera");
        if(m_cActivity != null && showStatus) {
            m_cActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // m_cActivity is checked again because setCameraActivity(null) may run before
                    // this runnable does.
                    if (m_cActivity != null) textView.setText(R.string.closing_connection);
                }
            });
        }

        if (this.messageHandler != null) this.messageHandler.running = false;

        this.stopVideo();

        Log.d("Streams are off ");
        if (this.messageHandler != null) {
            try {
                this.messageHandler.join();
            } catch (Exception e) {
                Log.e(e.getMessage());
                e.printStackTrace();
            }

            this.messageHandler = null;
            Log.d("MessageHandler is set to null");
        }
        if(m_cActivity != null && showStatus) {
            m_cActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same re-check as above, since the runnable runs later on the UI thread.
                    if (m_cActivity != null) textView.setText(m_cActivity.getResources().getString(R.string.stream_stopped));
                }
            });
        }
        // Closes the channel and session and resets both ids to -1, even when the earlier joins
        // failed.
        this.disconnect();
        Log.d("Disconnected from session");
        System.gc();
    }

    /**
     * Sets up the IOTC module with its server list, then the AV module for up to maxChannels
     * channels. For both calls a non-negative result or -3 counts as success, so an IOTC failure
     * skips AV setup entirely.
     */
    private static boolean init() {
        int maxChannels = 8;
        Log.d("IOTC initialize (0, 50.19.254.134, 122.248.234.207, m4.iotcplatform.com, m5.iotcplatform.com)", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
        int ret = IOTCAPIs.IOTC_Initialize(0, "50.19.254.134", "122.248.234.207", "m4.iotcplatform.com", "m5.iotcplatform.com");
        if (ret < 0 && ret != -3) {
            Log.i("Failed to initialize IOTC module, returned: " + ret);
            return false;
        } else {
            Log.d("AV initialize (max channels: " + maxChannels + ")", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
            ret = AVAPIs.avInitialize(maxChannels);
            if (ret >= 0 || ret == -3) {
                Log.d("IOTC and AV modules have been initialized");
                return true;
            } else {
                Log.i("Failed to initialize AV module, returned: " + ret);
                return false;
            }
        }
    }

    /**
     * Tears down AV before IOTC, the reverse of init. An exception leaves initialized true, so the
     * next start will not run init again.
     */
    public final void uninit() {
        try {
            Log.d("AV de-initialize", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
            Log.i("avDeInitialize() returns " + AVAPIs.avDeInitialize());
            Log.d("IOTC de-initialize", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
            Log.i("IOTC_DeInitialize() returns " + IOTCAPIs.IOTC_DeInitialize());
            initialized = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs up to three LAN searches of 2000 each and keeps the first non-null result. It returns
     * the first entry's UID, or an empty string when every search returned null. For example,
     * three null results show the not-found text three times and return "", and requestSession
     * then stops without connecting.
     */
    private String searchDevices(){
        // Output buffer that IOTC_Lan_Search2 receives on each attempt.
        int[] serverType = new int[10];
        st_LanSearchInfo2[] searchResult = null;
        for (int count = 0; count < 3; ++count) {
            Log.d("looking for camera, " + count);
            Log.d("IOTC lan search2", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
            searchResult = IOTCAPIs.IOTC_Lan_Search2(serverType, 2000);
            if (searchResult != null) {
                break;
            }
            m_cActivity.runOnUiThread(new Runnable() {
                public final void run() {
                    try {
                        textView.setText(R.string.failed_to_find_device);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });

            // Lets other threads run between attempts; there is no extra delay beyond the search
            // timeout itself.
            Thread.yield();
        }

        String uid = "";
        if (searchResult != null) {
            m_cActivity.runOnUiThread(new Runnable() {
                public final void run() {
                    try {
                        textView.setText(R.string.device_found);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
            // Only the first device found is used, even when the search returned several.
            uid = decodeUTF8(searchResult[0].UID);
        } else {
            Log.i("Failed to find device, connecting with hardcoded UID.");
            // The current SSID is only logged, and the returned UID stays empty whichever way the
            // check goes.
            WifiManager wifiMgr = (WifiManager) m_cActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            Log.i("Current wifi = " + wifiInfo.getSSID());
            if (!wifiInfo.getSSID().equals("0x") && !wifiInfo.getSSID().equals("")) {
                return uid;
            } else {
                return uid;
            }

        }
        return uid;
    }
    /**
     * Opens an IOTC session to uid and stores it in m_SID, or sets m_SID to -1 after showing an
     * error. With no activity or an empty uid it returns early and leaves m_SID as it was, which
     * after a clean stop is -1.
     */
    private void requestSession(String uid) {
        int sid;

        if (m_cActivity == null) {
            return;
        }

        if (uid.equals("")) {

            m_cActivity.runOnUiThread(new Runnable() {
                public final void run() {
                    try {
                        textView.setText(R.string.failed_to_find_device);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
            return;
        }

        m_cActivity.runOnUiThread(new Runnable() {
            public final void run() {
                try {
                    textView.setText(R.string.connecting_to_camera);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

        Log.d("IOTC set LAN connection timeout to 10000", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
        // The LAN and P2P connect timeouts are set on every request, just before the connect that
        // uses them.
        IOTCAPIs.IOTC_Setup_LANConnection_Timeout(10000);
        Log.d("IOTC set P2P connection timeout to 45000", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
        IOTCAPIs.IOTC_Setup_P2PConnection_Timeout(45000);
        Log.i("Step 1: call IOTC_Connect_ByUID " + uid + ".......");
        // Starts as a negative value so that a failed IOTC_Get_SessionID skips the connect and
        // falls into the generic error text with [-13].
        sid = -13;
        Log.d("IOTC get free session id", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
        int free_sid = IOTCAPIs.IOTC_Get_SessionID();
        if (free_sid >= 0) {
            Log.d("IOTC connect by uid parallel, uid: " + uid + ", sid: " + free_sid, Log.Category.IPC2000_OUTGOING_COMMUNICATION);
            // Blocks until the device answers or the timeouts set above expire.
            sid = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, free_sid);
        }
        if (sid < 0) {
            Log.i("Connecting to camera failed[" + sid + "]\n");
            // Maps the known error codes to messages: -90 to offline or not on Wi-Fi, -19 to
            // device not found, -41 to check the internet connection, -42 to relay setup failed.
            // Any other code is shown with its number.
            switch (sid) {
                case -90: {
                    m_cActivity.runOnUiThread(new Runnable() {
                        public final void run() {
                            try {
                                textView.setText(R.string.camera_offline_or_not_connected_to_wifi);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                    break;
                }
                case -19: {
                    m_cActivity.runOnUiThread(new Runnable() {
                        public final void run() {
                            try {
                                textView.setText(R.string.camera_could_not_find_device);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                    break;
                }
                case -41: {
                    m_cActivity.runOnUiThread(new Runnable() {
                        public final void run() {
                            try {
                                textView.setText(R.string.please_check_your_internet_connection_and_try_again);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                    break;
                }
                case -42: {
                    m_cActivity.runOnUiThread(new Runnable() {
                        public final void run() {
                            try {
                                textView.setText(R.string.failed_to_setup_relay);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                    break;
                }
                default: {
                    // Copied into a final local so the runnable can use it.
                    final int finalResult = sid;
                    m_cActivity.runOnUiThread(new Runnable() {
                        public final void run() {
                            try {
                                // For example, with sid -13 the text is the failure string
                                // followed by "-13]".
                                textView.setText(m_cActivity.getResources().getString(R.string.connecting_to_device_failed) + finalResult + "]");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                    break;
                }
            }
            m_SID = -1;
            return;
        }
        // Only reached when sid is zero or more.
        m_SID = sid;
    }
    public final boolean isNativeDecoding() {
        // Native decoding needs API 16 or later and a live video thread that has it turned on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && this.vThread != null && this.vThread.nativeDecoding;
    }

    /**
     * Opens AV channel ch on the current session, and returns false without any call when no
     * session is open. On success, m_CID holds the channel id and mServiceType holds the service
     * type reported by avClientStart2.
     */
    public final boolean connectToDevice(int ch) {
        // -1 is the only value that stops the attempt here; requestSession leaves -1 after every
        // failure.
        if (m_SID == -1) { return false; }
        int[] serviceType = new int[]{-1};
        int[] resend = new int[]{1};

        // Channel 0 gets a 60 second timeout and any other channel gets 75 seconds.
        int timeout_sec = (ch == 0)?60:75;
        m_cActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    textView.setText(R.string.establishing_connection_to_the_camera);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

        Log.i("Attempt to open channel " + ch);
        Log.d("AV client start (session: " + m_SID + ", channel: " + ch+ ")", Log.Category.IPC2000_OUTGOING_COMMUNICATION);

        // Returns an AV index of zero or more on success, or a negative error; serviceType is
        // filled in by the call.
        int ret = AVAPIs.avClientStart2(this.m_SID, this.camera.m_username, this.camera.m_pw, timeout_sec, serviceType, ch, resend);
        Log.i("Step 2: call avClientStart(" + ch + ").......\n");
        // On -20009 retry once with the alternative password
        if (ret == -20009 ){
            String password;
            // If the stored password is the fixed default string, the retry uses a value derived
            // from the account password, otherwise it tries the default.
            if (this.camera.m_pw.equals("888888")) {
                ApplicationContext appContext = ((ApplicationContext) m_cActivity.getApplicationContext());
                Account account = null;
                // The account comes from the smarthome or smart home context, depending on the app
                // state; in any other state it stays null.
                if (appContext.state == ApplicationContext.State.IPCam) {
                    account = appContext.smarthome.account;
                } else if (appContext.state == ApplicationContext.State.ICS2000) {
                    account = appContext.getSmartHomeContext().account;
                }
                String qrToken = null;
                try {
                    // Derived password: SHA-256 of the account password plus a fixed suffix,
                    // hex-encoded, then the first 15 characters in upper case.
                    qrToken = Bytes.bytesToHexString(
                            MessageDigest.getInstance("SHA-256")
                                    .digest((account.password + "PASSWORD_SALT_PLACEHOLDER").getBytes(StandardCharsets.UTF_8)))
                            .substring(0, 15).toUpperCase();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    // If SHA-256 is unavailable, it falls back to the first 8 characters of the
                    // account password in upper case.
                    qrToken = account.password.substring(0, 8).toUpperCase();
                }
                password = qrToken;
            } else {
                password = "888888";
            }
            Log.i("Attempt to open channel " + ch + " for the second time");
            Log.d("AV client start (session: " + m_SID + ", channel: " + ch + ")", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
            ret = AVAPIs.avClientStart2(this.m_SID, this.camera.m_username, password, timeout_sec, serviceType, ch, resend);
            Log.i("Step 2: call avClientStart(" + ch + ").......\n");

            if (ret >= 0){
                // Stored only when the retry succeeds, so later starts try the working password
                // first.
                this.camera.m_pw = password;
            }
        }

        if (ret < 0) {
            Log.i("avClientStart failed[" + ret + "]\n");
            final int tmpErr = ret;
            m_cActivity.runOnUiThread(new Runnable() {
                public final void run() {
                    try {
                        // The error code is added in brackets after the failure string, for
                        // example "[-20009]".
                        textView.setText(m_cActivity.getResources().getString(R.string.connecting_to_device_failed) + "[" + tmpErr + "]");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
            // The playback view gets the same message when a playback activity is attached.
            if(m_pActivity != null) {
                m_pActivity.runOnUiThread(new Runnable() {
                    public final void run() {
                        try {
                            ((TextView) m_pActivity.findViewById(R.id.cameraTextView)).setText(m_pActivity.getResources().getString(R.string.connecting_to_device_failed) + "[" + tmpErr + "]");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
            return false;
        } else {
            // Every caller sees the new channel and service type together once true is returned.
            m_CID = ret;
            this.mServiceType = serviceType[0];
            return true;
        }

    }
    /**
     * Playback version of connectToDevice(0) with the same password retry. It reports failure only
     * to the playback activity, but still reads the application context through m_cActivity.
     */
    private boolean connectToDevice2() {
        if (m_SID == -1) { return false; }
        int[] serviceType = new int[]{-1};
        int[] resend = new int[]{1};

        m_pActivity.runOnUiThread(new Runnable() {
                public final void run() {
                    try {
                        textView.setText(R.string.establishing_connection_to_the_camera);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });

        Log.i("Attempt to open channel 0");
        Log.d("AV client start (session: " + this.m_SID + ", channel: 0)", Log.Category.IPC2000_OUTGOING_COMMUNICATION);

        // The 60 second timeout matches channel 0 in connectToDevice.
        int ret = AVAPIs.avClientStart2(this.m_SID, this.camera.m_username, this.camera.m_pw, 60, serviceType, 0, resend);
        Log.i("Step 2: call avClientStart(0).......\n");
        // On -20009 retry once with the alternative password
        if (ret == -20009 ){
            String password;
            if (this.camera.m_pw.equals("888888")) {
                ApplicationContext appContext = ((ApplicationContext) m_cActivity.getApplicationContext());
                Account account = null;
                if (appContext.state == ApplicationContext.State.IPCam) {
                    account = appContext.smarthome.account;
                } else if (appContext.state == ApplicationContext.State.ICS2000) {
                    account = appContext.getSmartHomeContext().account;
                }
                String qrToken = null;
                try {
                    qrToken = Bytes.bytesToHexString(
                            MessageDigest.getInstance("SHA-256")
                                    .digest((account.password + "PASSWORD_SALT_PLACEHOLDER").getBytes(StandardCharsets.UTF_8)))
                            .substring(0, 15).toUpperCase();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    qrToken = account.password.substring(0, 8).toUpperCase();
                }
                password = qrToken;
            } else {
                password = "888888";
            }
            Log.i("Attempt to open channel 0 for the second time");
            Log.d("AV client start (session: " + m_SID + ", channel: 0)", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
            ret = AVAPIs.avClientStart2(this.m_SID, this.camera.m_username, password, 60, serviceType, 0, resend);
            Log.i("Step 2: call avClientStart(0).......\n");

            if (ret >= 0){
                // Kept for later starts only when the second attempt succeeds.
                this.camera.m_pw = password;
            }
        }

        if (ret < 0) {
            Log.i("avClientStart failed[" + ret + "]\n");
            // The error goes only to the playback view; the live view text is left as it was.
            if(m_pActivity != null) {
                final int tmpErr = ret;
                m_pActivity.runOnUiThread(new Runnable() {
                    public final void run() {
                        try {
                            ((TextView) m_pActivity.findViewById(R.id.cameraTextView)).setText(m_pActivity.getResources().getString(R.string.connecting_to_device_failed) + "[" + tmpErr + "]");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
            return false;
        } else {
            this.m_CID = ret;
            this.mServiceType = serviceType[0];
            return true;
        }

    }

    /**
     * Stops the AV channel and closes the session even when the ids are already -1, then resets
     * both, so a later start begins from a closed state.
     */
    private void disconnect() {
        Log.d("AV client stop (" + m_CID + ")", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
        AVAPIs.avClientStop(m_CID);
        Log.d("avClientStop OK");
        Log.d("IOTC session close (" + m_SID + ")", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
        IOTCAPIs.IOTC_Session_Close(m_SID);
        Log.d("IOTC_Session_Close OK");
        m_CID = -1;
        m_SID = -1;
    }

    /**
     * Sends the stream start requests in order. Message 511 goes first, and a negative result
     * stops the sequence. Message 802 follows with videoQuality cleared, then the method waits for
     * a quality answer, applies the low-API fallback, sets the time zone, and sends an extra
     * request on first setup. It returns 0 or the first failing send result.
     */
    private int startIpcamStream() {
        Log.d("AV send io control (channel: " + defaultChannel + ", message type: 511)", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
        byte[] data = new byte[8];
        int ret = AVAPIs.avSendIOCtrl(defaultChannel, 511, data, 8);
        if (ret < 0) {
            Log.i("start ipcam stream failed[" + ret + "]\n");
            return ret;
        } else {
            Log.d("AV send io control (channel: " + defaultChannel + ", message type: 802)", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
            data = new byte[8];
            // Cleared first, so the wait below is for this session's answer.
            videoQuality = null;
            ret = AVAPIs.avSendIOCtrl(defaultChannel, 802, data, 8);
            // Unlike the 511 check, any nonzero result counts as failure here.
            if(ret != 0) {
                Log.i("Video quality request failed[" + ret + "]\n");
                return ret;
            }
            //wait for a response on the video quality request
            synchronized (this) {
                // The loop re-checks after every wakeup and each second. An interrupt is logged and
                // the wait resumes, so this block exits once videoQuality is set or a shutdown is
                // requested.
                while (videoQuality == null && !shutdownClient) {
                    try {
                        this.wait(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Below API 18, fall back to HIGH on initial startup or for the highest qualities
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && (m_cActivity.isInitialStartup || videoQuality == VideoQuality.ULTRA_HIGH || videoQuality == VideoQuality.MAX)){
                byte[] streamctrlReq = MessageTypes.SMsgAVIoctrlSetStreamCtrlReq.parseContent(this.m_CID, (byte)VideoQuality.HIGH.ordinal());
                Log.d("AV send io control (channel: " + defaultChannel + ", message type: 800)", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                AVAPIs.avSendIOCtrl(defaultChannel, 800, streamctrlReq, 8);
                videoQuality = VideoQuality.HIGH;

                //clean the video buffer
                AVAPIs.avClientCleanVideoBuf(this.m_CID);
            }
            //Timezone offset in minutes, including daylight saving
            TimeZone timezone = TimeZone.getDefault();
            // Offsets are in milliseconds, so dividing by 60000 gives minutes. For example, a raw
            // offset of 3600000 gives 60, and during DST a saving of 3600000 adds 60 for a total
            // of 120.
            int timezoneOffset = (timezone.getRawOffset()/60000);
            int dayLightSaving = 0;
            if (timezone.inDaylightTime(new Date())){
                dayLightSaving = (timezone.getDSTSavings()/60000);
                timezoneOffset += dayLightSaving;
            }
            String timezoneName = "Amsterdam";
            byte[] timezoneNameBytes = timezoneName.getBytes();
            // Layout of the 268-byte request: bytes 0 to 3 hold the length 268 and bytes 4 to 7
            // hold 1, both little-endian. Bytes 8 to 11 hold the offset in minutes, the name
            // starts at byte 12, and the rest stays zero.
            byte[] timezoneRequest = new byte[268];
            System.arraycopy(Packet.intToByteArray_Little(268), 0, timezoneRequest, 0, 4);
            System.arraycopy(Packet.intToByteArray_Little(1), 0, timezoneRequest, 4, 4);
            System.arraycopy(Packet.intToByteArray_Little(timezoneOffset), 0, timezoneRequest, 8, 4);
            // The name bytes use the platform default charset and must fit in the 256 bytes after
            // offset 12.
            System.arraycopy(timezoneNameBytes, 0, timezoneRequest, 12, timezoneNameBytes.length);
            //set timezone
            Log.d("AV send io control (channel: " + defaultChannel + ", message type: 944)", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
            // The send results here and below are ignored, so the method still returns 0.
            AVAPIs.avSendIOCtrl(defaultChannel, 944, timezoneRequest, 268);
            //extra request on initial startup
            if(m_cActivity.isInitialStartup){
                byte[] request = new byte[268];
                Log.d("AV send io control (channel: " + defaultChannel + ", message type: 816)", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
                // The request body is 268 zero bytes.
                AVAPIs.avSendIOCtrl(defaultChannel, 816, request, 268);
            }
            return 0;
        }
    }

    /**
     * Synchronized with stopVideo and initVideo, so a video thread is never created and torn down
     * at the same time.
     */
    public final synchronized void startVideo() {
        // When a stream is already running, only the status text is refreshed.
        if(videoStarted){
            m_cActivity.runOnUiThread(new Runnable() {
                public final void run() {
                    try {
                        if (m_cActivity.isInitialStartup) {
                            textView.setText(R.string.stream_is_running_go_to_next_step);
                        } else {
                            textView.setText(R.string.stream_is_running);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
            return;
        }

        // Refuses to start when both media threads already exist or a shutdown is pending.
        if (this.vThread != null && this.aThread != null || shutdownClient) {

            m_cActivity.runOnUiThread(new Runnable() {
                public final void run() {
                    try {
                        textView.setText(R.string.camera_could_not_find_device);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
            Log.i("[FATAL EXCEPTION] Video Thread\nDecoder is null");
        } else {
            //VIDEO
            this.vThread = new VideoThread(this.m_CID, this.m_cActivity);

            //Set resolution
            if ((videoQuality == null ? 1 : videoQuality.ordinal()) == 2) {
                this.vThread.width = 1280;
                this.vThread.height = 720;
            } else {
                this.vThread.width = 640;
                this.vThread.height = 480;
            }

            this.vThread.start();
            // Set only after the thread starts, so isVideoRunning stays false if the start throws.
            videoStarted = true;
            m_cActivity.runOnUiThread(new Runnable() {
                public final void run() {
                    try {
                        if (m_cActivity.isInitialStartup) {
                            textView.setText(R.string.stream_is_running_go_to_next_step);
                        } else {
                            textView.setText(R.string.stream_is_running);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Starts the video thread of a playback. The camera plays the recording on the given IOTC
     * channel; the thread reads the AV index that connectToDevice stored in m_CID.
     */
    public final synchronized void initVideo(int channel, PlaybackActivity activity) {
        Log.d("Starting playback video of channel " + channel + " on AV index " + m_CID);
        this.vThread = new VideoThread(this.m_CID, activity);
        this.vThread.start();
        // Marks the stream as started so that stopVideo and isVideoRunning also apply to playback.
        videoStarted = true;
    }

    public final synchronized boolean isVideoRunning() {
        // True only while the flag is set and the thread itself reports it is running.
        return videoStarted && this.vThread != null && this.vThread.isRunning();
    }

    /**
     * Signals the audio thread and stops talkback first, then stops and joins the video thread,
     * then joins the audio thread. avClientExit runs only when an audio thread existed. A failed
     * join returns early and keeps that thread's reference and flags.
     */
    public final synchronized void stopVideo() {
        if (this.aThread != null) {
            aThread.stopRunning();
        }
        this.stopTalkBackAndWait();
        if (this.vThread != null) {
            this.vThread.stopRunning();

            try {
                this.vThread.join();
            } catch (Exception e) {
                Log.e(e.getMessage());
                e.printStackTrace();
                return;
            }

            this.vThread = null;
            videoStarted = false;
        }

        if (this.aThread != null) {
            try {
                this.aThread.join();
            } catch (Exception e) {
                Log.e(e.getMessage());
                e.printStackTrace();
                return;
            }

            this.aThread = null;
            System.gc();
            Log.d("AV client exit (session: " + m_SID + "channel: " + m_CID + ")", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
            AVAPIs.avClientExit(m_SID, m_CID);
        }
        Log.d("Audio and video threads have been closed");
    }

    /**
     * Clears the speaker flag and calls avServExit on that thread's session and channel before
     * joining it; the reference is dropped only after the join succeeds.
     */
    final void stopTalkBackAndWait() {
        if (this.sThread != null) {

            SpeakerThread t = this.sThread;
            Log.d("Stopping speaker thread " + t);
            t.running = false;
            Log.d("AV server exit (session: " + t.sessionID + ", channel: " + t.ch + ")", Log.Category.IPC2000_OUTGOING_COMMUNICATION);
            AVAPIs.avServExit(t.sessionID, t.ch);

            try {
                this.sThread.join();
            } catch (Exception e) {
                Log.e(e.getMessage());
                e.printStackTrace();
                return;
            }

            this.sThread = null;
        }
    }

    final void startAudio() {
        // At most one audio thread exists; it reads from m_CID, so a channel must already be open.
        if (this.aThread == null) {
            this.aThread = new AudioThread(this.m_CID, this.m_cActivity);
            this.aThread.start();
        }
    }

    final void stopAudio() {
        if (this.aThread != null) {
            // The flag is cleared before join, so the thread can leave its loop.
            this.aThread.stopRunning();

            try {
                this.aThread.join();
            } catch (Exception e) {
                Log.e(e.getMessage());
                e.printStackTrace();
                return;
            }

            this.aThread = null;
        }
    }

    public final void notifyTimeOut(String msg) {
        // Touches a view directly, so it must be called on the UI thread.
        this.textView.setText(msg);
    }

    public final void setSettingsActivity(IPCamSettingsActivity settingsActivity) {
        // Has no effect until a message handler exists, that is, until a start has opened a
        // channel.
        if(this.messageHandler != null) {
            this.messageHandler.settingsActivity = settingsActivity;
        }
    }

    public final void setEvenListActivity(EventListActivity listActivity) {
        // Same rule as setSettingsActivity: it is ignored while no handler exists.
        if(this.messageHandler != null) {
            this.messageHandler.eventListActivity = listActivity;
        }
    }

    /**
     * Also fetches the text view again and passes the new activity to a running video thread, so
     * its output follows the new screen.
     */
    public final void setCameraActivity(CameraActivity activity) {
        this.m_cActivity = activity;
        if(m_cActivity != null){
            this.textView = m_cActivity.findViewById(R.id.cameraTextView);
        }
        if(this.vThread != null) {
            this.vThread.setCameraActivity(activity);
        }
    }

    public final void setPlaybackActivity(PlaybackActivity activity) {
        // The handler gets the activity only when it already exists, but the client keeps the
        // activity either way.
        if(this.messageHandler != null) {
            this.messageHandler.mPlaybackActivity = activity;
        }
        this.m_pActivity = activity;
    }

    public final void setInSettingsMode(boolean value) {
        if(this.messageHandler != null) {
            // Ignored while no handler exists.
            this.messageHandler.inSettings = value;
        }
    }

    /**
     * It can only be switched on here; nothing in this class switches it off.
     */
    public final void setInWifiSettingsMode() {
        if(this.messageHandler != null) {
            this.messageHandler.inWifiSettings = true;
        }
    }

    public final void pauseStreaming(boolean pauseVideo, boolean configChanged) {
        // Has no effect while no video thread exists.
        if(this.vThread != null) {
            this.vThread.setPauseStream(pauseVideo, configChanged);
        }
    }

    public final boolean inSettings() {
        // False when no handler exists.
        return this.messageHandler != null && this.messageHandler.inSettings;
    }

    /**
     * Synchronized, but connectToDevice writes the field without a lock.
     */
    public final synchronized long getServiceType() {
        return this.mServiceType;
    }

    private static String decodeUTF8(byte[] bytes) {
        try {
            // Decodes the whole array, so any bytes after the UID end up in the string as well.
            return new String(bytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Returns null only when the encoding is not supported.
            return null;
        }
    }

    public final CameraActivity getRenderActivity() {
        return this.m_cActivity;
    }
}
