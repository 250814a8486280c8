/*
 * Stand-in for com.tutk.IOTC.IOTCAPIs, the IOTC session API of the vendor's native P2P camera SDK,
 * which cannot be had here. Written from the app's callers only: no network is used; sessions are
 * opened to the simulated cameras of Cameras by UID.
 */
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class IOTCAPIs {
    static final int IOTC_ER_ALREADY_INITIALIZED = -3;
    static final int IOTC_ER_NOT_INITIALIZED = -12;
    static final int IOTC_ER_INVALID_SID = -14;
    static final int IOTC_ER_EXCEED_MAX_SESSION = -18;
    static final int IOTC_ER_CAN_NOT_FIND_DEVICE = -19;
    static final int IOTC_ER_SESSION_CLOSE_BY_REMOTE = -22;
    static final int IOTC_ER_REMOTE_TIMEOUT_DISCONNECT = -23;
    static final int IOTC_ER_NO_FREE_CHANNEL = -31;
    static final int IOTC_ER_DEVICE_OFFLINE = -90;
    /** Version reported by IOTC_Session_Check, one byte per part: 1.0.0.0. */
    static final int VERSION = 0x01000000;

    /** The master-server addresses are only kept for the call's sake: nothing is contacted. */
    public static int IOTC_Initialize(int udpPort, String master1, String master2, String host1, String host2) {
        synchronized (Net.LOCK) {
            if (Net.iotcUp) return IOTC_ER_ALREADY_INITIALIZED;
            Net.iotcUp = true;
            return 0;
        }
    }

    /** Closes every session. */
    public static int IOTC_DeInitialize() {
        synchronized (Net.LOCK) {
            for (Net.Session s : Net.sessions) {
                if (s != null) Net.closeSession(s);
            }
            Net.iotcUp = false;
            Net.LOCK.notifyAll();
            return 0;
        }
    }

    /** Connects complete at once here (or fail at once), so there is nothing to time out. */
    public static void IOTC_Setup_LANConnection_Timeout(int ms) {
    }

    public static void IOTC_Setup_P2PConnection_Timeout(int ms) {
    }

    /**
     * Waits up to timeoutMs for cameras in setup mode (on their own access point) and returns one
     * entry per camera, or null when none answered.
     */
    public static st_LanSearchInfo2[] IOTC_Lan_Search2(int[] num, int timeoutMs) {
        synchronized (Net.LOCK) {
            long deadline = Net.deadline(timeoutMs);
            do {
                if (!Net.iotcUp) return null;
                List<st_LanSearchInfo2> found = new ArrayList<>();
                for (CameraDevice c : Cameras.all.values()) {
                    if (c.online && c.setupMode) {
                        st_LanSearchInfo2 info = new st_LanSearchInfo2();
                        info.UID = c.uid.getBytes(StandardCharsets.UTF_8);
                        found.add(info);
                    }
                }
                if (!found.isEmpty()) return found.toArray(new st_LanSearchInfo2[0]);
            } while (Net.await(deadline));
            return null;
        }
    }

    /** Reserves a session id for IOTC_Connect_ByUID_Parallel. */
    public static int IOTC_Get_SessionID() {
        synchronized (Net.LOCK) {
            if (!Net.iotcUp) return IOTC_ER_NOT_INITIALIZED;
            for (int i = 0; i < Net.MAX_SESSIONS; i++) {
                int sid = (Net.nextSid + i) % Net.MAX_SESSIONS;
                if (Net.sessions[sid] == null) {
                    Net.sessions[sid] = new Net.Session(sid);
                    Net.nextSid = (sid + 1) % Net.MAX_SESSIONS;
                    return sid;
                }
            }
            return IOTC_ER_EXCEED_MAX_SESSION;
        }
    }

    /**
     * Connects the reserved session to the camera with this UID (anything from a NUL on is
     * ignored). Returns sid, -19 for a UID no camera has, -90 for a camera that is offline; a
     * failed connect frees the id.
     */
    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        synchronized (Net.LOCK) {
            if (!Net.iotcUp) return IOTC_ER_NOT_INITIALIZED;
            Net.Session s = Net.session(sid);
            if (s == null || s.camera != null) return IOTC_ER_INVALID_SID;
            int nul = uid == null ? -1 : uid.indexOf('\0');
            CameraDevice camera = uid == null ? null : Cameras.all.get((nul >= 0 ? uid.substring(0, nul) : uid).trim());
            int error = camera == null ? IOTC_ER_CAN_NOT_FIND_DEVICE : !camera.online ? IOTC_ER_DEVICE_OFFLINE : 0;
            if (error != 0) {
                Net.sessions[sid] = null;
                return error;
            }
            s.camera = camera;
            s.lan = camera.setupMode;
            s.channelOn[0] = true;
            return sid;
        }
    }

    /** Ends a connect that has not completed; a connected session is left alone. */
    public static int IOTC_Connect_Stop_BySID(int sid) {
        synchronized (Net.LOCK) {
            Net.Session s = Net.session(sid);
            if (s != null && s.camera == null) Net.sessions[sid] = null;
            return 0;
        }
    }

    public static void IOTC_Session_Close(int sid) {
        synchronized (Net.LOCK) {
            Net.Session s = Net.session(sid);
            if (s != null) Net.closeSession(s);
        }
    }

    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        synchronized (Net.LOCK) {
            Net.Session s = Net.session(sid);
            if (!Net.iotcUp) return IOTC_ER_NOT_INITIALIZED;
            if (s == null || s.camera == null) return IOTC_ER_INVALID_SID;
            if (s.lost == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) return IOTC_ER_SESSION_CLOSE_BY_REMOTE;
            if (s.lost != 0) return IOTC_ER_REMOTE_TIMEOUT_DISCONNECT;
            info.Mode = s.lan ? 2 : 0;
            info.CorD = 0;
            info.UID = s.camera.uid.getBytes(StandardCharsets.UTF_8);
            info.RemoteIP = "127.0.0.1".getBytes(StandardCharsets.UTF_8);
            info.RemotePort = 32100;
            info.TX_count = s.tx;
            info.RX_count = s.rx;
            info.VID = 0;
            info.PID = 0;
            info.GID = 0;
            info.IOTCVersion = VERSION;
            info.NatType = (byte) (s.lan ? 0 : 3);
            info.isSecure = 0;
            return 0;
        }
    }

    /** Lowest IOTC channel of the session neither in use nor used by the camera, or -31. */
    public static int IOTC_Session_Get_Free_Channel(int sid) {
        synchronized (Net.LOCK) {
            Net.Session s = Net.session(sid);
            if (s == null || s.camera == null) return IOTC_ER_INVALID_SID;
            for (int ch = 1; ch < Net.MAX_IOTC_CHANNELS; ch++) {
                if (!s.channelOn[ch] && !s.playbacks.containsKey(ch)) return ch;
            }
            return IOTC_ER_NO_FREE_CHANNEL;
        }
    }

    public static int IOTC_Session_Channel_ON(int sid, int ch) {
        return setChannel(sid, ch, true);
    }

    public static int IOTC_Session_Channel_OFF(int sid, int ch) {
        return setChannel(sid, ch, false);
    }

    private static int setChannel(int sid, int ch, boolean on) {
        synchronized (Net.LOCK) {
            Net.Session s = Net.session(sid);
            if (s == null || s.camera == null || ch < 0 || ch >= Net.MAX_IOTC_CHANNELS) return IOTC_ER_INVALID_SID;
            s.channelOn[ch] = on;
            return 0;
        }
    }
}
