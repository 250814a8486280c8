/*
 * Reports network connectivity to one callback as ConnectivityStatus snapshots. The constructor
 * registers the object as a broadcast receiver for connectivity changes and, from Android M, for
 * device idle mode changes. Each handled broadcast rebuilds a status from the active network and
 * passes it to the callback, whether or not it differs from the previous one. close unregisters
 * once, guarded by a flag, and a static helper formats the current Wi-Fi IPv4 address.
 */
package com.veltanix.smarthome.commons.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.utils.Log;

import java.io.Closeable;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;

public class ConnectivityProvider extends BroadcastReceiver implements Closeable {

    private final Context context;
    private final ConnectivityManager connectivityManager;
    private final PowerManager powerManager;
    /**
     * Null until setCallback runs; statuses computed before then are discarded.
     */
    private Callback callback;

    /**
     * Lets close be called repeatedly without unregistering the receiver twice.
     */
    private boolean registered;

    public interface Callback {
        void connectivityChanged(ConnectivityStatus newStatus);
    }

    public ConnectivityProvider(Context context) {
        this.context = context;

        connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        powerManager = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));

        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // ACTION_DEVICE_IDLE_MODE_CHANGED exists only from API 23, so older devices listen for
        // connectivity changes alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        }

        context.registerReceiver(this, filter);
        Log.d("registered " + this + " to " + context, Log.Category.BROADCAST_RECEIVERS);
        registered = true;
    }

    public final void setCallback(Callback callback, boolean fetchCurrentConnectivityStatus) {
        this.callback = callback;
        // Passing true pushes the current status at once, so the new callback need not wait for
        // the next broadcast.
        if (fetchCurrentConnectivityStatus) notifyConnectivityStatusChanged(createConnectivityStatus());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("onReceive " + intent, Log.Category.BROADCASTS);

        if (intent == null) return;

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(intent.getAction())) {

            // Entering idle mode is ignored; on leaving it, the status is read after 1000 ms
            // rather than immediately.
            if (!powerManager.isDeviceIdleMode()) {
                // new Handler() binds to the looper of the thread running onReceive, so the
                // delayed update runs on that same thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        updateConnectivityStatus();
                    }
                }, 1000);
            }

        } else {
            updateConnectivityStatus();
        }
    }

    /**
     * Synchronized so a delayed update and a direct broadcast cannot interleave their read and
     * callback.
     */
    private synchronized void updateConnectivityStatus() {
        final ConnectivityStatus status = createConnectivityStatus();
        Log.d("Connectivity changed to " + status, Log.Category.ICS2000_NETWORK_INFO);
        notifyConnectivityStatusChanged(status);
    }

    private ConnectivityStatus createConnectivityStatus() {
        // getActiveNetworkInfo returns null when no network is active, and ConnectivityStatus then
        // reports all flags false.
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return new ConnectivityStatus(networkInfo);
    }

    private void notifyConnectivityStatusChanged(final ConnectivityStatus status) {
        if (callback != null) callback.connectivityChanged(status);
    }

    @Override
    public void close() {
        if (registered) {
            context.unregisterReceiver(this);
            Log.d("unregistered " + this + " from " + context, Log.Category.BROADCAST_RECEIVERS);
            registered = false;
        }
    }

    public static String getWifiIpAddress() {
        Context context = ApplicationContext.getInstance().getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();

        // getIpAddress holds the first octet in the low byte; on little-endian devices the bytes
        // are reversed so the first octet becomes the high byte, e.g. 0x0200000A becomes
        // 0x0A000002.
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ipAddress = Integer.reverseBytes(ipAddress);
        }

        // BigInteger.toByteArray emits big-endian bytes, so 0x0A000002 yields 0A 00 00 02, which
        // InetAddress formats as 10.0.0.2.
        byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();

        String ipAddressString;
        try {
            ipAddressString = InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (UnknownHostException ex) {
            // The failure is logged and the caller receives null.
            Log.e("Unable to get host address.");
            ipAddressString = null;
        }

        return ipAddressString;
    }

}
