package com.veltanix.smarthome.cameras.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.cameras.CameraActivity;
import com.veltanix.smarthome.cameras.Cams;
import com.veltanix.smarthome.cameras.ShadowRgb565Bitmap;
import com.veltanix.smarthome.commons.adapters.SettingsAdapter;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.settings.Setting;
import com.veltanix.smarthome.commons.models.settings.SpinnerSetting;
import com.veltanix.smarthome.commons.models.settings.SwitchSetting;
import com.tutk.IOTC.CameraDevice;
import com.tutk.IOTC.Cameras;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
    private IPCamSettingsActivity settings;

    @Before
    public void setUp() {
        cameras = CamerasHost.install(hosts.fixture);
        Cams.installDecoder();
    }

    @After
    public void tearDown() {
        Cameras.reset();
    }

    /** Logs in (the seeded account, or a camera-only developer account) and opens the first camera's settings. */
    private CameraActivity open(boolean developer, String model) throws Exception {
        CloudStandIn.Account account = hosts.fixture.cloud.accounts.get(Fixture.EMAIL);
        if (developer) {
            account = hosts.fixture.cloud.addAccount(DEVELOPER, "Developer", Fixture.hash(Fixture.PASSWORD));
            account.cameraOnly = true;
        }
        cameras.addCamera(account, UID, "Drive", "secret1", model);
        Cams.login(developer ? DEVELOPER : Fixture.EMAIL);
        CameraActivity camera = Cams.watch(0).get();
        settings = Cams.openSettings(camera).get();
        return camera;
    }

    private View row(Observable setting) {
        ListView list = ((ListFragment) settings.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT")).getListView();
        SettingsAdapter adapter = (SettingsAdapter) list.getAdapter();
        return adapter.getView(adapter.items.indexOf(setting), null, list);
    }

    /** Picks an item of a spinner row, as the spinner reports a choice. */
    private void choose(SpinnerSetting setting, Object item) {
        Spinner spinner = Cams.find(row(setting), Spinner.class);
        int position = setting.items.indexOf(item);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    private void toggle(SwitchSetting setting, boolean on) {
        Cams.find(row(setting), CompoundButton.class).setChecked(on);
    }

    /** Presses a text row and enters the text in its dialog. */
    private void enter(Setting setting, String text) {
        row(setting).performClick();
        Cams.idle();
        Cams.type(text);
        Cams.press(Cams.OK);
    }

    private String summary(Setting setting) {
        return setting.getSummary(settings);
    }

    /**
     * K11: the screen shows the camera's values; video, night vision, motion, notification,
     * recording, e-mail and FTP settings are changed and the camera keeps them.
     */
    @Test
    public void changedSettingsAreKeptByTheCamera() throws Exception {
        open(true, "IPCAM-3000");
        CameraDevice camera = Cameras.get(UID);

        assertEquals(VideoQuality.HIGH, settings.videoQualitySetting.getSelectedItem());
        assertEquals("IPCAM-3000", summary(settings.cameraModelSetting));
        assertEquals("1.1.0.3", summary(settings.firmwareSetting));
        assertEquals("7580 MB", summary(settings.sdCardTotalSpaceSetting));

        choose(settings.videoQualitySetting, VideoQuality.MEDIUM);
        choose(settings.videoFlipSetting, VideoFlip.FLIP_MIRROR);
        choose(settings.nightVisionSetting2, NightVision.MANUAL);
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
        settings.findViewById(R.id.done_button).performClick();

        Hosts.waitFor(settings::isFinishing);
        assertEquals(VideoQuality.MEDIUM.ordinal(), camera.quality);
        assertEquals(VideoFlip.FLIP_MIRROR.ordinal(), camera.flip);
        assertEquals(EnvironmentMode.NIGHT_VISION.value, camera.environment);
        assertEquals(NightVision.MANUAL.ordinal(), camera.irMode);
        assertEquals(DetectionSensitivity.VERY_HIGH.value, camera.motion[1]);
        assertEquals(1, camera.motion[2]);
        assertEquals(600, camera.interval);
        assertEquals(RecordMode.FULL_TIME.value, camera.recordMode);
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
        Hosts.waitFor(() -> !hosts.fixture.cloud.accounts.get(DEVELOPER).cameras.get(UID).get("deliver_notifications").getAsBoolean());
    }
}
