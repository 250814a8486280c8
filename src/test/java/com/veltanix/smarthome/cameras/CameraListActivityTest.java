package com.veltanix.smarthome.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.calex.smarthome.R;
import com.google.gson.JsonObject;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.controllers.AccountDataController;
import com.veltanix.smarthome.views.CameraEditView;
import com.veltanix.smarthome.views.CameraView;

import hosts.CamerasHost;
import hosts.CloudStandIn;
import hosts.Fixture;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The camera list (camera tab) against the cloud stand-in's camera.php. */
@RunWith(RobolectricTestRunner.class)
public class CameraListActivityTest {

    @Rule
    public Hosts hosts = Hosts.seeded();
    private CamerasHost cameras;
    private CloudStandIn.Account user;

    @Before
    public void setUp() {
        cameras = CamerasHost.install(hosts.fixture);
        user = hosts.fixture.cloud.accounts.get(Fixture.EMAIL);
    }

    @After
    public void tearDown() {
        Cams.stop();
    }

    private static ListView list(CameraListActivity activity) {
        Cams.idle();
        return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).getListView();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((CameraView) list.getAdapter().getView(i, null, list)).nameView.getText().toString());
        }
        return names;
    }

    /** The list of the seeded account, with its camera "Garden", in edit mode. */
    private CameraListActivity editing() throws Exception {
        cameras.addCamera(user, "CAMGARDEN0000001", "Garden", "secret1");
        hosts.login();
        CameraListActivity activity = Robolectric.buildActivity(CameraListActivity.class).setup().get();
        activity.findViewById(R.id.edit_button).performClick();
        return activity;
    }

    /** K1: the camera tab of a camera-only account lists its cameras by name. */
    @Test
    public void theCameraTabOfACameraOnlyAccountListsItsCamerasByName() throws Exception {
        CloudStandIn.Account viewer = Cams.viewer(hosts);
        cameras.addCamera(viewer, "CAMGARDEN0000001", "Garden", "secret1");
        cameras.addCamera(viewer, "CAMATTIC00000002", "attic", "secret2");
        Cams.login(Cams.VIEWER);

        // The camera tab's content (MainTabbedActivity hosts it with this plain intent).
        CameraListActivity activity = Robolectric.buildActivity(CameraListActivity.class).setup().get();
        assertEquals(List.of("attic", "Garden"), names(list(activity)));
    }

    /** K2: without cameras the list shows the product showcase, whose shop button opens the shop page. */
    @Test
    public void withoutCamerasTheShowcaseIsShown() throws Exception {
        Cams.viewer(hosts);
        Cams.login(Cams.VIEWER);

        CameraListActivity activity = Robolectric.buildActivity(CameraListActivity.class).setup().get();
        Cams.idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CameraShowcaseFragment);
        activity.findViewById(R.id.buy).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertTrue(shop.getDataString(), shop.getDataString().startsWith("http://127.0.0.1:18080/webshops/ipcam2000"));
    }

    /** K3: a camera is added by name, stored, and its installation starts. */
    @Test
    public void anAddedCameraIsStoredAndItsInstallationStarts() throws Exception {
        hosts.login();

        Intent install = Cams.add("Porch");

        assertEquals(CameraActivity.class.getName(), install.getComponent().getClassName());
        assertEquals("Porch", install.getStringExtra("camName"));
        assertTrue(install.getBooleanExtra("startup", false));
        List<Camera> stored = new AccountDataController().db.cameraDao.get(Fixture.EMAIL);
        assertEquals("Porch", stored.get(0).m_name);
        assertEquals("", stored.get(0).m_UID);
    }

    /** K4: names edited in edit mode reach the cloud and the local table when Done is pressed. */
    @Test
    public void renamedCamerasAreSavedInTheCloud() throws Exception {
        CameraListActivity activity = editing();
        ListView rows = list(activity);
        CameraEditView row = (CameraEditView) rows.getAdapter().getView(0, null, rows);
        ((EditText) row.findViewById(R.id.item_view)).setText("Front garden");
        activity.findViewById(R.id.done_button).performClick();

        Hosts.waitFor(() -> "Front garden".equals(name(user.cameras.get("CAMGARDEN0000001"))));
        Hosts.waitFor(() -> "Front garden".equals(new AccountDataController().db.cameraDao.get(Fixture.EMAIL).get(0).m_name));
        assertEquals(List.of("Front garden"), names(list(activity)));
    }

    /** K5: a camera deleted in edit mode leaves the cloud and the table; the showcase follows the last one. */
    @Test
    public void aDeletedCameraLeavesTheCloudAndTheList() throws Exception {
        CameraListActivity activity = editing();
        ListView rows = list(activity);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.delete_button).performClick();

        Hosts.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CameraShowcaseFragment);
        assertFalse(user.cameras.containsKey("CAMGARDEN0000001"));
        assertTrue(new AccountDataController().db.cameraDao.get(Fixture.EMAIL).isEmpty());
    }

    private static String name(JsonObject camera) {
        return camera == null ? null : camera.get("camera_name").getAsString();
    }

    /** A name that is empty or over 111 bytes (UTF-8) is refused with the code's message, and nothing is added. */
    @Test
    public void anEmptyOrOverlongNameIsRefused() throws Exception {
        hosts.login();
        CameraListActivity activity = Robolectric.buildActivity(CameraListActivity.class).setup().get();

        activity.onNameEntered("");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        activity.onNameEntered("é".repeat(56));
        assertEquals("Name too large", ShadowToast.getTextOfLatestToast());

        assertTrue(new AccountDataController().db.cameraDao.get(Fixture.EMAIL).isEmpty());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CameraShowcaseFragment);
    }
}
