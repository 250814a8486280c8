/*
 * Stand-in for com.tutk.IOTC.RDTAPIs, the reliable-data-transfer API of the vendor's native P2P
 * camera SDK, which cannot be had here. Written from the app's callers only. The simulated camera
 * (CameraDevice) sends a recording's bytes over the RDT channel after a 61728 request and ends
 * the session once they have all been read.
 */
package com.tutk.IOTC;

public class RDTAPIs {
    public static final int RDT_ER_TIMEOUT = -10007;
    static final int RDT_ER_NOT_INITIALIZED = -10000;
    static final int RDT_ER_ALREADY_INITIALIZED = -10001;
    static final int RDT_ER_EXCEED_MAX_CHANNEL = -10002;
    static final int RDT_ER_INVALID_RDT_ID = -10008;
    static final int RDT_ER_INVALID_SID = -10009;
    static final int RDT_ER_REMOTE_EXIT = -10010;
    static final int RDT_ER_LOCAL_EXIT = -10011;

    public static int RDT_Initialize() {
        synchronized (Net.LOCK) {
            if (Net.rdtUp) return RDT_ER_ALREADY_INITIALIZED;
            Net.rdtUp = true;
            return Net.MAX_RDT;
        }
    }

    public static int RDT_DeInitialize() {
        synchronized (Net.LOCK) {
            for (int i = 0; i < Net.MAX_RDT; i++) {
                if (Net.rdts[i] != null) Net.rdts[i].session.rdt = null;
                Net.rdts[i] = null;
            }
            Net.rdtUp = false;
            Net.LOCK.notifyAll();
            return 0;
        }
    }

    /** Blocks up to timeoutMs until the camera takes the RDT channel (after 61530); returns its id. */
    public static int RDT_Create(int sid, int timeoutMs, int ch) {
        synchronized (Net.LOCK) {
            long deadline = Net.deadline(timeoutMs);
            while (true) {
                if (!Net.rdtUp) return RDT_ER_NOT_INITIALIZED;
                Net.Session s = Net.session(sid);
                if (s == null || s.camera == null) return RDT_ER_INVALID_SID;
                if (s.lost != 0) return RDT_ER_REMOTE_EXIT;
                if (s.rdtReady) {
                    for (int id = 0; id < Net.MAX_RDT; id++) {
                        if (Net.rdts[id] == null) {
                            Net.Rdt rdt = new Net.Rdt(id, s, ch);
                            Net.rdts[id] = rdt;
                            s.rdt = rdt;
                            s.rdtReady = false;
                            return id;
                        }
                    }
                    return RDT_ER_EXCEED_MAX_CHANNEL;
                }
                if (!Net.await(deadline)) return RDT_ER_TIMEOUT;
            }
        }
    }

    public static int RDT_Destroy(int rdtId) {
        synchronized (Net.LOCK) {
            Net.Rdt rdt = rdt(rdtId);
            if (rdt == null) return RDT_ER_INVALID_RDT_ID;
            Net.rdts[rdtId] = null;
            if (rdt.session.rdt == rdt) rdt.session.rdt = null;
            Net.LOCK.notifyAll();
            return 0;
        }
    }

    /**
     * Blocks up to timeoutMs for data: returns the number of bytes put in buf, RDT_ER_TIMEOUT, or
     * another negative code once the session has ended.
     */
    public static int RDT_Read(int rdtId, byte[] buf, int len, int timeoutMs) {
        synchronized (Net.LOCK) {
            long deadline = Net.deadline(timeoutMs);
            while (true) {
                if (!Net.rdtUp) return RDT_ER_NOT_INITIALIZED;
                Net.Rdt rdt = rdt(rdtId);
                if (rdt == null) return RDT_ER_INVALID_RDT_ID;
                if (rdt.data != null && rdt.pos < rdt.data.length) {
                    int n = Math.min(Math.min(len, buf.length), rdt.data.length - rdt.pos);
                    System.arraycopy(rdt.data, rdt.pos, buf, 0, n);
                    rdt.pos += n;
                    rdt.session.rx++;
                    if (rdt.pos == rdt.data.length) {
                        // The camera has sent the whole file and hangs up.
                        Net.lose(rdt.session, AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE);
                    }
                    return n;
                }
                if (rdt.session.lost != 0) return RDT_ER_REMOTE_EXIT;
                if (rdt.session.closed) return RDT_ER_LOCAL_EXIT;
                if (!Net.await(deadline)) return RDT_ER_TIMEOUT;
            }
        }
    }

    public static int RDT_Status_Check(int rdtId, St_RDT_Status status) {
        synchronized (Net.LOCK) {
            Net.Rdt rdt = rdt(rdtId);
            if (rdt == null) return RDT_ER_INVALID_RDT_ID;
            status.BufSizeInRecvQueue = rdt.data == null ? 0 : rdt.data.length - rdt.pos;
            status.BufSizeInSendQueue = 0;
            return 0;
        }
    }

    private static Net.Rdt rdt(int id) {
        return id >= 0 && id < Net.MAX_RDT ? Net.rdts[id] : null;
    }
}
