/*
 * Manual test screen that joins a camera's Wi-Fi access point (SSID beginning "IPC-H") and logs
 * what happens. Tapping the background image runs ConfigureAndConnectToCameraNetwork on a
 * single-thread executor. That task enables Wi-Fi, starts a scan and waits on scanResultRecipient
 * for a matching result. It then adds or updates a WPA-PSK configuration, enables it, and logs the
 * connection and process binding twice, ten seconds apart. ScanResultReceiver, registered only
 * between onStart and onStop, passes the first matching scan result to the waiting task. On
 * Lollipop and later, when the device joins a camera network, it binds the process to the Wi-Fi
 * network.
 */
package com.veltanix.smarthome.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.net.Recipient;
import com.veltanix.smarthome.commons.utils.Log;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TestCameraActivity extends Activity {
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    private BroadcastReceiver receiver;

    /**
     * Hand-off point between the broadcast receiver, which calls wakeUp, and the worker thread,
     * which blocks in waitFor.
     */
    private Recipient<ScanResult> scanResultRecipient;

    ExecutorService executorService;
    Future connectToCameraNetworkTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);

        findViewById(R.id.background_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new run starts only when none exists or the previous Future is done, so taps
                // during a run are ignored instead of queued.
                if (connectToCameraNetworkTask == null || connectToCameraNetworkTask.isDone()) {
                    // The null result makes the Future useful only for isDone(); the task produces
                    // no value.
                    connectToCameraNetworkTask = executorService.submit(new ConfigureAndConnectToCameraNetwork(), null);
                }
            }
        });

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        scanResultRecipient = new Recipient<>();
        receiver = new ScanResultReceiver();
        executorService = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running task. Its sleeps catch the InterruptedException,
        // restore the flag and return without further logging.
        executorService.shutdownNow();
    }

    @Override
    protected void onStart() {
        super.onStart();

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Scan and network broadcasts are only received while the activity is started. A scan that
        // finishes while it is stopped is missed, and the worker's waitFor ends without a result.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    private static boolean isCameraNetwork(final String ssid) {
        // WifiInfo.getSSID() usually returns the name wrapped in double quotes, while
        // ScanResult.SSID is unquoted, so both prefixes are accepted.
        return ssid.startsWith("\"IPC-H") || ssid.startsWith("IPC-H");
    }

    private final class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                        // Only the first matching access point is handed over; later matches in
                        // the same scan are ignored.
                        for (final ScanResult scanResult : wifiManager.getScanResults()) {
                            if (isCameraNetwork(scanResult.SSID)) {
                                scanResultRecipient.wakeUp(scanResult);
                                break;
                            }
                        }
                        break;
                    case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        Log.d("Connected to network: " + wifiInfo.getSSID());

                        if (isCameraNetwork(wifiInfo.getSSID())) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // Each network-state broadcast received while on a camera network
                                // registers a fresh callback. Each callback unregisters itself
                                // after its first onAvailable.
                                connectivityManager.registerNetworkCallback(new NetworkRequest.Builder()
                                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                        .build(), new ConnectivityManager.NetworkCallback() {
                                    @Override
                                    public void onAvailable(Network network) {
                                        Log.d("Process is bound to network " + network);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            // Binding routes the process's sockets over this
                                            // network; API 23 replaced the static
                                            // setProcessDefaultNetwork used below.
                                            connectivityManager.bindProcessToNetwork(network);
                                        } else {
                                            ConnectivityManager.setProcessDefaultNetwork(network);
                                        }
                                        connectivityManager.unregisterNetworkCallback(this);
                                    }
                                });
                            }
                        }
                        break;
                }
            }
        }
    }

    private final class ConfigureAndConnectToCameraNetwork implements Runnable {
        @Override
        public final void run() {
            // Short-circuit: the scan starts only if enabling Wi-Fi reported success. Otherwise
            // the final else branch logs that scanning failed.
            if (wifiManager.setWifiEnabled(true) && wifiManager.startScan()) {
                Log.d("Scan start");

                ScanResult scanResult;
                try {
                    // Any exception, including a timeout on the wait, ends the task early,
                    // skipping the "Test done" log.
                    scanResult = scanResultRecipient.waitFor(10000);
                    Log.d("Scan result: " + scanResult);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("ScanResult is not received");
                    return;
                }

                WifiConfiguration wifiConfiguration = null;

                // Saved configurations store SSIDs in quotes, so the scan SSID is quoted before
                // comparing. Example: IPC-H123 is compared as "IPC-H123".
                final String quotedSsid = "\"" + scanResult.SSID + "\"";
                final List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();

                for (final WifiConfiguration configuration : wifiConfigurations) {
                    if (quotedSsid.equals(configuration.SSID)) {
                        wifiConfiguration = configuration;
                        break;
                    }
                }

                // -1 marks failure: addNetwork and updateNetwork return -1 when they reject a
                // configuration, which the check below relies on.
                int netWorkId = -1;

                // Both branches set the same fields. A new entry goes through addNetwork; an
                // existing one keeps its network id and goes through updateNetwork.
                if (wifiConfiguration == null) {
                    wifiConfiguration = new WifiConfiguration();
                    wifiConfiguration.SSID = "\"" + scanResult.SSID + "\"";
                    wifiConfiguration.BSSID = scanResult.BSSID;
                    wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
                    wifiConfiguration.preSharedKey = "\"" + "12345678" + "\"";
                    // WPA_PSK key management with the RSN protocol selects WPA2 personal; a quoted
                    // preSharedKey is read as an ASCII passphrase.
                    wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    netWorkId = wifiManager.addNetwork(wifiConfiguration);
                    Log.d("Configured new network");
                } else {
                    wifiConfiguration.SSID = "\"" + scanResult.SSID + "\"";
                    wifiConfiguration.BSSID = scanResult.BSSID;
                    wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
                    wifiConfiguration.preSharedKey = "\"" + "12345678" + "\"";
                    wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    netWorkId = wifiManager.updateNetwork(wifiConfiguration);
                    Log.d("Configured existing network");
                }

                // enableNetwork with true also disables other configured networks, so the device
                // tries this one.
                if (netWorkId >= 0 && wifiManager.enableNetwork(netWorkId, true)) {

                    {
                        try {
                            // Gives the device ten seconds to associate before checking where it
                            // is connected.
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                            return;
                        }

                        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                        if (isCameraNetwork(wifiInfo.getSSID())) {
                            Log.d("Still connected to camera network");
                        } else {
                            Log.d("Not connect to the camera network anymore");
                        }

                        // Reports the process binding with the API each platform level offers;
                        // before Lollipop there is no per-process binding to report.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Log.d("Process bound to " + connectivityManager.getBoundNetworkForProcess());
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Log.d("Process bound to " + ConnectivityManager.getProcessDefaultNetwork());
                        } else {
                            Log.d("Process is not bound to a network");
                        }
                    }
                    {
                        // A second check, twenty seconds after enabling the network, shows whether
                        // the connection and binding lasted.
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                            return;
                        }

                        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                        if (isCameraNetwork(wifiInfo.getSSID())) {
                            Log.d("Still connected to camera network");
                        } else {
                            Log.d("Not connect to the camera network anymore");
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Log.d("Process bound to " + connectivityManager.getBoundNetworkForProcess());
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Log.d("Process bound to " + ConnectivityManager.getProcessDefaultNetwork());
                        } else {
                            Log.d("Process is not bound to a network");
                        }
                    }
                } else {
                    // Reached when adding or updating the configuration returned -1 or
                    // enableNetwork refused the id.
                    Log.d("Failed to connect to " + wifiConfiguration.SSID);
                }
            } else {
                Log.d("Could not scan for wifi networks");
            }

            // Logged after every path through run() except the early returns on a failed scan wait
            // or an interruption.
            Log.d("Test done");
        }
    }

}
