package com.veltanix.smarthome.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageButton;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.cameras.setup.CameraWifiActivity;
import com.veltanix.smarthome.commons.controllers.AccountDataController;
import com.tutk.IOTC.CameraDevice;
import com.tutk.IOTC.Cameras;

import hosts.CamerasHost;
import hosts.CloudStandIn;
import hosts.Fixture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

/** The camera screen against the camera SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRgb565Bitmap.class)
public class CameraActivityTest {

    /**
     * UID of the "Garden" camera that most tests add to the account.
     */
    private static final String UID = "CAMGARDEN0000001";

    /**
     * JUnit applies the rule around each test, so the fixture is already seeded when setUp reads
     * its cloud accounts.
     */
    @Rule
    public Hosts hosts = Hosts.seeded();
    private CamerasHost cameras;
    private CloudStandIn.Account user;
    /**
     * Counter handed back by Cams.installDecoder; the live-video test reads it at points in time
     * and waits for it to grow.
     */
    private AtomicInteger decoded;

    @Before
    public void setUp() {
        cameras = CamerasHost.install(hosts.fixture);
        user = hosts.fixture.cloud.accounts.get(Fixture.EMAIL);
        decoded = Cams.installDecoder();
    }

    /**
     * Runs after every test, failing ones included, so Cams.stop is not skipped when an assertion
     * throws.
     */
    @After
    public void tearDown() {
        Cams.stop();
    }


    /** K6: live video decodes the camera's frames, keeps running through a rotation and reconnects after a drop. */
    @Test
    public void liveVideoRunsThroughARotationAndReconnectsAfterADrop() throws Exception {
        CameraDevice camera = cameras.addCamera(user, UID, "Garden", "secret1");
        hosts.login();
        ActivityController<CameraActivity> controller = Cams.watch(0);
        CameraActivity activity = controller.get();

        assertEquals("Stream is running", Cams.status(activity));
        // The picture must be 640 pixels wide and its pixel at (10, 10) must equal the camera's
        // colour as ShadowRgb565Bitmap.argb converts it. This checks that real frames were
        // decoded, not merely that a bitmap exists.
        assertEquals(640, activity.gridImage.getWidth());
        assertEquals(ShadowRgb565Bitmap.argb(camera.colour), activity.gridImage.getPixel(10, 10));

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertEquals(View.GONE, activity.findViewById(R.id.cameraButtonLayout).getVisibility());
        // Read after the rotation, so more than five further frames prove the stream kept running
        // through it.
        int before = decoded.get();
        Hosts.waitFor(() -> decoded.get() > before + 5);

        camera.dropSessions();
        // The wait needs exactly one open session on the camera and video running again; the later
        // wait then needs at least one frame decoded after the reconnect.
        Hosts.waitFor(() -> camera.sessionCount() == 1 && activity.client.isVideoRunning());
        int again = decoded.get();
        Hosts.waitFor(() -> decoded.get() > again);
    }

    /** A camera the SDK does not know, and one that is offline, each give the code's message. */
    @Test
    public void anUnknownOrOfflineCameraGivesItsMessage() throws Exception {
        cameras.addCamera(user, "CAMATTIC00000002", "Attic", "secret2");
        Cameras.remove("CAMATTIC00000002");
        cameras.addCamera(user, UID, "Garden", "secret1").setOnline(false);
        hosts.login();

        CameraActivity attic = Cams.open(0).get();
        Hosts.waitFor(() -> "Camera could not find device".equals(Cams.status(attic)));
        CameraActivity garden = Cams.open(1).get();
        Hosts.waitFor(() -> "Camera offline or not connected to wifi".equals(Cams.status(garden)));
    }

    /** The phone, with the app's Wi-Fi permissions, sees the new camera's access point with these capabilities. */
    private static WifiManager cameraAccessPoint(String capabilities) {
        // Permissions are granted before the WifiManager is fetched, so the app's Wi-Fi calls run
        // with them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ScanResult accessPoint = new ScanResult();
        accessPoint.SSID = "IPC-PORCH";
        accessPoint.capabilities = capabilities;
        // The scan shows only this one access point, named IPC-PORCH.
        shadowOf(wifi).setScanResults(List.of(accessPoint));
        return wifi;
    }

    /**
     * K7: a new camera is installed: the phone joins the camera's access point, the LAN search
     * finds it, it is handed to the home network and registered with the UID found.
     */
    @Test
    public void aNewCameraIsInstalledOnTheHomeNetwork() throws Exception {
        CameraDevice camera = Cameras.add("CAMPORCH00000003", "888888");
        camera.setSetupMode(true);
        camera.addNetwork("Home", 4, 80);
        hosts.login();
        Intent install = Cams.add("Porch");

        // The phone sees the camera's access point; it joins it once the app enables it.
        WifiManager wifi = cameraAccessPoint("[WPA2-PSK-CCMP][ESS]");
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, install).setup();
        CameraActivity activity = controller.get();
        Hosts.waitFor(() -> shadowOf(wifi).getLastEnabledNetwork() != null);
        // WifiConfiguration holds an ASCII passphrase in double quotes, hence the quoted
        // expectation.
        assertEquals("\"12345678\"", shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first).preSharedKey);
        // The connection info is set only after the app has enabled the network, in the order a
        // real join happens; the stream is awaited after it.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid("IPC-PORCH".getBytes(StandardCharsets.UTF_8)).build());
        Hosts.waitFor(() -> activity.client != null && activity.client.isVideoRunning());
        // tempUid is the UID the LAN search found, which must be the one the camera was added
        // with.
        assertEquals("CAMPORCH00000003", activity.client.tempUid);

        activity.findViewById(R.id.next_button).performClick();
        // The next button starts CameraWifiActivity for a result. The test pauses and stops the
        // camera screen as Android would, then builds the setup screen from that intent itself.
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        controller.pause().stop();
        CameraWifiActivity setup = Robolectric.buildActivity(CameraWifiActivity.class, next).setup().get();
        // The SSID spinner gets its adapter once the camera's networks have been fetched; only
        // then is the password typed.
        Hosts.waitFor(() -> setup.spinWiFiSSID.getAdapter() != null);
        setup.edtWiFiPassword.setText("home-secret");
        setup.findViewById(R.id.done_button).performClick();
        Hosts.waitFor(setup::isFinishing);
        assertEquals("Home", camera.wifiSsid);
        assertEquals("home-secret", camera.wifiPassword);

        // The setup screen's result is handed back by hand, then the camera screen is restarted
        // and resumed, as on returning to it.
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, shadowOf(setup).getResultIntent());
        controller.restart().resume();
        // Registration is checked in three places: the cloud account under the typed name, the
        // success dialog, and the app's local camera table for the account.
        Hosts.waitFor(() -> user.cameras.containsKey("CAMPORCH00000003"));
        assertEquals("Porch", user.cameras.get("CAMPORCH00000003").get("camera_name").getAsString());
        assertTrue(Cams.dialogShows("Installation successful"));
        Hosts.waitFor(() -> "CAMPORCH00000003".equals(new AccountDataController().db.cameraDao.get(Fixture.EMAIL).get(0).m_UID));
    }

    /** A new camera whose access point uses WEP is joined (with its key as a WEP key) and its stream reached. */
    @Test
    public void aNewCameraWithAWepAccessPointIsJoined() throws Exception {
        // Unlike the WPA2 test, no home network is offered, so this test stops once the stream is
        // reached.
        Cameras.add("CAMPORCH00000003", "888888").setSetupMode(true);
        hosts.login();
        Intent install = Cams.add("Porch");
        WifiManager wifi = cameraAccessPoint("[WEP][ESS]");

        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, install).setup().get();
        Hosts.waitFor(() -> shadowOf(wifi).getLastEnabledNetwork() != null);
        // For a WEP access point the key lands in the first WEP key slot, quoted, instead of
        // preSharedKey.
        assertEquals("\"12345678\"", shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first).wepKeys[0]);
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid("IPC-PORCH".getBytes(StandardCharsets.UTF_8)).build());
        Hosts.waitFor(() -> activity.client != null && activity.client.isVideoRunning());
        assertEquals("CAMPORCH00000003", activity.client.tempUid);
    }

    /** K8: listening asks the camera for its sound (768) and plays it; each camera sounds its own. */
    @Test
    public void listeningPlaysTheCamerasSound() throws Exception {
        cameras.addCamera(user, UID, "Garden", "secret1");
        cameras.addCamera(user, "CAMHALL000000002", "Hall", "secret2", "IRUS"); // sends ADPCM, the other G.711
        // The map is synchronized because audio data arrives from playback threads. LinkedHashMap
        // keeps tracks in the order they first write, so index row is the track of that row's
        // screen.
        Map<Object, ByteArrayOutputStream> played = Collections.synchronizedMap(new LinkedHashMap<>());
        ShadowAudioTrack.addAudioDataListener((track, data, format) ->
                played.computeIfAbsent(track, t -> new ByteArrayOutputStream()).write(data, 0, data.length));
        hosts.login();

        List<byte[]> sounds = new ArrayList<>();
        for (int row = 0; row < 2; row++) {
            ActivityController<CameraActivity> screen = Cams.watch(row);
            CameraActivity activity = screen.get();
            activity.findViewById(R.id.audio_button).performClick();
            int track = row;
            // At least 640 bytes must be played on this row's track before its first 640 are kept
            // for comparison.
            Hosts.waitFor(() -> played.size() > track && new ArrayList<>(played.values()).get(track).size() >= 640);
            assertEquals(R.drawable.camera_audio_on, shadowOf(((ImageButton) activity.findViewById(R.id.audio_button)).getDrawable()).getCreatedFromResId());
            sounds.add(Arrays.copyOf(new ArrayList<>(played.values()).get(track).toByteArray(), 640));
            screen.pause().stop(); // leaving the screen ends its stream
        }
        // Neither camera's sound may be all zeros, and the two must differ, so each screen played
        // its own camera's stream.
        assertFalse(Arrays.equals(new byte[640], sounds.get(0)));
        assertFalse(Arrays.equals(new byte[640], sounds.get(1)));
        assertFalse(Arrays.equals(sounds.get(0), sounds.get(1)));
    }

    /** K9: talking opens a channel the camera listens on and sends it the microphone's sound. */
    @Test
    public void talkingSendsTheMicrophoneToTheCamera() throws Exception {
        CameraDevice camera = cameras.addCamera(user, UID, "Garden", "secret1");
        // The microphone permission is granted before the screen opens, so the speaker button can
        // record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        hosts.login();
        CameraActivity activity = Cams.watch(0).get();

        activity.findViewById(R.id.speaker_button).performClick();

        Hosts.waitFor(() -> camera.talkbackBytes > 0);
        assertEquals(R.drawable.camera_speaker_on, shadowOf(((ImageButton) activity.findViewById(R.id.speaker_button)).getDrawable()).getCreatedFromResId());
    }

    /** K10: a snapshot saves the next key frame as a picture file. */
    @Test
    public void aSnapshotIsSavedAsAPicture() throws Exception {
        cameras.addCamera(user, UID, "Garden", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        hosts.login();
        CameraActivity activity = Cams.watch(0).get();

        activity.findViewById(R.id.picture_button).performClick();

        Hosts.waitFor(() -> "Saved to screenshots".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one file must match IPC_, eight digits, an underscore, six digits and .png, and
        // it must decode to a 640-pixel-wide picture.
        File[] pictures = new File(IOTC_Client.SNAPSHOT_PATH).listFiles((dir, name) -> name.matches("IPC_\\d{8}_\\d{6}\\.png"));
        assertEquals(1, pictures.length);
        assertEquals(640, BitmapFactory.decodeFile(pictures[0].getPath()).getWidth());
    }
}
