/*
 * Tests IPCamSettingsActivity against simulated camera and cloud hosts. Each test adds a camera of
 * a given model to the seeded account or to a camera-only developer account, logs in as that
 * account, watches live video and opens the settings through the camera screen's settings button.
 * Helpers reach rows through the SettingsAdapter of the fragment tagged SETTINGS_FRAGMENT and
 * drive its spinners, switches and text dialogs as a user would. Tests then read back the
 * CameraDevice's fields, its parsed config structs or the cloud's camera record. The firmware and
 * reboot tests wait for a new session before ending.
 */
package com.veltanix.smarthome.cameras.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.cameras.CameraActivity;
import com.veltanix.smarthome.cameras.Cams;
import com.veltanix.smarthome.cameras.IOTC_Client;
import com.veltanix.smarthome.cameras.ShadowRgb565Bitmap;
import com.veltanix.smarthome.cameras.setup.CameraWifiActivity;
import com.veltanix.smarthome.commons.adapters.SettingsAdapter;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.settings.Setting;
import com.veltanix.smarthome.commons.models.settings.SpinnerSetting;
import com.veltanix.smarthome.commons.models.settings.SwitchSetting;
import com.tutk.IOTC.CameraDevice;
import com.tutk.IOTC.Packet;

import hosts.CamerasHost;
import hosts.CloudStandIn;
import hosts.Fixture;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The camera settings screen against the camera SDK stand-in and the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRgb565Bitmap.class)
public class IPCamSettingsActivityTest {

    private static final String UID = "CAMDRIVE00000004";
    /** On the code's developer list (one of its two "super developers"). */
    private static final String DEVELOPER = "developer18@mail.example";

    @Rule
    public Hosts hosts = Hosts.seeded();
    private CamerasHost cameras;
    /**
     * Set by open(); every row helper reads it, so open must come first.
     */
    private IPCamSettingsActivity settings;

    @Before
    public void setUp() {
        cameras = CamerasHost.install(hosts.fixture);
        Cams.installDecoder();
    }

    @After
    public void tearDown() {
        Cams.stop();
    }

    /** The account's camera (of the seeded account, or of a camera-only developer account). */
    private CameraDevice add(boolean developer, String model) {
        CloudStandIn.Account account = hosts.fixture.cloud.accounts.get(Fixture.EMAIL);
        // A new camera-only account, registered with the fixture password's hash, owns the camera
        // instead of the seeded one.
        if (developer) {
            account = hosts.fixture.cloud.addAccount(DEVELOPER, "Developer", Fixture.hash(Fixture.PASSWORD));
            account.cameraOnly = true;
        }
        return cameras.addCamera(account, UID, "Drive", "secret1", model);
    }

    /** Logs in, watches the camera and opens its settings. */
    private CameraActivity open(boolean developer) throws Exception {
        // The login account must match add's developer flag, or the logged-in account would have
        // no camera to watch.
        Cams.login(developer ? DEVELOPER : Fixture.EMAIL);
        CameraActivity camera = Cams.watch(0).get();
        // openSettings returns only once the loading dialog is hidden, so the settings rows
        // already hold the camera's values.
        settings = Cams.openSettings(camera).get();
        return camera;
    }

    /** The row item with this title (for the screen's private settings). */
    private Setting setting(int title) {
        for (Observable item : ((SettingsAdapter) ((ListFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("SETTINGS_FRAGMENT")).getListView().getAdapter()).items) {
            // Matches on the title resource id and skips items that are not Settings; null when
            // none matches, which later calls would dereference.
            if (item instanceof Setting && ((Setting) item).title == title) return (Setting) item;
        }
        return null;
    }

    private View row(Observable setting) {
        ListView list = ((ListFragment) settings.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT")).getListView();
        SettingsAdapter adapter = (SettingsAdapter) list.getAdapter();
        // indexOf finds the row by identity or equals, and getView with a null convertView builds
        // a fresh row for it.
        return adapter.getView(adapter.items.indexOf(setting), null, list);
    }

    /** Picks an item of a spinner row, as the spinner reports a choice. */
    private void choose(SpinnerSetting setting, Object item) {
        Spinner spinner = Cams.find(row(setting), Spinner.class);
        int position = setting.items.indexOf(item);
        // Reports the choice straight to the listener, with the position also passed as the id and
        // a null view.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    private void toggle(SwitchSetting setting, boolean on) {
        // setChecked fires the switch's change listener only when the state actually changes.
        Cams.find(row(setting), CompoundButton.class).setChecked(on);
    }

    /** Presses a text row and enters the text in its dialog. */
    private void enter(Setting setting, String text) {
        row(setting).performClick();
        // Lets the row's dialog show, since type and press act on the latest dialog.
        Cams.idle();
        Cams.type(text);
        Cams.press(Cams.OK);
    }

    private String summary(Setting setting) {
        // The summary is computed from the setting's current value, with the activity as context.
        return setting.getSummary(settings);
    }

    /**
     * K11: the screen shows the camera's values; video, night vision, motion, notification,
     * recording, e-mail and FTP settings are changed and the camera keeps them.
     */
    @Test
    public void changedSettingsAreKeptByTheCamera() throws Exception {
        CameraDevice camera = add(true, "IPCAM-3000");
        open(true);
        // The night-vision values come last, asked for once the camera's model is known.
        Hosts.waitFor(settings.nightVisionModeSetting::isEnabled);

        // These are the camera's starting values, read before any change.
        assertEquals(VideoQuality.HIGH, settings.videoQualitySetting.getSelectedItem());
        assertEquals("IPCAM-3000", summary(settings.cameraModelSetting));
        assertEquals("1.1.0.3", summary(settings.firmwareSetting));
        assertEquals("7580 MB", summary(settings.sdCardTotalSpaceSetting));

        choose(settings.videoQualitySetting, VideoQuality.MEDIUM);
        choose(settings.videoFlipSetting, VideoFlip.FLIP_MIRROR);
        choose(settings.nightVisionModeSetting, NightVision.MANUAL);
        toggle(settings.nightVisionSetting, true);
        choose(settings.detectionSensitivitySetting, DetectionSensitivity.VERY_HIGH);
        toggle(settings.enableNotificationSetting, false);
        choose(settings.notificationIntervalSetting, NotificationInterval.ONCE_EVERY_10_MIN);
        choose(settings.recordingModeSetting, RecordMode.FULL_TIME);
        choose(settings.preRecordTimeSetting, MotionRecordTime.TWO_SEC);
        choose(settings.motionRecordTimeSetting, MotionRecordTime.FIFTEEN_SEC);
        choose(settings.continuousRecordTimeSetting, ContinuousRecordTime.FIFTEEN_MIN);
        toggle(settings.enableMailSetting, true);
        toggle(settings.ftpSetting, true);
        enter(settings.ftpServerSetting, "127.0.0.1");
        enter(settings.ftpPortSetting, "2121");
        enter(settings.ftpUserSetting, "camera");
        enter(settings.ftpFolderPathSetting, "/drive");
        // Done sends every changed value to the camera and then closes the screen.
        settings.findViewById(R.id.done_button).performClick();

        Hosts.waitFor(settings::isFinishing);
        assertEquals(VideoQuality.MEDIUM.ordinal(), camera.quality);
        assertEquals(VideoFlip.FLIP_MIRROR.ordinal(), camera.flip);
        // Choosing manual night vision and switching it on leaves the camera in the night-vision
        // environment, with irMode set to the manual ordinal.
        assertEquals(EnvironmentMode.NIGHT_VISION.value, camera.environment);
        assertEquals(NightVision.MANUAL.ordinal(), camera.irMode);
        assertEquals(DetectionSensitivity.VERY_HIGH.value, camera.motion[1]);
        assertEquals(1, camera.motion[2]);
        // Ten minutes are stored as 10 * 60 = 600.
        assertEquals(600, camera.interval);
        assertEquals(RecordMode.FULL_TIME.value, camera.recordMode);
        // The SD config is kept as raw bytes and parsed back to check the pre-record, alarm and
        // continuous record times.
        MessageTypes.SMsgAVIoctrlSetSDCFG sd = new MessageTypes.SMsgAVIoctrlSetSDCFG(camera.sdConfig);
        assertEquals(2, sd.prerec_time);
        assertEquals(15, sd.sdalarm_record_length);
        assertEquals(15, sd.sdnrec_time);
        MessageTypes.SMsgAVIoctrlFtpSettings ftp = new MessageTypes.SMsgAVIoctrlFtpSettings(camera.ftp);
        assertEquals(1, ftp.enable);
        assertEquals("127.0.0.1", Packet.getString(ftp.ftpserver));
        assertEquals(2121, ftp.ftpport);
        assertEquals("camera", Packet.getString(ftp.ftpusername));
        assertEquals("/drive", Packet.getString(ftp.ftpUploadDir));
        // The notification switch reaches the cloud asynchronously as deliver_notifications false
        // on the developer's camera record.
        Hosts.waitFor(() -> !hosts.fixture.cloud.accounts.get(DEVELOPER).cameras.get(UID).get("deliver_notifications").getAsBoolean());
    }

    /** K12: a newer firmware the cloud offers is found, downloaded by the camera and installed up to its restart. */
    @Test
    public void aNewerFirmwareIsInstalledUpToTheRestart() throws Exception {
        cameras.setFirmware("IPCAM-2000", "1.1.0.4");
        CameraDevice camera = add(false, "IPCAM-2000");
        open(false);
        // The current session id is remembered so that reconnection can be recognised later.
        int session = Account.getCurrentCamera().m_SID;

        // The info summary passes through update available, downloading and updating, checked in
        // that order.
        Hosts.waitFor(() -> "Update available".equals(summary(settings.firmwareInfoSetting)));
        row(settings.updateFirmwareSetting).performClick();

        Hosts.waitFor(() -> "Downloading update".equals(summary(settings.firmwareInfoSetting)));
        Hosts.waitFor(() -> "Updating camera".equals(summary(settings.firmwareInfoSetting)));
        // One byte per field: 0x01010004 packs 1.1.0.4.
        Hosts.waitFor(() -> camera.firmware == 0x01010004);
        Hosts.waitFor(() -> Cams.dialogShows("Camera update completed restarting"));
        assertEquals("Up to date", summary(settings.firmwareInfoSetting));
        assertEquals(1, camera.reboots);
        reconnected(session);
    }

    /** A camera whose firmware is newer in a later field than the one offered (1.1.1.0, offered 1.1.0.10) is up to date. */
    @Test
    public void anOlderFirmwareWithALongerFieldIsNotOffered() throws Exception {
        cameras.setFirmware("IPCAM-2000", "1.1.0.10");
        add(false, "IPCAM-2000").firmware = 0x01010100;
        open(false);
        assertEquals("1.1.1.0", summary(settings.firmwareSetting));

        Hosts.waitFor(() -> "You have the latest version".equals(summary(settings.firmwareInfoSetting)));
    }

    /** K13: detection areas drawn over the camera's picture are sent to the camera and kept by the settings. */
    @Test
    public void drawnDetectionAreasAreStored() throws Exception {
        CameraDevice camera = add(false, "IPCAM-3000");
        open(false);
        // The grid row is enabled only once the camera's motion data has arrived.
        Hosts.waitFor(() -> settings.detectionGridSetting.isEnabled());

        row(settings.detectionGridSetting).performClick();
        // The request is kept so the grid's result can be handed back to the settings later.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        DetectionGridSettingsActivity grid = Robolectric.buildActivity(DetectionGridSettingsActivity.class, request.intent).setup().get();
        Cams.idle();
        SurfaceView surface = grid.findViewById(R.id.surfaceView);
        // The fake surface holder calls no callbacks by itself, so surfaceCreated is invoked by
        // hand before drawing.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        float width = grid.getResources().getDisplayMetrics().widthPixels;
        // y uses 0.5625, the 9:16 ratio, so the drag spans from one tenth to one half of the
        // picture on both axes.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width / 10, width * 0.5625f / 10, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, width / 2, width * 0.5625f / 2, 0));
        grid.findViewById(R.id.done_button).performClick();

        // Each coordinate takes three slots, one per area; the drawn area's 32, 24, 160, 120 are
        // one tenth and one half of 320 and 240.
        assertArrayEquals(new int[]{32, 0, 0, 24, 0, 0, 160, 0, 0, 120, 0, 0}, Arrays.copyOfRange(camera.motion, 9, 21));
        // The grid's result is delivered to the settings screen by hand.
        shadowOf(settings).receiveResult(request.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertArrayEquals(new int[]{32, 0, 0}, settings.grid_startX);
        assertArrayEquals(new int[]{120, 0, 0}, settings.grid_endY);
    }

    /** K14: formatting the SD card empties it, and the settings show the space freed. */
    @Test
    public void formattingTheCardEmptiesIt() throws Exception {
        CameraDevice camera = add(false, "IPCAM-2000");
        camera.addRecording(System.currentTimeMillis() - 60000, 2);
        open(false);
        // One recording leaves 7579 of the card's 7580 MB free.
        assertEquals("7579 MB", summary(settings.sdCardFreeSpaceSetting));

        row(settings.formatSdCardSetting).performClick();
        Cams.press(Cams.OK);

        // After formatting, free space returns to the full card size.
        Hosts.waitFor(() -> "7580 MB".equals(summary(settings.sdCardFreeSpaceSetting)));
        assertTrue(camera.recordings().isEmpty());
    }

    /** K15: the reboot button restarts the camera and waits for it to come up. */
    @Test
    public void theCameraReboots() throws Exception {
        CameraDevice camera = add(false, "IRUS");
        open(false);
        int session = Account.getCurrentCamera().m_SID;

        // The reboot row is private to the screen, so it is found by its title.
        row(setting(R.string.reboot)).performClick();

        // The camera counts the reboot before the click returns.
        assertEquals(1, camera.reboots);
        assertTrue(Cams.dialogShows("Waiting for camera to boot up"));
        reconnected(session);
    }

    /** Waits until the camera screen has reconnected to the restarted camera, so no restart outlives the test. */
    private static void reconnected(int session) throws Exception {
        IOTC_Client client = Account.getCurrentCamera();
        // A reconnect means a valid session id different from the old one, with video running
        // again.
        Hosts.waitFor(() -> client.m_SID >= 0 && client.m_SID != session && client.isVideoRunning());
    }

    /** K16: the camera's Wi-Fi network is changed from the settings; a missing password is refused first. */
    @Test
    public void theCamerasWifiNetworkIsChanged() throws Exception {
        CameraDevice camera = add(false, "IPCAM-2000");
        camera.addNetwork("Home", 4, 90);
        camera.addNetwork("Upstairs", 4, 60);
        open(false);

        row(setting(R.string.manage_wifi_networks)).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        CameraWifiActivity wifi = Robolectric.buildActivity(CameraWifiActivity.class, request.intent).setup().get();
        // The adapter is set only once the camera's network list arrives.
        Hosts.waitFor(() -> wifi.spinWiFiSSID.getAdapter() != null);
        assertArrayEquals(new String[]{"Home", "Upstairs"}, wifi.arySSID);
        wifi.spinWiFiSSID.setSelection(1);
        wifi.findViewById(R.id.done_button).performClick();
        // Upstairs is chosen with an empty password, so Done is refused with a toast before
        // anything is sent.
        assertEquals("Missing password", ShadowToast.getTextOfLatestToast());

        wifi.edtWiFiPassword.setText("upstairs-secret");
        wifi.findViewById(R.id.done_button).performClick();
        Hosts.waitFor(wifi::isFinishing);
        assertEquals("Upstairs", camera.wifiSsid);
        assertEquals("upstairs-secret", camera.wifiPassword);
        // The Wi-Fi screen returns RESULT_OK to the settings once the camera holds the new
        // network.
        assertEquals(Activity.RESULT_OK, shadowOf(wifi).getResultCode());
    }
}
