package com.veltanix.smarthome.cameras;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calex.smarthome.R;

import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.cameras.settings.IPCamSettingsActivity;
import com.veltanix.smarthome.commons.models.Account;
import com.tutk.IOTC.Cameras;

import hosts.CloudStandIn;
import hosts.Fixture;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/** Shared steps of the camera tests: a camera-only account, its login, an H.264 decoder, dialogs. */
public final class Cams {

    public static final String VIEWER = "viewer@example.com";

    private Cams() {
    }

    /** A camera-only account (VIEWER, the fixture's password), as account.php "add" makes it. */
    public static CloudStandIn.Account viewer(Hosts hosts) {
        CloudStandIn.Account account = hosts.fixture.cloud.addAccount(VIEWER, "Viewer", Fixture.hash(Fixture.PASSWORD));
        account.cameraOnly = true;
        return account;
    }

    public static void login(String email) throws Exception {
        assertEquals(200, Hosts.runLogin(email, Account.hash(Fixture.PASSWORD)));
    }

    /**
     * Robolectric has no H.264 codec: this one takes every access unit VideoDecoder queues and
     * counts it. Returns the count.
     */
    public static AtomicInteger installDecoder() {
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        avc.setInteger(MediaFormat.KEY_WIDTH, 1920);
        avc.setInteger(MediaFormat.KEY_HEIGHT, 1080);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel4;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(avc)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        AtomicInteger frames = new AtomicInteger();
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(1 << 16, 64, (in, out) -> {
            frames.incrementAndGet();
            in.position(in.limit());
        }));
        return frames;
    }

    /** Presses a button of the dialog shown last. */
    public static void press(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        }
        idle();
    }

    public static final int OK = DialogInterface.BUTTON_POSITIVE;

    /** Types into the text field of the dialog shown last. */
    public static void type(String text) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(text);
    }

    /** True when the dialog shown last (title, message or a button) shows the text. */
    public static boolean dialogShows(String text) {
        return shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Adds a camera by name on the camera list; gives the intent of the installation screen it opens. */
    public static Intent add(String name) throws Exception {
        CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class).setup().get();
        list.findViewById(R.id.action_button).performClick();
        idle();
        type(name);
        press(OK);
        Hosts.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        return shadowOf(list).getNextStartedActivity();
    }

    /** Taps the camera in the list (first by name) and opens the screen the tap starts. */
    public static ActivityController<CameraActivity> open(int row) {
        CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class).setup().get();
        idle();
        ListView rows = ((ListFragment) list.getSupportFragmentManager().findFragmentById(R.id.content)).getListView();
        rows.getAdapter().getView(row, null, rows).performClick();
        return Robolectric.buildActivity(CameraActivity.class, shadowOf(list).getNextStartedActivity()).setup();
    }

    /** Opens the camera like open(row) and returns once its video runs and its first picture is decoded. */
    public static ActivityController<CameraActivity> watch(int row) throws Exception {
        ActivityController<CameraActivity> controller = open(row);
        CameraActivity activity = controller.get();
        Hosts.waitFor(() -> activity.client.isVideoRunning() && activity.gridImage != null);
        return controller;
    }

    /** Presses the camera screen's settings button and opens the settings once they are loaded. */
    public static ActivityController<IPCamSettingsActivity> openSettings(CameraActivity camera) throws Exception {
        camera.findViewById(R.id.action_button).performClick();
        Hosts.waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);
        ActivityController<IPCamSettingsActivity> settings = Robolectric.buildActivity(IPCamSettingsActivity.class,
                shadowOf(camera).getNextStartedActivity()).setup();
        Hosts.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return settings;
    }

    public static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.cameraTextView)).getText().toString();
    }

    /**
     * Closes the camera connection as the app does when its screen is left (the SDK stand-in's
     * reset alone would leave the app's threads reading from a closed SDK), then resets the stand-in.
     */
    public static void stop() {
        IOTC_Client client = Account.getCurrentCamera();
        if (client != null) client.stopCamera(false);
        Account.setCurrentCamera(null);
        Cameras.reset();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
