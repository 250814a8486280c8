/*
 * Classifies the active network into three flags, connected at all, connected over Wi-Fi or
 * Ethernet, and connected over a mobile type, and compares snapshots by those flags.
 */
package com.veltanix.smarthome.commons.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityStatus {
    public boolean networkConnected;
    boolean lanConnected;
    public boolean mobileConnected;

    public ConnectivityStatus(NetworkInfo activeNetworkInfo) {
        // A null NetworkInfo makes every flag false; the later checks short-circuit on
        // networkConnected, so getType is never called on null.
        this.networkConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        this.lanConnected = networkConnected && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI || activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET);
        // Any of the five mobile sub-types counts, so a device on a MOBILE_HIPRI network is
        // reported as mobile.
        this.mobileConnected = networkConnected && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_MMS || activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_SUPL || activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN || activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI || activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ConnectivityStatus) {
            ConnectivityStatus other = (ConnectivityStatus) obj;
            // Two snapshots are equal only when all three flags match.
            return (this.networkConnected == other.networkConnected) && (this.lanConnected == other.lanConnected) && (this.mobileConnected == other.mobileConnected);
        } else return false;
    }

    @Override
    public final String toString() {
        return "(connected " + networkConnected + ", lan " + lanConnected + ", mobile " + mobileConnected + ")";
    }
}
