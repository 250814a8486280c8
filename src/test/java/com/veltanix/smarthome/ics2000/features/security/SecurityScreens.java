package com.veltanix.smarthome.ics2000.features.security;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.business.ConnectDevice;
import com.veltanix.smarthome.commons.business.CreateDevice;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.SecuritySystem;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.commons.utils.Extras;

import hosts.Fixture;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The security screens as a user reaches them, and a system installed through the app's own tasks. */
public final class SecurityScreens {

    public static final String DEVELOPER = "developer01@mail.example";

    /** Every screen built here, closed after each test so none keeps the app's message service. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    public static void closeAll() {
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).close();
        screens.clear();
    }

    public static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        screens.add(controller);
        return controller.setup();
    }

    /** Logs in (as the seeded user, or as a developer on the same gateway) and gives the home's context. */
    public static SmartHomeContext login(Hosts hosts, boolean developer) throws Exception {
        if (!developer) return hosts.login();
        hosts.fixture.cloud.addAccount(DEVELOPER, "Developer", Fixture.hash(Fixture.PASSWORD), hosts.fixture.gateway);
        assertEquals(200, Hosts.runLogin(DEVELOPER, Account.hash(Fixture.PASSWORD)));
        return ApplicationContext.getInstance().smarthome;
    }

    /**
     * Connects a siren and the given devices as the installation does (hidden, group 240) and
     * builds the system with the app's CreateSecuritySystemTask.
     */
    public static void installSystem(long homeId, Device... devices) throws Exception {
        Siren siren = new Siren();
        siren.setName("Siren");
        connect(siren);
        for (Device device : devices) connect(device);
        SecuritySystem[] created = {null};
        CreateSecuritySystemTask.runnable(homeId, new CreateSecuritySystemTask.Callback() {
            @Override
            public void onSecuritySystemCreated(SecuritySystem system) {
                created[0] = system;
            }

            @Override
            public void onSecuritySystemCreatedFailed(int err, SecuritySystem system) {
                throw new AssertionError("security system not created: " + err);
            }
        }).run();
    }

    public static void connect(Device device) throws Exception {
        device.groupId = 240;
        device.hidden = true;
        new CreateDevice(device).execute();
        new ConnectDevice(device, device.getConnectOptions().get(0)).execute();
    }

    /** The security tab of the home, once it shows the system (or the showcase). */
    public static ActivityController<SecurityActivity> open(long homeId, String fragmentTag) throws Exception {
        Intent intent = new Intent().putExtra(Extras.EXTRA_HOME_ID, homeId);
        ActivityController<SecurityActivity> controller = build(SecurityActivity.class, intent);
        SecurityActivity activity = controller.get();
        Hosts.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(fragmentTag) != null);
        return controller;
    }

    /** The system the security tab shows (the one the app keeps up to date). */
    public static SecuritySystem system(SecurityActivity activity) {
        return activity.securitySystem;
    }

    public static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.status)).getText().toString();
    }

    /** The rows of the security list: the control, the "Devices" header, the devices. */
    public static ListView list(SecurityActivity activity) {
        ListView list = activity.securityFragment.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String message(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The version of the hidden rule or scene as the app stored it. */
    public static int storedVersion(long id) {
        return new HomeDataController(ApplicationContext.getInstance().database, ApplicationContext.getInstance().smarthome.home.id).getEntity(id).smdVersion;
    }

    public static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the activity the given one started last (for a result or not). */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
        if (forResult != null && forResult.intent.filterEquals(intent)) shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return build(type, intent);
    }

    /**
     * From the instruction dialog of a device through its connect and name screens (keeping the
     * offered name) back to the instruction screen, which then finishes with the name screen's
     * result.
     */
    public static void connectThroughScreens(InstructionActivity instruction) throws Exception {
        press(DialogInterface.BUTTON_POSITIVE);
        Intent toConnect = shadowOf(instruction).peekNextStartedActivityForResult().intent;
        ConnectActivity connect = next(instruction, ConnectActivity.class).get();
        waitRunning(() -> shadowOf(connect).peekNextStartedActivity() != null);
        NameDeviceActivity naming = next(connect, NameDeviceActivity.class).get();
        press(DialogInterface.BUTTON_POSITIVE);
        Hosts.waitFor(naming::isFinishing);
        shadowOf(instruction).receiveResult(toConnect, shadowOf(naming).getResultCode(), shadowOf(naming).getResultIntent());
    }

    /** As Hosts.waitFor, letting the main looper's clock run (delayed posts, count-downs). */
    public static void waitRunning(Callable<Boolean> condition) throws Exception {
        Hosts.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }
}
