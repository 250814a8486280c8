/*
 * Stand-in for com.tutk.IOTC.AVAPIs, the AV channel API (IO-control messages, video and audio
 * frames) of the vendor's native P2P camera SDK, which cannot be had here. Written from the app's
 * callers only. AV indexes are handed out lowest-free from 0, as the app relies on index 0 being
 * the first channel it opened. The simulated camera at the far end is a CameraDevice.
 */
package com.tutk.IOTC;

public class AVAPIs {
    public static final int AV_ER_NoERROR = 0;
    public static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -20001;
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_TIMEOUT = -20011;
    public static final int AV_ER_INCOMPLETE_FRAME = -20013;
    public static final int AV_ER_LOSED_THIS_FRAME = -20014;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
    public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;
    static final int AV_ER_ALREADY_INITIALIZED = -3;
    static final int AV_ER_INVALID_ARG = -20000;
    static final int AV_ER_EXCEED_MAX_CHANNEL = -20002;
    static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
    static final int AV_ER_DATA_NOREADY = -20012;
    static final int AV_ER_SERVER_EXIT = -20017;
    static final int AV_ER_CLIENT_EXIT = -20018;
    static final int AV_ER_NOT_INITIALIZED = -20019;

    /** Returns the number of channels, or -3 when already initialised. */
    public static int avInitialize(int maxChannels) {
        synchronized (Net.LOCK) {
            if (Net.avUp) return AV_ER_ALREADY_INITIALIZED;
            Net.avUp = true;
            Net.channels = new Net.Channel[Math.max(1, maxChannels)];
            return Net.channels.length;
        }
    }

    /** Drops every channel. */
    public static int avDeInitialize() {
        synchronized (Net.LOCK) {
            Net.avUp = false;
            Net.channels = new Net.Channel[0];
            Net.LOCK.notifyAll();
            return 0;
        }
    }

    /**
     * Logs in on IOTC channel ch of the session: -20009 for a wrong user or password; blocks up to
     * timeoutSec until the camera serves the channel (always for 0, after a 794 playback start for
     * others) or avClientExit. servType[0] gets the camera's service-type bits.
     */
    public static int avClientStart2(int sid, String user, String pwd, int timeoutSec, int[] servType, int ch, int[] resend) {
        synchronized (Net.LOCK) {
            if (!Net.avUp) return AV_ER_NOT_INITIALIZED;
            Net.Session s = Net.session(sid);
            if (s == null || s.camera == null || ch < 0 || ch >= Net.MAX_IOTC_CHANNELS) return AV_ER_INVALID_SID;
            if (s.lost != 0) return s.lost;
            CameraDevice camera = s.camera;
            if (!camera.user.equals(user) || !camera.password.equals(pwd)) return AV_ER_WRONG_VIEWACCorPWD;
            int ret = Net.awaitCamera(s, ch, false, Net.deadline(timeoutSec * 1000L));
            if (ret != 0) return ret;
            int idx = Net.addChannel(s, ch, false);
            if (idx < 0) return AV_ER_EXCEED_MAX_CHANNEL;
            Net.Channel c = Net.channels[idx];
            c.playback = s.playbacks.get(ch);
            if (c.playback != null) c.nextFrameAt = System.currentTimeMillis();
            s.channelOn[ch] = true;
            if (servType != null && servType.length > 0) servType[0] = camera.serviceType;
            return idx;
        }
    }

    /** Frees the AV index; for a playback channel the camera stops that playback. */
    public static int avClientStop(int avIdx) {
        synchronized (Net.LOCK) {
            Net.Channel c = Net.channel(avIdx);
            if (c == null) return AV_ER_INVALID_ARG;
            Net.channels[avIdx] = null;
            if (c.playback != null) {
                c.session.playbacks.remove(c.ch);
                c.session.channelOn[c.ch] = false;
            }
            Net.LOCK.notifyAll();
            return 0;
        }
    }

    /** Ends an avClientStart2 still waiting on channel ch of the session. */
    public static int avClientExit(int sid, int ch) {
        synchronized (Net.LOCK) {
            Net.abortWaits(sid, ch, false);
            return 0;
        }
    }

    /** Nothing is buffered ahead here: frames are made when asked for; this only drops a backlog. */
    public static int avClientCleanVideoBuf(int avIdx) {
        return avClientCleanBuf(avIdx);
    }

    public static int avClientCleanBuf(int avIdx) {
        synchronized (Net.LOCK) {
            Net.Channel c = Net.channel(avIdx);
            if (c == null) return AV_ER_INVALID_ARG;
            long now = System.currentTimeMillis();
            if (c.nextFrameAt < now) c.nextFrameAt = now;
            return 0;
        }
    }

    /** Hands the message to the camera, which answers on this channel (avRecvIOCtrl). */
    public static int avSendIOCtrl(int avIdx, int type, byte[] data, int len) {
        synchronized (Net.LOCK) {
            if (!Net.avUp) return AV_ER_NOT_INITIALIZED;
            Net.Channel c = Net.channel(avIdx);
            if (c == null) return AV_ER_INVALID_ARG;
            int error = c.error();
            if (error != 0) return error;
            byte[] payload = new byte[Math.max(0, Math.min(len, data == null ? 0 : data.length))];
            if (payload.length > 0) System.arraycopy(data, 0, payload, 0, payload.length);
            c.session.tx++;
            c.session.camera.ioctrl(c, type, payload);
            Net.LOCK.notifyAll();
            return AV_ER_NoERROR;
        }
    }

    /** Sends never block here, so there is nothing to end. */
    public static int avSendIOCtrlExit(int avIdx) {
        return 0;
    }

    /**
     * Blocks up to timeoutMs for the camera's next IO-control message: returns its length, with
     * the type in type[0] and the bytes in buf; -20011 on timeout; the channel's error once the
     * session has ended and no message is left.
     */
    public static int avRecvIOCtrl(int avIdx, int[] type, byte[] buf, int bufLen, int timeoutMs) {
        synchronized (Net.LOCK) {
            long deadline = Net.deadline(timeoutMs);
            while (true) {
                if (!Net.avUp) return AV_ER_NOT_INITIALIZED;
                Net.Channel c = Net.channel(avIdx);
                if (c == null) return AV_ER_INVALID_ARG;
                Object[] msg = c.ioctrl.peek();
                if (msg != null) {
                    byte[] data = (byte[]) msg[1];
                    if (data.length > Math.min(bufLen, buf.length)) return AV_ER_BUFPARA_MAXSIZE_INSUFF;
                    c.ioctrl.poll();
                    type[0] = (Integer) msg[0];
                    System.arraycopy(data, 0, buf, 0, data.length);
                    c.session.rx++;
                    return data.length;
                }
                int error = c.error();
                if (error != 0) return error;
                if (!Net.await(deadline)) return AV_ER_TIMEOUT;
            }
        }
    }

    /**
     * Next video frame of the channel, without waiting: its length, with the 16-byte header in
     * frameInfo; -20012 while no frame is due.
     */
    public static int avRecvFrameData2(int avIdx, byte[] buf, int bufSize, int[] outBufSize, int[] outFrameSize,
                                       byte[] frameInfo, int infoSize, int[] outInfoSize, int[] frameIdx) {
        synchronized (Net.LOCK) {
            if (!Net.avUp) return AV_ER_NOT_INITIALIZED;
            Net.Channel c = Net.channel(avIdx);
            if (c == null) return AV_ER_INVALID_ARG;
            int error = c.error();
            if (error != 0) return error;
            byte[] header = new byte[CameraDevice.HEADER];
            int len = c.session.camera.video(c, buf, Math.min(bufSize, buf.length), header, frameIdx);
            if (len < 0) return len;
            System.arraycopy(header, 0, frameInfo, 0, Math.min(header.length, Math.min(infoSize, frameInfo.length)));
            if (outBufSize != null && outBufSize.length > 0) outBufSize[0] = len;
            if (outFrameSize != null && outFrameSize.length > 0) outFrameSize[0] = len;
            if (outInfoSize != null && outInfoSize.length > 0) outInfoSize[0] = header.length;
            c.session.rx++;
            return len;
        }
    }

    /** Number of audio frames waiting on the channel (none unless audio was started with 768). */
    public static int avCheckAudioBuf(int avIdx) {
        synchronized (Net.LOCK) {
            if (!Net.avUp) return AV_ER_NOT_INITIALIZED;
            Net.Channel c = Net.channel(avIdx);
            if (c == null) return AV_ER_INVALID_ARG;
            int error = c.error();
            return error != 0 ? error : c.session.camera.audioFrames(c);
        }
    }

    /** Next audio frame, without waiting: its length, with the 16-byte header in header; -20012 if none. */
    public static int avRecvAudioData(int avIdx, byte[] buf, int len, byte[] header, int headerSize, int[] frameNo) {
        synchronized (Net.LOCK) {
            if (!Net.avUp) return AV_ER_NOT_INITIALIZED;
            Net.Channel c = Net.channel(avIdx);
            if (c == null) return AV_ER_INVALID_ARG;
            int error = c.error();
            if (error != 0) return error;
            byte[] h = new byte[CameraDevice.HEADER];
            int n = c.session.camera.audio(c, buf, Math.min(len, buf.length), h, frameNo);
            if (n >= 0) {
                System.arraycopy(h, 0, header, 0, Math.min(h.length, Math.min(headerSize, header.length)));
                c.session.rx++;
            }
            return n;
        }
    }

    /** Talkback: the camera takes the frame on the channel it joined after 848. */
    public static int avSendAudioData(int avIdx, byte[] data, int len, byte[] header, int headerSize) {
        synchronized (Net.LOCK) {
            if (!Net.avUp) return AV_ER_NOT_INITIALIZED;
            Net.Channel c = Net.channel(avIdx);
            if (c == null || !c.server) return AV_ER_INVALID_ARG;
            int error = c.error();
            if (error != 0) return error;
            c.session.tx++;
            c.session.camera.talkbackBytes += Math.max(0, Math.min(len, data.length));
            return AV_ER_NoERROR;
        }
    }

    /**
     * Server side of IOTC channel ch, for talkback: blocks up to timeoutSec until the camera has
     * joined that channel (848) or avServExit; returns the AV index.
     */
    public static int avServStart(int sid, String user, String pwd, int timeoutSec, int servType, int ch) {
        synchronized (Net.LOCK) {
            if (!Net.avUp) return AV_ER_NOT_INITIALIZED;
            Net.Session s = Net.session(sid);
            if (s == null || s.camera == null || ch < 0 || ch >= Net.MAX_IOTC_CHANNELS) return AV_ER_INVALID_SID;
            int ret = Net.awaitCamera(s, ch, true, Net.deadline(timeoutSec * 1000L));
            if (ret != 0) return ret;
            int idx = Net.addChannel(s, ch, true);
            return idx < 0 ? AV_ER_EXCEED_MAX_CHANNEL : idx;
        }
    }

    public static int avServStop(int avIdx) {
        synchronized (Net.LOCK) {
            Net.Channel c = Net.channel(avIdx);
            if (c == null || !c.server) return AV_ER_INVALID_ARG;
            Net.channels[avIdx] = null;
            Net.LOCK.notifyAll();
            return 0;
        }
    }

    /** Ends an avServStart still waiting on channel ch of the session. */
    public static int avServExit(int sid, int ch) {
        synchronized (Net.LOCK) {
            Net.abortWaits(sid, ch, true);
            return 0;
        }
    }
}
