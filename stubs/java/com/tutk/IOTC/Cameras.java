/*
 * Part of the stand-in for the vendor's P2P camera SDK (com.tutk.IOTC), which cannot be had here:
 * the registry of simulated cameras, one per UID, that IOTCAPIs connects to. Tests and the start
 * command add cameras here; see CameraDevice for what a camera does.
 */
package com.tutk.IOTC;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Cameras {
    static final Map<String, CameraDevice> all = new LinkedHashMap<>();

    private Cameras() {
    }

    /**
     * Adds an online camera (model IPCAM-2000, user "admin") on the home network; it replaces a
     * camera with the same UID, whose sessions then time out.
     */
    public static CameraDevice add(String uid, String password) {
        synchronized (Net.LOCK) {
            remove(uid);
            CameraDevice camera = new CameraDevice(uid, password);
            all.put(uid, camera);
            Net.LOCK.notifyAll();
            return camera;
        }
    }

    public static CameraDevice get(String uid) {
        synchronized (Net.LOCK) {
            return all.get(uid);
        }
    }

    /** The camera is gone: its sessions time out and connecting to its UID fails with -19. */
    public static void remove(String uid) {
        synchronized (Net.LOCK) {
            CameraDevice camera = all.remove(uid);
            if (camera != null) camera.setOnline(false);
        }
    }

    /** Removes every camera and shuts the SDK modules down (all sessions and channels end). */
    public static void reset() {
        synchronized (Net.LOCK) {
            for (String uid : new ArrayList<>(all.keySet())) remove(uid);
            RDTAPIs.RDT_DeInitialize();
            AVAPIs.avDeInitialize();
            IOTCAPIs.IOTC_DeInitialize();
            Net.nextSid = 0;
        }
    }
}
