/*
 * Tests the recordings flow end to end under Robolectric. Each test adds the camera UID to the
 * seeded account with two recordings, one and two hours old, logs in, watches live video, opens
 * EventListActivity from the camera screen's recordings button, and waits until both events are
 * listed. Playback screens are built from the intent that a row's click starts, then handed a
 * 640x360 surface through surfaceCreated. The decoder counter from setUp lets a test compare
 * decoded access units before and after playback, and tearDown closes the camera connection.
 */
package com.veltanix.smarthome.cameras.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.cameras.CameraActivity;
import com.veltanix.smarthome.cameras.Cams;
import com.veltanix.smarthome.cameras.EventInfo;
import com.veltanix.smarthome.cameras.ShadowRgb565Bitmap;
import com.veltanix.smarthome.cameras.settings.MessageTypes;
import com.veltanix.smarthome.views.CameraEventView;
import com.tutk.IOTC.CameraDevice;

import hosts.CamerasHost;
import hosts.Fixture;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

/** The recordings list, playback and download against the camera SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRgb565Bitmap.class)
public class EventListActivityTest {

    private static final String UID = "CAMGARDEN0000001";

    @Rule
    public Hosts hosts = Hosts.seeded();
    private CamerasHost cameras;
    /**
     * Counts every access unit the test decoder takes, live video included, so tests read it only
     * as a difference.
     */
    private AtomicInteger decoded;
    private CameraDevice camera;
    /**
     * Names returned by addRecording, set in recordings(); the download test compares them with
     * the row names.
     */
    private String older, newer;

    @Before
    public void setUp() {
        cameras = CamerasHost.install(hosts.fixture);
        decoded = Cams.installDecoder();
    }

    @After
    public void tearDown() {
        Cams.stop();
    }

    /** Logs in, watches the camera (with two recordings) and opens its recordings list. */
    private EventListActivity recordings(String model) throws Exception {
        camera = cameras.addCamera(hosts.fixture.cloud.accounts.get(Fixture.EMAIL), UID, "Garden", "secret1", model);
        long now = System.currentTimeMillis();
        // The recordings start two hours and one hour before now, both with the same second
        // argument, 2.
        older = camera.addRecording(now - 2 * 3600000, 2);
        newer = camera.addRecording(now - 3600000, 2);
        hosts.login();
        // watch returns only once live video runs and a first picture is decoded, so the
        // recordings button acts on a connected camera.
        CameraActivity activity = Cams.watch(0).get();
        activity.findViewById(R.id.recordings_button).performClick();
        EventListActivity list = Robolectric.buildActivity(EventListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Events reach the adapter asynchronously, so reading eventList before both arrive would
        // see a partial list.
        Hosts.waitFor(() -> list.eventAdapter.getCount() == 2);
        return list;
    }

    private static CameraEventView row(EventListActivity list, int position) {
        ListView rows = list.findViewById(R.id.event_list);
        // A null convertView makes the adapter build a fresh row for the item now at that
        // position.
        return (CameraEventView) rows.getAdapter().getView(position, null, rows);
    }

    /** Starts the playback the tapped row opens, handing it a surface as the system does. */
    private static PlaybackActivity play(EventListActivity list, int position) {
        row(list, position).performClick();
        // getNextStartedActivity consumes the intent, so each tap must be followed by exactly one
        // such read.
        return play(shadowOf(list).getNextStartedActivity());
    }

    private static PlaybackActivity play(Intent intent) {
        PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
        // The fake holder's frame is 640 by 360, so the playback screen gets a surface of known
        // size.
        playback.surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, 640, 360);
            }
        });
        return playback;
    }

    /** K17: the recordings list shows the camera's events newest first. */
    @Test
    public void theRecordingsAreListedNewestFirst() throws Exception {
        EventListActivity list = recordings("IPCAM-2000");

        EventInfo first = list.eventList.get(0), second = list.eventList.get(1);
        assertTrue(first.EventTime.getDate().after(second.EventTime.getDate()));
        assertEquals(first.EventTime.getLocalTime(), row(list, 0).timeText.getText().toString());
        assertEquals(second.EventTime.getLocalTime(), row(list, 1).timeText.getText().toString());
    }

    /** K18: a tapped recording plays back on its own channel until its end. */
    @Test
    public void aRecordingPlaysToItsEnd() throws Exception {
        EventListActivity list = recordings("IPCAM-2000");
        // Taken after live watching, so only frames decoded during playback count in the
        // difference below.
        int before = decoded.get();

        PlaybackActivity playback = play(list, 0);

        Hosts.waitFor(() -> "Stream is running".equals(Cams.status(playback)));
        Hosts.waitFor(() -> "End of recording".equals(Cams.status(playback)));
        // At least 2 * 15 - 1 = 29 access units must be decoded during the playback.
        assertTrue(decoded.get() - before >= 2 * 15 - 1);
    }

    /** A recording the camera no longer has is refused, and the screen says so. */
    @Test
    public void aRecordingTheCameraDoesNotHaveFailsToOpen() throws Exception {
        EventListActivity list = recordings("IPCAM-2000");
        row(list, 0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Swaps the event time for one in 2001, long before either recording, so the camera has
        // nothing to play.
        intent.putExtra("event_time2", MessageTypes.STimeDay.parseContent(2001, 1, 1, 2, 12, 0));

        PlaybackActivity playback = play(intent);

        Hosts.waitFor(() -> Cams.status(playback).equals("Failed to initialize -1"));
    }

    /**
     * K19: the camera's files are matched to its events by time; a recording is downloaded over
     * RDT to a file of its size, and live video comes back.
     */
    @Test
    public void aRecordingDownloadsToAFileOfItsSize() throws Exception {
        // Without this permission the download could not write to public external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EventListActivity list = recordings("IPCAM-3000");
        // For this model the rows carry the recording names, newest first.
        assertEquals(newer, row(list, 0).nameText.getText().toString());
        assertEquals(older, row(list, 1).nameText.getText().toString());
        PlaybackActivity playback = play(list, 0);
        Hosts.waitFor(() -> "Stream is running".equals(Cams.status(playback)));
        // The button layout holds the picture button pressed next.
        assertEquals(View.VISIBLE, playback.findViewById(R.id.cameraButtonLayout).getVisibility());

        playback.findViewById(R.id.picture_button).performClick();
        // Confirming the dialog that the picture button opens starts the download.
        Cams.press(Cams.OK);

        // The download is named after the newer recording, in the public Movies directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), newer);
        Hosts.waitFor(() -> file.length() > 0 && playback.downloadFinished);
        // The playback screen finishes on its own once the download is done.
        Hosts.waitFor(playback::isFinishing);
        // The written file must be exactly as long as the fileSize matched to the event.
        assertEquals(list.eventList.get(0).fileInfo.fileSize, file.length());
        assertTrue(camera.sessionCount() >= 1);
    }
}
