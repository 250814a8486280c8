/*
 * Tells whether the phone's current Wi-Fi network is a camera access point by checking the SSID
 * for the IPC prefix, with or without a leading double quote, since Android returns quoted SSIDs
 * for names it can decode as UTF-8.
 */
package com.veltanix.smarthome.cameras;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.veltanix.smarthome.commons.utils.Log;

/**
 * Camera utilities.
 */
public final class CameraUtils {

    public static boolean isCameraNetwork(String network) {
        return network.startsWith("IPC") || network.startsWith("\"IPC");
    }

    public static boolean isConnectToCameraNetwork(Context context) {
        if (context == null) {
            Log.e("Context is null");
            return false;
        }
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (manager != null) {
            return CameraUtils.isCameraNetwork(manager.getConnectionInfo().getSSID());
        }
        return false;
    }
}
