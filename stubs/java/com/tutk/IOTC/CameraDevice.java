/*
 * Part of the stand-in for the vendor's P2P camera SDK (com.tutk.IOTC), which cannot be had here:
 * one simulated IP camera, the far end of the sessions IOTCAPIs opens to its UID (see Cameras).
 * Written from the app's callers only. It answers the app's IO-control requests from its own state
 * and keeps what the app sets; it streams video frames after 511 and audio after 768, plays back
 * its recordings (794) and sends a recording's bytes over RDT (61530, 61728).
 *
 * Video frame: the 16-byte header (codec 78 LE short @0, flags @2 with bit 0 = key frame, camera
 * index @3, number of viewers @4, timestamp LE int @12), then a stand-in H.264 access unit in
 * Annex B form: a key frame starts with the stream's SPS and PPS, as a real stream does; then the
 * slice (NAL byte 0x65 key, 0x41 other) whose payload is the width, height and RGB565 colour (LE
 * shorts) and the frame number (LE int); com.decoder.util.DecH264 turns it into a solid picture.
 * Audio frame: codec 137 (G.711 u-law, 320 bytes = 40 ms) or, for model "IRUS", 139 (ADPCM, 160
 * bytes), flags 2 (8 kHz, 16 bit); the camera's microphone hears a tone whose pitch follows its
 * UID, encoded as com.encoder.util's stand-ins encode (com.decoder.util's decode it).
 *
 * Requests the app's screens build that are not in its tree have this layout here: 832 lists
 * Wi-Fi networks (answer 833); 834 sets Wi-Fi: SSID[32] @0, password[32] @32, mode @64,
 * enctype @65 (answer 835: int result); 818 sets the password: old[32] @0, new[32] @32 (answer
 * 819: int result, 0 = done); 792 lists events and 61726 lists recorded files: channel @0, start
 * and end STimeDay (UTC) @4 and @12, a shorter payload lists all (answers 793 and 61727).
 * Camera times are UTC; file times are in the camera's time zone (944). Firmware images (1505 to
 * 1513, 61864) are downloaded from the URL the app sends; their text is the model and version.
 */
package com.tutk.IOTC;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class CameraDevice {
    static final int HEADER = 16;
    static final int FPS = 15, KEY_INTERVAL = 30, AUDIO_MS = 40, AUDIO_BACKLOG = 50;
    static final int MB = 1024 * 1024;

    public final String uid;
    public volatile String user = "admin";
    public volatile String password;
    public volatile String model = "IPCAM-2000";
    public volatile String brand = "IPCAM";
    /** a.b.c.d, one byte each, a in the high byte. */
    public volatile int firmware = 0x01010003;
    /** Bits of the features the camera lacks, handed to avClientStart2. */
    public volatile int serviceType;
    /** Size of the micro-SD card; 0 = no card. */
    public volatile int sdTotalMb = 7580;
    /** RGB565 colour of the picture. */
    public volatile int colour;
    public volatile int quality = 3, flip, environment, irMode, irDay, irNight, recordMode = 2, interval = 300;
    public volatile int timeZoneOffset;
    public volatile String timeZone = "", wifiSsid = "", wifiPassword = "";
    /** Layout of the 807 answer: channel, sensitivity, e-mail, push, alarm out, FTP, SD, interval, dropbox, startX[3], startY[3], endX[3], endY[3]. */
    public final int[] motion = {0, 8, 0, 1, 0, 0, 1, 30, 0, 0, 0, 0, 0, 0, 0, 320, 0, 0, 240, 0, 0};
    /** As sent and answered: 61629/61624 (SD config), 61510 (SMTP), 61515/61514 (FTP). */
    public final byte[] sdConfig = new byte[60], smtp = new byte[404], ftp = new byte[268];
    /** Bytes of talkback audio the camera has played. */
    public volatile long talkbackBytes;
    /** Times the camera has restarted (61604, and after installing firmware). */
    public volatile int reboots;

    volatile boolean online = true, setupMode;
    final List<Recording> recordings = new ArrayList<>();
    final List<Object[]> networks = new ArrayList<>();
    private long otaVersion = -1;
    private String otaUrl = "";
    private boolean otaDownloaded, otaInstalling;

    CameraDevice(String uid, String password) {
        this.uid = uid;
        this.password = password;
        colour = uid.hashCode() & 0xFFFF;
        System.arraycopy(ints(1, 1, 6, 0), 0, sdConfig, 0, 16);
        sdConfig[16] = 1;
        sdConfig[17] = 10;
        System.arraycopy(ints(25), 0, sdConfig, 20, 4);
        System.arraycopy(ints(25), 0, smtp, 328, 4);
        System.arraycopy(ints(21), 0, ftp, 68, 4);
    }

    static final class Recording {
        final long start;
        final int seconds, width, height, colour;
        final String name;
        final byte[] data;

        Recording(long start, int seconds, int width, int height, int colour, String name) {
            this.start = start;
            this.seconds = seconds;
            this.width = width;
            this.height = height;
            this.colour = colour;
            this.name = name;
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            byte[] header = new byte[HEADER];
            for (int i = 0; i < seconds * FPS; i++) {
                header(header, 78, i % KEY_INTERVAL == 0 ? 1 : 0, 0, i * 1000 / FPS);
                byte[] frame = frame(width, height, colour, i);
                file.write(header, 0, HEADER);
                file.write(frame, 0, frame.length);
            }
            data = file.toByteArray();
        }
    }

    static final class Playback {
        final Recording recording;
        final Net.Channel control;
        boolean ended;

        Playback(Recording recording, Net.Channel control) {
            this.recording = recording;
            this.control = control;
        }
    }

    /** Off: connecting fails with -90 and open sessions end with a remote timeout. */
    public void setOnline(boolean on) {
        synchronized (Net.LOCK) {
            online = on;
            if (!on) endSessions(AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT);
            Net.LOCK.notifyAll();
        }
    }

    /** On: the camera runs its own access point and answers LAN searches (until Wi-Fi is set, 834). */
    public void setSetupMode(boolean on) {
        synchronized (Net.LOCK) {
            setupMode = on;
            Net.LOCK.notifyAll();
        }
    }

    /** The camera closes every session it has: the app sees "session closed by remote". */
    public void dropSessions() {
        synchronized (Net.LOCK) {
            endSessions(AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE);
        }
    }

    /** Number of sessions open to the camera. */
    public int sessionCount() {
        synchronized (Net.LOCK) {
            return viewers();
        }
    }

    /** Records a clip on the SD card at the current picture settings; returns its file name. */
    public String addRecording(long startMillis, int seconds) {
        synchronized (Net.LOCK) {
            long start = startMillis / 1000 * 1000;
            int[] size = size(quality);
            Recording r = new Recording(start, seconds, size[0], size[1], picture(),
                    localTime(start, "yyyyMMdd_HHmmss") + ".h264");
            recordings.add(r);
            return r.name;
        }
    }

    /** File names of the recordings on the SD card, oldest first. */
    public List<String> recordings() {
        synchronized (Net.LOCK) {
            List<String> names = new ArrayList<>();
            for (Recording r : found(new byte[0])) names.add(r.name);
            return names;
        }
    }

    /** A Wi-Fi network the camera sees (enctype and signal as listed in the 833 answer). */
    public void addNetwork(String ssid, int enctype, int signal) {
        synchronized (Net.LOCK) {
            networks.add(new Object[]{ssid, enctype, signal});
        }
    }

    /** Restarting closes every session. */
    private void reboot() {
        reboots++;
        endSessions(AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE);
    }

    private void endSessions(int error) {
        for (Net.Session s : Net.sessions) {
            if (s != null && s.camera == this) Net.lose(s, error);
        }
    }

    // ---- IO-control (called by AVAPIs.avSendIOCtrl with Net.LOCK held) ----

    void ioctrl(Net.Channel c, int type, byte[] d) {
        Net.Session s = c.session;
        int ch = in(d, 0);
        switch (type) {
            case 511:
                c.streaming = true;
                c.frameNo = 0;
                c.nextFrameAt = System.currentTimeMillis();
                break;
            case 800:
                if (d.length > 4 && d[4] >= 1 && d[4] <= 5) quality = d[4];
                break;
            case 802:
                reply(c, 803, value(ch, quality));
                break;
            case 880:
                if (d.length > 4 && d[4] >= 0 && d[4] <= 3) flip = d[4];
                break;
            case 882:
                reply(c, 883, value(ch, flip));
                break;
            case 864:
                if (d.length > 4 && d[4] >= 0 && d[4] <= 3) environment = d[4];
                reply(c, 865, ints(ch, 0));
                break;
            case 866:
                reply(c, 867, value(ch, environment));
                break;
            case 61481: {
                byte[] r = ints(0, 0, irDay, irNight);
                r[0] = (byte) irMode;
                r[4] = (byte) (environment - 2);
                reply(c, 61488, r);
                break;
            }
            case 61489:
                if (d.length >= 16) {
                    irMode = in(d, 0);
                    environment = in(d, 4) == 1 ? 3 : environment == 3 ? 2 : environment;
                    irDay = in(d, 8);
                    irNight = in(d, 12);
                }
                break;
            case 804:
                if (d.length >= 84) {
                    for (int i = 1; i < motion.length; i++) motion[i] = in(d, 4 * i);
                } else if (d.length >= 8) {
                    motion[1] = in(d, 4);
                }
                break;
            case 806: {
                int[] m = motion.clone();
                m[0] = ch;
                reply(c, 807, ints(m));
                break;
            }
            case 1612:
                if (d.length >= 4) interval = in(d, 0);
                break;
            case 1614:
                reply(c, 1615, ints(interval, 0, 0));
                break;
            case 784:
                if (d.length >= 8 && in(d, 4) >= 0 && in(d, 4) <= 3) recordMode = in(d, 4);
                break;
            case 786: {
                byte[] r = ints(0, recordMode, 0);
                r[0] = (byte) ch;
                r[1] = (byte) (recordMode != 0 && sdTotalMb > 0 ? 1 : 0);
                reply(c, 787, r);
                break;
            }
            case 61623:
                reply(c, 61624, sdConfig.clone());
                break;
            case 61629:
                System.arraycopy(d, 0, sdConfig, 0, Math.min(d.length, sdConfig.length));
                break;
            case 61509: {
                byte[] r = smtp.clone();
                System.arraycopy(ints(ch), 0, r, 0, 4);
                reply(c, 61510, r);
                break;
            }
            case 61511:
                // Only a complete configuration changes anything; the channel alone carries no values.
                if (d.length >= smtp.length) System.arraycopy(d, 4, smtp, 4, smtp.length - 4);
                break;
            case 61513:
                reply(c, 61514, ftp.clone());
                break;
            case 61515:
                if (d.length >= ftp.length) System.arraycopy(d, 0, ftp, 0, ftp.length);
                break;
            case 816: {
                byte[] r = new byte[48];
                text(r, 0, model, 15);
                text(r, 16, brand, 15);
                System.arraycopy(ints(firmware, 0, sdTotalMb, freeMb()), 0, r, 32, 16);
                reply(c, 817, r);
                break;
            }
            case 896:
                recordings.clear();
                reply(c, 897, value(ch, 0));
                break;
            case 944:
                if (d.length >= 12) {
                    timeZoneOffset = in(d, 8);
                    timeZone = text(d, 12, d.length - 12);
                }
                reply(c, 945, ints(0));
                break;
            case 768:
                c.audio = true;
                c.audioStart = System.currentTimeMillis();
                c.audioTaken = 0;
                break;
            case 769:
                c.audio = false;
                break;
            case 848:
                s.speakerCh = ch;
                break;
            case 849:
                if (s.speakerCh == ch) s.speakerCh = -1;
                break;
            case 61604:
                reboot();
                break;
            case 61864: {
                // Reboots into the firmware at the URL sent (type @0, URL @4), when it is newer.
                final String url = text(d, 4, 128);
                reboot();
                new Thread(() -> {
                    long version = download(url);
                    synchronized (Net.LOCK) {
                        if (version > (firmware & 0xFFFFFFFFL)) firmware = (int) version;
                    }
                }, "camera-ota").start();
                break;
            }
            case 1505: {
                long offered = version(text(d, 0, 15));
                otaVersion = offered > (firmware & 0xFFFFFFFFL) ? offered : -1;
                otaUrl = text(d, 30, 256);
                otaDownloaded = otaInstalling = false;
                reply(c, 1506, ints(otaVersion >= 0 ? 0 : 1));
                break;
            }
            case 1507: {
                // Downloads the offered image; 1509 reports the progress.
                final long wanted = otaVersion;
                final String url = otaUrl;
                otaDownloaded = false;
                if (wanted >= 0) {
                    new Thread(() -> {
                        boolean ok = download(url) == wanted;
                        synchronized (Net.LOCK) {
                            if (otaVersion == wanted) otaDownloaded = ok;
                        }
                    }, "camera-ota").start();
                }
                reply(c, 1508, ints(wanted >= 0 ? 0 : -1));
                break;
            }
            case 1509:
                reply(c, 1510, ints(otaDownloaded ? 100 : 0));
                break;
            case 1511:
                otaInstalling = otaDownloaded;
                reply(c, 1512, ints(otaInstalling ? 0 : 1));
                break;
            case 1513:
                if (otaInstalling) {
                    firmware = (int) otaVersion;
                    otaVersion = -1;
                    otaDownloaded = otaInstalling = false;
                    reply(c, 1514, ints(100));
                    reboot();
                } else {
                    reply(c, 1514, ints(0));
                }
                break;
            case 832: {
                int n = Math.min(networks.size(), 28);
                byte[] r = new byte[4 + 36 * n];
                System.arraycopy(ints(n), 0, r, 0, 4);
                for (int i = 0; i < n; i++) {
                    Object[] net = networks.get(i);
                    int at = 4 + 36 * i;
                    text(r, at, (String) net[0], 32);
                    r[at + 33] = (byte) (int) (Integer) net[1];
                    r[at + 34] = (byte) (int) (Integer) net[2];
                    r[at + 35] = (byte) (net[0].equals(wifiSsid) ? 1 : 0);
                }
                reply(c, 833, r);
                break;
            }
            case 834:
                if (d.length >= 64) {
                    wifiSsid = text(d, 0, 32);
                    wifiPassword = text(d, 32, 32);
                    setupMode = false;
                }
                reply(c, 835, ints(d.length >= 64 ? 0 : -1, 0));
                break;
            case 818: {
                boolean ok = d.length >= 64 && text(d, 0, 32).equals(password) && !text(d, 32, 32).isEmpty();
                if (ok) password = text(d, 32, 32);
                reply(c, 819, ints(ok ? 0 : -1, 0));
                break;
            }
            case 792:
                listEvents(c, ch, found(d));
                break;
            case 61726:
                listFiles(c, found(d));
                break;
            case 794:
                playControl(c, in(d, 4), d.length >= 20 ? time(d, 12) : -1);
                break;
            case 61530:
                s.rdtReady = true;
                break;
            case 61728: {
                Recording r = null;
                for (Recording rec : recordings) {
                    if (rec.name.equals(text(d, 0, 40))) r = rec;
                }
                if (r == null || s.rdt == null) {
                    Net.lose(s, AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE);
                } else {
                    s.rdt.data = r.data;
                    s.rdt.pos = 0;
                    reply(c, 61729, ints(0, r.data.length));
                }
                break;
            }
            default:
                break;
        }
    }

    private void playControl(Net.Channel c, int command, long time) {
        Net.Session s = c.session;
        if (command == 16) {
            int result = -1;
            for (Recording r : recordings) {
                if (r.start == time) {
                    for (int ch = 1; ch < Net.MAX_IOTC_CHANNELS && result < 0; ch++) {
                        if (!s.channelOn[ch] && !s.playbacks.containsKey(ch)) result = ch;
                    }
                    if (result > 0) s.playbacks.put(result, new Playback(r, c));
                    break;
                }
            }
            reply(c, 795, ints(16, result));
        } else {
            if (command == 1) {
                for (Net.Channel other : Net.channels) {
                    if (other != null && other.session == s && other.playback != null) other.playback.ended = true;
                }
                s.playbacks.clear();
            }
            reply(c, 795, ints(command, 0));
        }
    }

    private List<Recording> found(byte[] d) {
        long from = d.length >= 20 ? time(d, 4) : Long.MIN_VALUE;
        long to = d.length >= 20 ? time(d, 12) + 59999 : Long.MAX_VALUE;
        List<Recording> list = new ArrayList<>();
        for (Recording r : recordings) {
            if (r.start >= from && r.start <= to) list.add(r);
        }
        list.sort((a, b) -> Long.compare(a.start, b.start));
        return list;
    }

    /** 793: channel @0, total @4, part @8, end flag @9, count @10; 12-byte entries from 12: STimeDay, event, status. */
    private void listEvents(Net.Channel c, int ch, List<Recording> list) {
        int part = 0;
        int i = 0;
        do {
            int n = Math.min(84, list.size() - i);
            byte[] r = new byte[12 + 12 * n];
            System.arraycopy(ints(ch, list.size()), 0, r, 0, 8);
            r[8] = (byte) part++;
            r[9] = (byte) (i + n == list.size() ? 1 : 0);
            r[10] = (byte) n;
            for (int k = 0; k < n; k++) {
                putTime(r, 12 + 12 * k, list.get(i + k).start);
                r[12 + 12 * k + 8] = 1;
            }
            i += n;
            reply(c, 793, r);
        } while (i < list.size());
    }

    /** 61727: count @0, end flag @4; 84-byte entries from 8: number, name[24], STimeDay[20], local time text[32], size. */
    private void listFiles(Net.Channel c, List<Recording> list) {
        int i = 0;
        do {
            int n = Math.min(12, list.size() - i);
            byte[] r = new byte[8 + 84 * n];
            System.arraycopy(ints(n, i + n == list.size() ? 1 : 0), 0, r, 0, 8);
            for (int k = 0; k < n; k++) {
                Recording rec = list.get(i + k);
                int at = 8 + 84 * k;
                System.arraycopy(ints(i + k + 1), 0, r, at, 4);
                text(r, at + 4, rec.name, 23);
                putTime(r, at + 28, rec.start);
                text(r, at + 48, localTime(rec.start, "yyyyMMdd-HHmmss"), 31);
                System.arraycopy(ints(rec.data.length), 0, r, at + 80, 4);
            }
            i += n;
            reply(c, 61727, r);
        } while (i < list.size());
    }

    private static void reply(Net.Channel c, int type, byte[] data) {
        c.ioctrl.add(new Object[]{type, data});
    }

    // ---- frames (called by AVAPIs with Net.LOCK held) ----

    /** Next video frame of the channel into buf / header, or -20012 while none is due. */
    int video(Net.Channel c, byte[] buf, int size, byte[] header, int[] frameIdx) {
        long now = System.currentTimeMillis();
        Playback p = c.playback;
        int width, height, picture, timestamp;
        if (p != null) {
            Recording r = p.recording;
            if (p.ended || now < c.nextFrameAt) return AVAPIs.AV_ER_DATA_NOREADY;
            width = r.width;
            height = r.height;
            picture = r.colour;
            timestamp = c.frameNo * 1000 / FPS;
        } else {
            if (!c.streaming || c.server || now < c.nextFrameAt) return AVAPIs.AV_ER_DATA_NOREADY;
            if (now - c.nextFrameAt > 1000) c.nextFrameAt = now;
            int[] dimensions = size(quality);
            width = dimensions[0];
            height = dimensions[1];
            picture = picture();
            timestamp = (int) now;
        }
        byte[] frame = frame(width, height, picture, c.frameNo);
        if (size < frame.length) return AVAPIs.AV_ER_BUFPARA_MAXSIZE_INSUFF;
        header(header, 78, c.frameNo % KEY_INTERVAL == 0 ? 1 : 0, viewers(), timestamp);
        System.arraycopy(frame, 0, buf, 0, frame.length);
        if (frameIdx != null && frameIdx.length > 0) frameIdx[0] = c.frameNo;
        c.frameNo++;
        c.nextFrameAt += 1000 / FPS;
        if (p != null && c.frameNo >= p.recording.seconds * FPS) {
            p.ended = true;
            if (Net.channel(p.control.idx) == p.control) reply(p.control, 795, ints(7, 0));
            Net.LOCK.notifyAll();
        }
        return frame.length;
    }

    int audioFrames(Net.Channel c) {
        if (!c.audio) return 0;
        int due = (int) ((System.currentTimeMillis() - c.audioStart) / AUDIO_MS) - c.audioTaken;
        if (due > AUDIO_BACKLOG) {
            c.audioTaken += due - AUDIO_BACKLOG;
            due = AUDIO_BACKLOG;
        }
        return Math.max(0, due);
    }

    /** Next audio frame (40 ms of the camera's tone) into buf / header, or -20012 while none is due. */
    int audio(Net.Channel c, byte[] buf, int len, byte[] header, int[] frameNo) {
        if (audioFrames(c) == 0) return AVAPIs.AV_ER_DATA_NOREADY;
        boolean adpcm = "IRUS".equals(model);
        int size = adpcm ? 160 : 320;
        if (len < size) return AVAPIs.AV_ER_BUFPARA_MAXSIZE_INSUFF;
        // 320 samples of 16-bit LE PCM at 8 kHz; 200 to 999 Hz by UID, the phase running on from frame to frame.
        byte[] pcm = new byte[640];
        int hz = 200 + Math.floorMod(uid.hashCode(), 800);
        for (int i = 0; i < 320; i++) {
            long n = (long) c.audioTaken * 320 + i;
            short sample = (short) (8000 * Math.sin(2 * Math.PI * hz * n / 8000));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        if (adpcm) com.encoder.util.EncADPCM.Encode(pcm, pcm.length, buf);
        else com.encoder.util.EncG726.g711_encode(buf, pcm, pcm.length, 1);
        header(header, adpcm ? 139 : 137, 2, viewers(), (int) (c.audioStart + (long) c.audioTaken * AUDIO_MS));
        if (frameNo != null && frameNo.length > 0) frameNo[0] = c.audioTaken;
        c.audioTaken++;
        return size;
    }

    private int viewers() {
        int n = 0;
        for (Net.Session s : Net.sessions) {
            if (s != null && s.camera == this && s.lost == 0) n++;
        }
        return n;
    }

    private int picture() {
        if (environment != 3) return colour;
        // Night vision: the grey of the colour's brightness.
        int y = (((colour >> 11) & 31) * 8 * 299 + ((colour >> 5) & 63) * 4 * 587 + (colour & 31) * 8 * 114) / 1000;
        return (y >> 3) << 11 | (y >> 2) << 5 | y >> 3;
    }

    private int freeMb() {
        long used = 0;
        for (Recording r : recordings) used += r.data.length;
        return sdTotalMb <= 0 ? 0 : (int) Math.max(0, sdTotalMb - (used + MB - 1) / MB);
    }

    /** Picture size for a VideoQuality ordinal: MAX, ULTRA_HIGH, HIGH, MEDIUM, LOW. */
    static int[] size(int quality) {
        switch (quality) {
            case 1: return new int[]{1920, 1080};
            case 2: return new int[]{1280, 720};
            case 4: return new int[]{320, 240};
            case 5: return new int[]{160, 120};
            default: return new int[]{640, 480};
        }
    }

    static void header(byte[] h, int codec, int flags, int viewers, int timestamp) {
        java.util.Arrays.fill(h, 0, HEADER, (byte) 0);
        h[0] = (byte) codec;
        h[1] = (byte) (codec >> 8);
        h[2] = (byte) flags;
        h[4] = (byte) viewers;
        System.arraycopy(ints(timestamp), 0, h, 12, 4);
    }

    /** One access unit (see the top of this file); frames 0, 30, 60, ... are key frames. */
    static byte[] frame(int width, int height, int colour, int frameNo) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean key = frameNo % KEY_INTERVAL == 0;
        if (key) {
            nal(out, sps(width, height));
            // PPS 0 of SPS 0: CAVLC, one slice group, QP 26, deblocking control present.
            nal(out, new byte[]{0x68, (byte) 0xCE, 0x3C, (byte) 0x80});
        }
        byte[] slice = new byte[11];
        slice[0] = (byte) (key ? 0x65 : 0x41);
        System.arraycopy(Packet.shortToByteArray_Little((short) width), 0, slice, 1, 2);
        System.arraycopy(Packet.shortToByteArray_Little((short) height), 0, slice, 3, 2);
        System.arraycopy(Packet.shortToByteArray_Little((short) colour), 0, slice, 5, 2);
        System.arraycopy(ints(frameNo), 0, slice, 7, 4);
        nal(out, slice);
        return out.toByteArray();
    }

    /** Baseline-profile SPS 0 for the picture size, in macroblocks with the rest cropped off. */
    private static byte[] sps(int width, int height) {
        int mbsWide = (width + 15) / 16, mbsHigh = (height + 15) / 16;
        int cropRight = (mbsWide * 16 - width) / 2, cropBottom = (mbsHigh * 16 - height) / 2;
        StringBuilder bits = new StringBuilder("01100111" + "01000010" + "11000000" + "00101000");
        // sps id 0, log2_max_frame_num 4, picture order count type 2, one reference frame, no gaps
        bits.append(ue(0)).append(ue(0)).append(ue(2)).append(ue(1)).append('0');
        bits.append(ue(mbsWide - 1)).append(ue(mbsHigh - 1)).append("11");
        bits.append(cropRight + cropBottom > 0 ? "1" + ue(0) + ue(cropRight) + ue(0) + ue(cropBottom) : "0");
        bits.append("01"); // no VUI, then the stop bit
        while (bits.length() % 8 != 0) bits.append('0');
        byte[] sps = new byte[bits.length() / 8];
        for (int i = 0; i < sps.length; i++) sps[i] = (byte) Integer.parseInt(bits.substring(8 * i, 8 * i + 8), 2);
        return sps;
    }

    /** Exp-Golomb code of v. */
    private static String ue(int v) {
        String code = Integer.toBinaryString(v + 1);
        return "0".repeat(code.length() - 1) + code;
    }

    /** Start code, then the NAL unit with emulation prevention (a 3 after two zeros before 0..3). */
    private static void nal(ByteArrayOutputStream out, byte[] nal) {
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        int zeros = 0;
        for (byte b : nal) {
            if (zeros == 2 && (b & 0xFF) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
    }

    // ---- byte helpers ----

    private static int in(byte[] d, int at) {
        return d.length >= at + 4 ? Packet.byteArrayToInt_Little(d, at) : 0;
    }

    static byte[] ints(int... values) {
        byte[] r = new byte[4 * values.length];
        for (int i = 0; i < values.length; i++) System.arraycopy(Packet.intToByteArray_Little(values[i]), 0, r, 4 * i, 4);
        return r;
    }

    /** 8 bytes: channel, then one value byte @4. */
    private static byte[] value(int ch, int value) {
        byte[] r = ints(ch, 0);
        r[4] = (byte) value;
        return r;
    }

    private static String text(byte[] d, int at, int max) {
        if (d.length <= at) return "";
        byte[] field = new byte[Math.min(max, d.length - at)];
        System.arraycopy(d, at, field, 0, field.length);
        return Packet.getString(field);
    }

    private static void text(byte[] d, int at, String s, int max) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, d, at, Math.min(b.length, max));
    }

    /** The version of the firmware image at url (its text: model and "a.b.c.d") when it is for this model, else -1. */
    private long download(String url) {
        try (InputStream in = new URL(url).openStream()) {
            String[] image = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().split(" ");
            return image.length == 2 && image[0].equals(model) ? version(image[1]) : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    /** "a.b.c.d" as one byte each, or -1. */
    private static long version(String s) {
        String[] parts = s.trim().split("\\.");
        if (parts.length != 4) return -1;
        long v = 0;
        try {
            for (String part : parts) {
                int n = Integer.parseInt(part.trim());
                if (n < 0 || n > 255) return -1;
                v = v << 8 | n;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return v;
    }

    /** STimeDay (year LE short, month, day, weekday, hour, minute, second) read as UTC. */
    private static long time(byte[] d, int at) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.clear();
        c.set(Packet.byteArrayToShort_Little(d, at), d[at + 2] - 1, d[at + 3], d[at + 5], d[at + 6], d[at + 7]);
        return c.getTimeInMillis();
    }

    private static void putTime(byte[] d, int at, long millis) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTimeInMillis(millis);
        System.arraycopy(Packet.shortToByteArray_Little((short) c.get(Calendar.YEAR)), 0, d, at, 2);
        d[at + 2] = (byte) (c.get(Calendar.MONTH) + 1);
        d[at + 3] = (byte) c.get(Calendar.DAY_OF_MONTH);
        d[at + 4] = (byte) c.get(Calendar.DAY_OF_WEEK);
        d[at + 5] = (byte) c.get(Calendar.HOUR_OF_DAY);
        d[at + 6] = (byte) c.get(Calendar.MINUTE);
        d[at + 7] = (byte) c.get(Calendar.SECOND);
    }

    /** The time in the camera's time zone (944 offset). */
    private String localTime(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis + timeZoneOffset * 60000L));
    }
}
