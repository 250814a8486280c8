package com.veltanix.smarthome.ics2000.features.security;

import static com.veltanix.smarthome.ics2000.features.security.SecurityScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.google.gson.JsonParser;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.Start;
import com.veltanix.smarthome.commons.models.devices.security.ContactSensor;
import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.commons.utils.Extras;

import hosts.GatewayStandIn;
import hosts.SecurityHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The security tab's jobs, from its screen against the gateway and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SecurityActivityTest {

    /**
     * Values of the security module's state function 0 that the tests compare against; the screen
     * side is checked through status strings instead.
     */
    private static final long DISARMED = 1, WALKOUT = 3, ARMED = 4, ALARM_ACTIVATED = 6;

    /**
     * JUnit builds a new test instance for each test, so each test starts from what Hosts.seeded()
     * returns.
     */
    @Rule
    public Hosts hosts = Hosts.seeded();

    // The stand-in's entities are read under its lock, so a message it is applying is seen whole or not at all.
    private GatewayStandIn.Entity entity(String kind, String name) {
        synchronized (hosts.fixture.gateway) {
            for (GatewayStandIn.Entity entity : hosts.fixture.gateway.entities.values()) {
                // Kind is tested first, so only entities of the asked kind need a name in their
                // data; the name matches by substring and the first hit in the map's iteration
                // order is returned, so a query must be specific enough to hit one entity.
                if (entity.kind.equals(kind) && entity.data.get("name").getAsString().contains(name)) return entity;
            }
            // Null when no entity of that kind carries the name.
            return null;
        }
    }

    private long count(String kind) {
        synchronized (hosts.fixture.gateway) {
            return hosts.fixture.gateway.entities.values().stream().filter(e -> e.kind.equals(kind)).count();
        }
    }

    private long state(GatewayStandIn.Entity entity, int function) {
        synchronized (hosts.fixture.gateway) {
            // Looks the entity up again by id instead of reading the passed object, so whatever
            // the map holds now is read; function indexes the states list.
            return hosts.fixture.gateway.entities.get(entity.id).states.get(function);
        }
    }

    private GatewayStandIn.Entity module() {
        // SecurityHost.MODULE is the id of the alarm module that login installs, and the tests
        // read its alarm state as function 0.
        return hosts.fixture.gateway.entities.get(SecurityHost.MODULE);
    }

    private static List<String> rows(SecurityActivity activity) {
        List<String> names = new ArrayList<>();
        // list() repopulates the shadow list on each call, so every pass reads freshly bound rows.
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            TextView name = list(activity).getChildAt(i).findViewById(R.id.name);
            // Rows without a name view, the control and the header, are skipped; with a siren and
            // Front door installed the result is [Siren, Front door].
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    private static boolean shows(SecurityActivity activity, int status) {
        // Compares the visible status text with the resource string, so it stays false until the
        // screen has rendered that state; callers poll it.
        return status(activity).equals(activity.getString(status));
    }

    @Test
    public void withoutASystemTheShowcaseShowsAndWithOneItsStateAndDevices() throws Exception {
        // A plain user on a gateway that has the alarm module but no system yet, so the showcase
        // fragment is what opens.
        login(hosts, false);
        SecurityActivity showcase = open("SECURITY_SHOWCASE_FRAGMENT");
        showcase.findViewById(R.id.buy).performClick();
        Intent shop = shadowOf(showcase).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertTrue(shop.getDataString().startsWith(System.getProperty("smarthome.cloud")));
        ViewPager pager = showcase.findViewById(R.id.pager);
        // The pager creates its page views only once measured and laid out; without this
        // getChildAt(0) has nothing to click.
        pager.measure(0, 0);
        pager.layout(0, 0, 1080, 600);
        pager.getChildAt(0).performClick(); // the video
        assertTrue(shadowOf(showcase).getNextStartedActivity().getDataString().startsWith("https://www.youtube.com/watch?v="));
        pager.getChildAt(1).performClick(); // the first picture
        assertEquals(0, shadowOf(showcase).getNextStartedActivity().getIntExtra(Extras.EXTRA_INDEX, -1));

        // The system is installed after the showcase is up; the second open then loads the system
        // fragment from the new gateway state.
        installSystem(contact("Front door"));
        SecurityActivity activity = open("SECURITY_FRAGMENT");

        Hosts.waitFor(() -> shows(activity, R.string.disarmed));
        assertEquals(List.of("Siren", "Front door"), rows(activity));
    }

    @Test
    public void installingRunsThroughInstructionConnectAndNameAndShowsTheSystem() throws Exception {
        login(hosts, false);
        SecurityActivity activity = open("SECURITY_SHOWCASE_FRAGMENT");

        installSirenThroughScreens(activity);
        press(DialogInterface.BUTTON_NEUTRAL); // "No, I'm done"

        // Polls until the installation has written its scenarios, 21 in total, so the checks below
        // run on a finished install.
        Hosts.waitFor(() -> count("scenario") == 21);
        GatewayStandIn.Entity siren = entity("module", activity.getString(R.string.siren));
        assertNotEquals(0, siren.data.getAsJsonArray("info").get(3).getAsInt()); // the address it learned
        // The new siren must be listed among the modules of the hidden security room.
        assertTrue(entity("room", "[security,android] Room").data.getAsJsonArray("modules").toString().contains(String.valueOf(siren.id)));
        assertEquals(1, count("scene"));
        Hosts.waitFor(() -> state(module(), 0) == DISARMED && shows(activity, R.string.disarmed));
        assertEquals(List.of(activity.getString(R.string.siren)), rows(activity));
    }

    /** Showcase "+" → instruction → connect → name → back to the security tab. */
    private static void installSirenThroughScreens(SecurityActivity activity) throws Exception {
        activity.findViewById(R.id.action_button).performClick();
        InstructionActivity instruction = next(activity, InstructionActivity.class);
        connectThroughScreens(instruction);
        // Going back lands on the security activity, which then asks whether to add another
        // device; callers answer or cancel that dialog.
        Start.back(instruction);
    }

    @Test
    public void anInstallationNeedsFewerThanSixteenRooms() throws Exception {
        // Adds fourteen rooms, Room 3 through Room 16, at the gateway before login so the app
        // loads them; the "+" must then refuse with a dialog.
        for (int room = 3; room <= 16; room++) {
            hosts.fixture.gateway.create("room", JsonParser.parseString("{\"name\":\"Room " + room + "\"}").getAsJsonObject());
        }
        login(hosts, false);
        SecurityActivity activity = open("SECURITY_SHOWCASE_FRAGMENT");

        activity.findViewById(R.id.action_button).performClick();

        assertEquals(activity.getString(R.string.security_remove_room_before_installation_android), message(dialog()));
        // No activity was started, so the installation flow never began.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSensorAddedFromTheDevicesHeaderJoinsTheSystemAndItsRules() throws Exception {
        installed(hosts, false);
        SecurityActivity activity = open("SECURITY_FRAGMENT");
        Hosts.waitFor(() -> shows(activity, R.string.disarmed));

        // Row 0 is the control, row 1 the header that opens the device options.
        list(activity).getChildAt(1).performClick(); // the "Devices" header
        DeviceOptionActivity options = next(activity, DeviceOptionActivity.class);
        // Position 1 is the second option, the contact sensor, whose offered name is checked
        // below.
        dialog().getListView().performItemClick(null, 1, 1); // remote, contact, motion
        InstructionActivity instruction = next(options, InstructionActivity.class);
        connectThroughScreens(instruction);
        Start.back(instruction);
        Start.back(options);

        String name = activity.getString(R.string.contact_sensor_door_window);
        Hosts.waitFor(() -> rows(activity).contains(name));
        long contact = entity("module", name).id;
        // Waits for Rule 13 to become active, then checks that the new sensor's id appears in its
        // "if" condition.
        Hosts.waitFor(() -> entity("scenario", "Rule 13").data.get("active").getAsBoolean());
        assertTrue(entity("scenario", "Rule 13").data.get("if").toString().contains(String.valueOf(contact)));
        Hosts.waitFor(() -> entity("room", "[security,android] Room").data.getAsJsonArray("modules").toString().contains(String.valueOf(contact)));
    }

    @Test
    public void theScreensThatAddASensorKeepTheirDeviceWhenRotated() throws Exception {
        installed(hosts, false);
        SecurityActivity activity = open("SECURITY_FRAGMENT");
        Hosts.waitFor(() -> shows(activity, R.string.disarmed));

        list(activity).getChildAt(1).performClick(); // the "Devices" header
        // Start.rotate recreates the screen; the recreated options screen must not finish and must
        // still lead on to the instruction screen.
        DeviceOptionActivity options = Start.rotate(next(activity, DeviceOptionActivity.class));
        assertFalse(options.isFinishing());
        dialog().getListView().performItemClick(null, 1, 1); // remote, contact, motion
        InstructionActivity instruction = Start.rotate(next(options, InstructionActivity.class));
        connectThroughScreens(instruction);
        Start.back(instruction);
        Start.back(options);

        String name = activity.getString(R.string.contact_sensor_door_window);
        Hosts.waitFor(() -> rows(activity).contains(name));
    }

    @Test
    public void aSensorIsDeletedOnlyWhileDisarmed() throws Exception {
        installed(hosts, false, contact("Front door"));
        SecurityActivity activity = open("SECURITY_FRAGMENT");
        Hosts.waitFor(() -> shows(activity, R.string.disarmed));
        long contact = entity("module", "Front door").id;

        // Arms first, so the long click below hits a system in walkout and deletion must be
        // refused.
        activity.findViewById(R.id.arm_disarm_switch).performClick();
        Hosts.waitFor(() -> shows(activity, R.string.checking_sensors));
        // Row 3 is Front door: control, Devices header, Siren, then Front door.
        list(activity).getChildAt(3).performLongClick();
        assertEquals(activity.getString(R.string.security_disarm_before_deleting_device), message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);

        // The second click disarms, and the same long click now offers deletion.
        activity.findViewById(R.id.arm_disarm_switch).performClick();
        Hosts.waitFor(() -> shows(activity, R.string.disarmed));
        list(activity).getChildAt(3).performLongClick();
        press(DialogInterface.BUTTON_POSITIVE); // "Delete"

        // Deletion has to undo everything installation did: the entity, its row, Rule 13's
        // activation and the room membership.
        Hosts.waitFor(() -> !hosts.fixture.gateway.entities.containsKey(contact));
        Hosts.waitFor(() -> rows(activity).equals(List.of("Siren")));
        Hosts.waitFor(() -> !entity("scenario", "Rule 13").data.get("active").getAsBoolean()
                && !entity("room", "[security,android] Room").data.getAsJsonArray("modules").toString().contains(String.valueOf(contact)));
    }

    @Test
    public void armDisarmPanicAndCalmChangeTheStatesAtTheGatewayAndOnTheScreen() throws Exception {
        // The host is kept so that the test can advance its walkout timer.
        SecurityHost host = installed(hosts, true);
        SecurityActivity activity = open("SECURITY_FRAGMENT");
        Hosts.waitFor(() -> shows(activity, R.string.disarmed));
        GatewayStandIn.Entity siren = entity("module", "Siren"), walkout = entity("scene", "Walkout Time");

        activity.findViewById(R.id.arm_disarm_switch).performClick();
        Hosts.waitFor(() -> state(module(), 0) == WALKOUT && shows(activity, R.string.checking_sensors));
        // Starting the walkout already sets the siren's function 0 to its arm value.
        assertEquals(Siren.VALUE_ARM.longValue(), state(siren, 0));
        assertEquals(1, state(walkout, 0)); // playing
        // Advances the host's timer without real waiting; the module then moves from walkout to
        // armed and the walkout scene stops.
        host.elapse(); // the 85 s walkout
        assertEquals(ARMED, state(module(), 0));
        assertEquals(2, state(walkout, 0)); // stopped

        activity.findViewById(R.id.arm_disarm_switch).performClick();
        Hosts.waitFor(() -> state(module(), 0) == DISARMED && shows(activity, R.string.disarmed));
        assertEquals(Siren.VALUE_DISARM.longValue(), state(siren, 0));

        // Panic and calm act only on the siren's function 1; the module's alarm state must stay
        // disarmed throughout.
        activity.findViewById(R.id.panic_button).performClick();
        Hosts.waitFor(() -> state(siren, 1) == Siren.VALUE_PANIC);
        activity.findViewById(R.id.calm_button).performClick();
        Hosts.waitFor(() -> state(siren, 1) == 0);
        assertEquals(DISARMED, state(module(), 0));
        assertTrue(shows(activity, R.string.disarmed));
    }

    @Test
    public void aPullFetchesTheStatesTheAppMissedAndAsksLowBatterySensorsFirst() throws Exception {
        installed(hosts, false, contact("Front door"));
        SecurityActivity activity = open("SECURITY_FRAGMENT");
        Hosts.waitFor(() -> shows(activity, R.string.disarmed));
        GatewayStandIn.Entity contact = entity("module", "Front door");
        // setStates reports the change to the app, unlike the direct list writes below, so the app
        // can see low battery before the pull.
        hosts.fixture.gateway.setStates(contact.id, List.of(39L, 23L, 0L, 1L)); // battery low, told
        Hosts.waitFor(() -> activity.securitySystem.getDevice(ContactSensor.class).isBatteryLow());

        // Changes the app is not told of: the contact opens, the alarm goes off.
        contact.states.set(1, 22L);
        module().states.set(0, ALARM_ACTIVATED);
        // Records the contact's report count so the assertion below can prove that the refresh
        // asked the sensor for its state.
        int reports = contact.stateVersion;
        // The pull must bring back both missed changes: the alarm status on screen and the open
        // contact in the model.
        activity.onRefresh();

        Hosts.waitFor(() -> shows(activity, R.string.alarm_activated));
        assertTrue(activity.securitySystem.getDevice(ContactSensor.class).isOpen());
        assertTrue(contact.stateVersion > reports);
    }

    @Test
    public void afterLoadAnOutdatedSystemIsRepairedAndANewerOneAsksForAnAppUpdate() throws Exception {
        installed(hosts, false);
        GatewayStandIn.Entity rule12 = entity("scenario", "Rule 12"), rule13 = entity("scenario", "Rule 13");
        // Version 0 is below what this app writes, so opening the tab must offer an update.
        version(rule12, 0); // as an older app left it

        SecurityActivity activity = open("SECURITY_FRAGMENT");
        Hosts.waitFor(() -> dialog() != null && activity.getString(R.string.security_system_needs_update).equals(message(dialog())));
        press(DialogInterface.BUTTON_POSITIVE); // "Update"
        // Accepting the update rewrites Rule 12 at the gateway to version 1.
        Hosts.waitFor(() -> version(rule12) == 1);
        Hosts.waitFor(() -> shows(activity, R.string.disarmed));

        // Version 2 is above what this app writes, so the app must ask for its own update instead
        // of repairing.
        version(rule13, 2); // as a newer app left it
        SecurityActivity again = open("SECURITY_FRAGMENT");
        Hosts.waitFor(() -> again.getString(R.string.security_system_requires_app_update).equals(message(dialog())));
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the app's store listing, built from the package name.
        assertEquals("market://details?id=" + again.getPackageName(), shadowOf(again).getNextStartedActivity().getDataString());
    }

    /** Sets a hidden object's version at the gateway (as another app left it); the app reads it at its next login. */
    private void version(GatewayStandIn.Entity entity, int version) throws Exception {
        entity.data.getAsJsonObject("smd_info").addProperty("smd_version", version);
        hosts.fixture.gateway.setData(entity.id, entity.data);
        // A fresh login makes the app store the new version; the assert confirms this happened
        // before the tab is opened.
        hosts.login();
        assertEquals(version, SecurityScreens.storedVersion(entity.id));
    }

    private int version(GatewayStandIn.Entity entity) {
        // Reads the gateway's live copy, which the app's update writes to.
        return hosts.fixture.gateway.entities.get(entity.id).data.getAsJsonObject("smd_info").get("smd_version").getAsInt();
    }

    @Test
    public void cancellingTheInstallationDeletesTheSystemAndShowsTheShowcase() throws Exception {
        login(hosts, false);
        SecurityActivity activity = open("SECURITY_SHOWCASE_FRAGMENT");
        installSirenThroughScreens(activity);
        long siren = entity("module", activity.getString(R.string.siren)).id;
        // Waits until the activity holds the new system, so cancelling has a system to delete.
        Hosts.waitFor(() -> activity.securitySystem != null);

        dialog().cancel(); // "add another device?" dismissed
        // Idling the main looper lets the cancel listener run and put up the delete notice.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.security_system_and_settings_delete_notice), message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE); // "Delete"

        Hosts.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("SECURITY_SHOWCASE_FRAGMENT") != null
                && activity.getSupportFragmentManager().findFragmentByTag("SECURITY_FRAGMENT") == null);
        assertFalse(hosts.fixture.gateway.entities.containsKey(siren));
        // Deleting the system leaves every state of the alarm module at 0.
        assertTrue(module().states.stream().allMatch(v -> v == 0));
    }
}
