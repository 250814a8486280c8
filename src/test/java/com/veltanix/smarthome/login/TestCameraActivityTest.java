/*
 * Exercises a screen that joins a camera's Wi-Fi network, using Robolectric's Wi-Fi and
 * connectivity shadows. One scan result with a camera-style SSID is offered, a tap on the
 * background image starts the join, and scan broadcasts are sent until the screen enables a
 * network. The test then checks the saved configuration, reports the camera network as connected,
 * waits for a network callback, and passes it a network to see the process bound to it.
 */
package com.veltanix.smarthome.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;

/** K20: the developers' Wi-Fi join test screen (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class TestCameraActivityTest {

    @Test
    public void aTapJoinsTheCamerasNetworkAndBindsTheAppToIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ScanResult camera = new ScanResult();
        camera.SSID = "IPC-H0042";
        camera.BSSID = "02:00:00:00:00:42";
        shadowOf(wifi).setScanResults(List.of(camera));
        ActivityController<TestCameraActivity> controller = Robolectric.buildActivity(TestCameraActivity.class).setup();

        controller.get().findViewById(R.id.background_image).performClick();

        // Scan results arrive now and then, as the system sends them.
        Hosts.waitFor(() -> {
            // Sent again on each poll, so a receiver the screen registers only after the tap still
            // gets one.
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            return shadowOf(wifi).getLastEnabledNetwork() != null;
        });
        // The pair's first value is the network id, which finds the configuration the screen
        // added.
        WifiConfiguration joined = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
        // WifiConfiguration keeps the SSID and a plain-text key wrapped in double quotes, as
        // Android expects.
        assertEquals("\"IPC-H0042\"", joined.SSID);
        assertEquals("\"12345678\"", joined.preSharedKey);

        // The connection info now names the camera SSID, so the state-change broadcast reads as
        // joined to it.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid("IPC-H0042".getBytes(StandardCharsets.UTF_8)).build());
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        Hosts.waitFor(() -> !shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        // Any id works here; the network only has to be an object the bound-network check can
        // compare.
        Network network = ShadowNetwork.newInstance(7);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        assertEquals(network, connectivity.getBoundNetworkForProcess());
        controller.destroy();
    }
}
