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
import com.veltanix.smarthome.Start;
import com.veltanix.smarthome.commons.business.ConnectDevice;
import com.veltanix.smarthome.commons.business.CreateDevice;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.SecuritySystem;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.security.ContactSensor;
import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.commons.utils.Extras;

import hosts.Fixture;
import hosts.SecurityHost;

import org.robolectric.shadows.ShadowDialog;

/** The security screens as a user reaches them, and a system installed through the app's own tasks. */
public final class SecurityScreens {

    public static final String DEVELOPER = "developer01@mail.example";

    /** Gives the gateway its alarm module and logs in (as the seeded user, or as a developer on the same gateway). */
    public static SecurityHost login(Hosts hosts, boolean developer) throws Exception {
        SecurityHost host = SecurityHost.install(hosts.fixture);
        if (developer) {
            hosts.fixture.cloud.addAccount(DEVELOPER, "Developer", Fixture.hash(Fixture.PASSWORD), hosts.fixture.gateway);
            assertEquals(200, Hosts.runLogin(DEVELOPER, Account.hash(Fixture.PASSWORD)));
        } else {
            hosts.login();
        }
        return host;
    }

    /** As login, then a system of a siren and the devices installed. */
    public static SecurityHost installed(Hosts hosts, boolean developer, Device... devices) throws Exception {
        SecurityHost host = login(hosts, developer);
        installSystem(devices);
        return host;
    }

    public static ContactSensor contact(String name) {
        ContactSensor contact = new ContactSensor();
        contact.setName(name);
        return contact;
    }

    public static long home() {
        return ApplicationContext.getInstance().smarthome.home.id;
    }

    /**
     * Connects a siren and the given devices as the installation does (hidden, group 240) and
     * builds the system with the app's CreateSecuritySystemTask.
     */
    public static void installSystem(Device... devices) throws Exception {
        Siren siren = new Siren();
        siren.setName("Siren");
        connect(siren);
        for (Device device : devices) connect(device);
        CreateSecuritySystemTask.runnable(home(), new CreateSecuritySystemTask.Callback() {
            @Override
            public void onSecuritySystemCreated(SecuritySystem system) {
            }

            @Override
            public void onSecuritySystemCreatedFailed(int err, SecuritySystem system) {
                throw new AssertionError("security system not created: " + err);
            }
        }).run();
    }

    private static void connect(Device device) throws Exception {
        device.groupId = 240;
        device.hidden = true;
        new CreateDevice(device).execute();
        new ConnectDevice(device, device.getConnectOptions().get(0)).execute();
    }

    /** The security tab of the home, once it shows the system (or the showcase). */
    public static SecurityActivity open(String fragmentTag) throws Exception {
        SecurityActivity activity = (SecurityActivity) Start.launch(new Intent(ApplicationContext.getInstance(), SecurityActivity.class)
                .putExtra(Extras.EXTRA_HOME_ID, home()));
        Hosts.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(fragmentTag) != null);
        return activity;
    }

    /** The screen the app starts next from the given one. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        return type.cast(Start.next(from));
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
        shadowOf(list).populateItems();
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
        return new HomeDataController(ApplicationContext.getInstance().database, home()).getEntity(id).smdVersion;
    }

    public static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * From the instruction dialog of a device through its connect and name screens (keeping the
     * offered name); the name screen's result goes back to the instruction screen, which then
     * finishes with it.
     */
    public static void connectThroughScreens(InstructionActivity instruction) throws Exception {
        press(DialogInterface.BUTTON_POSITIVE);
        ConnectActivity connect = next(instruction, ConnectActivity.class);
        NameDeviceActivity naming = next(connect, NameDeviceActivity.class);
        press(DialogInterface.BUTTON_POSITIVE);
        Hosts.waitFor(naming::isFinishing);
        Start.back(naming);
    }
}
