/*
 * Stand-in for the connection layer inside the vendor's native P2P camera SDK (IOTC sessions, AV
 * channels, RDT channels), which cannot be had here. Written from the app's callers only. The
 * tables below are shared by IOTCAPIs, AVAPIs and RDTAPIs and guarded by the one LOCK; calls that
 * block wait on it with a deadline. The far end of every session is a CameraDevice of Cameras.
 */
package com.tutk.IOTC;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Net {
    static final Object LOCK = new Object();
    static final int MAX_SESSIONS = 32, MAX_IOTC_CHANNELS = 32, MAX_RDT = 8;

    static boolean iotcUp, avUp, rdtUp;
    static final Session[] sessions = new Session[MAX_SESSIONS];
    static int nextSid;
    /** AV index -> channel; sized by avInitialize. */
    static Channel[] channels = new Channel[0];
    static final Rdt[] rdts = new Rdt[MAX_RDT];
    /** avClientStart2 / avServStart calls waiting for the camera, so avClientExit / avServExit can end them. */
    static final List<Wait> waits = new ArrayList<>();

    private Net() {
    }

    static final class Session {
        final int sid;
        /** Null while the id is only reserved (IOTC_Get_SessionID), set by a successful connect. */
        CameraDevice camera;
        boolean closed;
        /** 0, or the AV error the camera side ended the session with. */
        int lost;
        boolean lan;
        int tx, rx;
        final boolean[] channelOn = new boolean[MAX_IOTC_CHANNELS];
        /** IOTC channel -> recording the camera plays back on it (794). */
        final Map<Integer, CameraDevice.Playback> playbacks = new HashMap<>();
        /** Channel the camera listens on for talkback (848), or -1. */
        int speakerCh = -1;
        /** The camera expects an RDT channel (61530). */
        boolean rdtReady;
        Rdt rdt;

        Session(int sid) {
            this.sid = sid;
        }
    }

    static final class Channel {
        final int idx, ch;
        final Session session;
        final boolean server;
        /** IO-control messages from the camera: {Integer type, byte[] data}. */
        final ArrayDeque<Object[]> ioctrl = new ArrayDeque<>();
        boolean streaming;
        CameraDevice.Playback playback;
        long nextFrameAt;
        int frameNo;
        boolean audio;
        long audioStart;
        int audioTaken;

        Channel(int idx, Session session, int ch, boolean server) {
            this.idx = idx;
            this.session = session;
            this.ch = ch;
            this.server = server;
        }

        /** 0 while usable, else the AV error every call on it gets. */
        int error() {
            if (session.lost != 0) return session.lost;
            return session.closed ? AVAPIs.AV_ER_INVALID_SID : 0;
        }
    }

    static final class Rdt {
        final int id, ch;
        final Session session;
        byte[] data;
        int pos;

        Rdt(int id, Session session, int ch) {
            this.id = id;
            this.session = session;
            this.ch = ch;
        }
    }

    static final class Wait {
        final int sid, ch;
        final boolean server;
        boolean aborted;

        Wait(int sid, int ch, boolean server) {
            this.sid = sid;
            this.ch = ch;
            this.server = server;
        }
    }

    static Session session(int sid) {
        return sid >= 0 && sid < MAX_SESSIONS ? sessions[sid] : null;
    }

    static Channel channel(int idx) {
        return idx >= 0 && idx < channels.length ? channels[idx] : null;
    }

    /** Lowest free AV index for a new channel, or -1. */
    static int addChannel(Session s, int ch, boolean server) {
        for (int i = 0; i < channels.length; i++) {
            if (channels[i] == null) {
                channels[i] = new Channel(i, s, ch, server);
                return i;
            }
        }
        return -1;
    }

    static void closeSession(Session s) {
        if (s.closed) return;
        s.closed = true;
        if (sessions[s.sid] == s) sessions[s.sid] = null;
        s.playbacks.clear();
        s.speakerCh = -1;
        LOCK.notifyAll();
    }

    /** The camera side ends the session with the given AV error. */
    static void lose(Session s, int error) {
        if (s.lost == 0 && !s.closed) {
            s.lost = error;
            LOCK.notifyAll();
        }
    }

    static long deadline(long ms) {
        return System.currentTimeMillis() + Math.max(0, ms);
    }

    /** Waits on LOCK until notified or the deadline; false once the deadline has passed. */
    static boolean await(long deadline) {
        long left = deadline - System.currentTimeMillis();
        if (left <= 0) return false;
        try {
            LOCK.wait(left);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }

    /** Blocks until the camera serves channel ch of the session; returns 0, or an AV error. */
    static int awaitCamera(Session s, int ch, boolean server, long deadline) {
        Wait w = new Wait(s.sid, ch, server);
        waits.add(w);
        try {
            while (true) {
                if (!avUp) return AVAPIs.AV_ER_NOT_INITIALIZED;
                if (s.lost != 0) return s.lost;
                if (s.closed) return AVAPIs.AV_ER_INVALID_SID;
                if (w.aborted) return server ? AVAPIs.AV_ER_SERVER_EXIT : AVAPIs.AV_ER_CLIENT_EXIT;
                if (server ? s.speakerCh == ch : ch == 0 || s.playbacks.containsKey(ch)) return 0;
                if (!await(deadline)) return AVAPIs.AV_ER_TIMEOUT;
            }
        } finally {
            waits.remove(w);
        }
    }

    static void abortWaits(int sid, int ch, boolean server) {
        for (Wait w : waits) {
            if (w.sid == sid && w.ch == ch && w.server == server) w.aborted = true;
        }
        LOCK.notifyAll();
    }
}
