/*
 * Runs a chain of diagnostics for the security system and lists each problem it finds in a
 * swipe-to-refresh list. A refresh checks phone connectivity, pings the current server, checks the
 * gateway, fetches the security system and then inspects the siren, the motion sensors and the
 * contact sensors in that order. A failing stage ends the chain. The items list is shared state: a
 * failing check adds its Item and a passing check removes it, and each change is followed by
 * fragment.update. Each end of the chain stops the fragment's refresh spinner.
 */
package com.veltanix.smarthome.ics2000.features.security.help;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.ThemedActivity;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.SecuritySystem;
import com.veltanix.smarthome.commons.models.SimpleObservable;
import com.veltanix.smarthome.commons.models.devices.security.ContactSensor;
import com.veltanix.smarthome.commons.models.devices.security.MotionSensor;
import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.commons.net.ConnectivityProvider;
import com.veltanix.smarthome.commons.net.ConnectivityStatus;
import com.veltanix.smarthome.commons.net.Servers;
import com.veltanix.smarthome.commons.utils.ConnectionUtils;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.MainExecutor;
import com.veltanix.smarthome.commons.utils.MainThread;
import com.veltanix.smarthome.ics2000.features.security.GetSecuritySystemTask;
import com.veltanix.smarthome.ics2000.features.security.SecurityController;
import com.veltanix.smarthome.views.CustomActionBar;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the listener for pull-to-refresh (reached through the fragment), for
 * connectivity changes, for the security system fetch and for the action bar.
 */
public class SecurityHelpActivity extends ThemedActivity implements SwipeRefreshLayout.OnRefreshListener,
        ConnectivityProvider.Callback, MainThread, GetSecuritySystemTask.Callback, CustomActionBar.ActionBarListener {

    Account account;

    Gateway gateway;

    long homeId;

    SecurityController controller;

    SecurityHelpFragment fragment;

    /**
     * Each problem has one Item for the activity's lifetime. The checks change its status and add
     * or remove this same instance, so the contains and remove calls rely on always meeting the
     * same objects.
     */
    private Item noInternetConnection;

    private Item serverOffline;

    Item controlStationOffline;

    private Item sirenOffline;

    private Item sirenTampered;

    private Item motionSensorTampered;

    private Item doorNotClosed;

    /**
     * Problems currently shown, in the order they were first added. The fragment receives this
     * list in newInstance and again after each change.
     */
    List<SimpleObservable> items = new ArrayList<>();

    private ConnectivityProvider connectivityReceiver;

    /**
     * The ping holds its callback weakly; this field keeps it while the ping runs.
     */
    private ConnectionUtils.Callback serverCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_view_with_action_bar);

        SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();

        account = context.account;
        gateway = context.gateway;

        //Setup action bar
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.setViewListener(this);

        //Setup items
        noInternetConnection = new Item(R.string.no_internet, R.string.error_smartphone_has_no_internet);
        serverOffline = new Item(R.string.server_offline, R.string.error_server_is_unresponsive);
        controlStationOffline = new Item(R.string.control_station_offline, R.string.all_check_control_station_leds);
        sirenOffline = new Item(R.string.siren_is_offline, R.string.security_siren_check_batteries);
        sirenTampered = new Item(R.string.siren_is_tampered, R.string.security_check_siren_placement);
        motionSensorTampered = new Item(R.string.motion_sensor_tampered, R.string.security_motion_sensor_tampered);
        doorNotClosed = new Item(R.string.door_window_is_opened, R.string.security_arm_error_check_contact_sensors);

        //Setup fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment the manager already holds under this tag is reused and given the new, still
        // empty list; otherwise a new one is created with that list as its argument.
        fragment = ((SecurityHelpFragment) fragmentManager.findFragmentByTag("SECURITY_HELP_FRAGMENT"));
        if (fragment == null) {
            fragment = SecurityHelpFragment.newInstance(items);
            fragmentManager.beginTransaction().replace(R.id.content, fragment, "SECURITY_HELP_FRAGMENT").commit();
        } else {
            fragment.update(items);
        }
        //Get home id
        homeId = getIntent().getLongExtra(Extras.EXTRA_HOME_ID, -1);
        // The homeId read just above falls back to -1 when the extra is missing, and it is later
        // passed unchanged to controller.getSecuritySystem.
        controller = SecurityController.getInstance();
        connectivityReceiver = new ConnectivityProvider(ApplicationContext.getInstance());
        connectivityReceiver.setCallback(this, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        connectivityReceiver.setCallback(null, true);
        connectivityReceiver.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground, including the first start, reruns the whole diagnostic
        // chain.
        onRefresh();
    }

    @Override
    public final void onWarningPressed() {
        // The action bar's warning button triggers the same full refresh as a swipe.
        onRefresh();
    }

    @Override
    public final void onAddPressed() {
        // Unused
    }

    @Override
    public final void onEditPressed() {
        // Unused
    }

    @Override
    public final void onDonePressed() {
        // Unused
    }

    @Override
    public final void connectivityChanged(ConnectivityStatus status) {
        noInternetConnection.status = status.networkConnected ?
                Item.Status.RESOLVED : Item.Status.UNRESOLVED;
        noInternetConnection.post(noInternetConnection);
        // Only a recovery from an already listed no-internet problem starts a new server check.
        // Note that the item stays in the list with status RESOLVED; only the next onRefresh
        // removes it. For example, offline at resume, the item is added as UNRESOLVED; when the
        // network returns it turns RESOLVED and the server ping starts.
        if (status.networkConnected
                && items.contains(noInternetConnection)
                && !items.contains(controlStationOffline)) {
            //Only check when there's no item for offline control station yet
            checkServerConnection();
        }
    }

    private void checkServerConnection() {
        // The server address is read again on each check, so it follows whichever server is
        // current at that moment.
        URI address = Servers.getCurrentServer().address;
        ConnectionUtils connectionUtils = ConnectionUtils.getInstance();
        serverCallback = new ConnectionUtils.Callback() {
            @Override
            public final void isOnline() {
                // The server answered, so any earlier server-offline entry is cleared before the
                // gateway is checked.
                if (items.remove(serverOffline)) {
                    //Item was removed, update adapter
                    fragment.update(items);
                }
                //Check control station
                ConnectionUtils connectionUtils = ConnectionUtils.getInstance();
                Account account = SecurityHelpActivity.this.account;
                Gateway gateway = SecurityHelpActivity.this.gateway;
                // The gateway check reports on its own thread; the list is changed on the UI thread.
                ConnectionUtils.Callback controlStationCallback = new ConnectionUtils.Callback() {
                    @Override
                    public final void isOnline() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //Everything should be fine, continue checking security system
                                if (items.remove(controlStationOffline)) {
                                    //Item was removed, update adapter
                                    fragment.update(items);
                                }
                                // The result comes back through onSecuritySystemAvailable or
                                // onSecuritySystemUnavailable on this activity.
                                controller.getSecuritySystem(homeId, SecurityHelpActivity.this);
                            }
                        });
                    }

                    @Override
                    public final void isOffline(int errorResource) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //Control station offline
                                controlStationOffline.status = Item.Status.UNRESOLVED;
                                controlStationOffline.post(controlStationOffline);
                                // A repeated control station failure only re-posts the existing
                                // item's status; the list is changed just the first time.
                                if (!items.contains(controlStationOffline)) {
                                    //Item was added, update adapter
                                    items.add(controlStationOffline);
                                    fragment.update(items);
                                }
                                fragment.stopRefreshing();
                            }
                        });
                    }
                };
                // On the main thread the gateway task is submitted to the shared ConnectionUtils
                // executor rather than run inline; on any other thread it runs directly on the
                // current one.
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    connectionUtils.executor.submit(new ConnectionUtils.GatewayTask(account, gateway, controlStationCallback));
                } else {
                    new ConnectionUtils.GatewayTask(account, gateway, controlStationCallback).run();
                }
            }

            @Override
            public final void isOffline(int errorResource) {
                //Server offline
                serverOffline.status = Item.Status.UNRESOLVED;
                serverOffline.post(serverOffline);
                // The item is added only once; a later failure just re-posts its status and leaves
                // the list as it is.
                if (!items.contains(serverOffline)) {
                    //Item was added, update adapter
                    items.add(serverOffline);
                    fragment.update(items);
                }
                fragment.stopRefreshing();
            }
        };
        // From the main thread the ping is submitted to the executor and also given MainExecutor;
        // from another thread it runs inline without that argument.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            connectionUtils.executor.submit(new ConnectionUtils.PingTask(address, MainExecutor.getInstance(), serverCallback));
        } else {
            new ConnectionUtils.PingTask(address, serverCallback).run();
        }
    }

    @Override
    public final void onSecuritySystemAvailable(SecuritySystem securitySystem) {
        // Results that arrive after finish() has begun are dropped, so no item or fragment is
        // touched for a closing screen.
        if (isFinishing()) {
            return;
        }
        // The device checks run in order and stop at the first problem, so later items keep
        // whatever state an earlier run left. For example, with the siren connected and untampered
        // and the second of three motion sensors tampered, sirenOffline and sirenTampered are
        // removed, motionSensorTampered is added, and doorNotClosed is not looked at.
        if (securitySystem.getDevice(Siren.class).isConnected()) {
            //Siren is online
            if (items.remove(sirenOffline)) {
                //Item was removed, update adapter
                fragment.update(items);
            }
            if (securitySystem.getDevice(Siren.class).isTampered()) {
                //Siren is tampered
                sirenTampered.status = Item.Status.UNRESOLVED;
                sirenTampered.post(sirenTampered);
                if (!items.contains(sirenTampered)) {
                    //Item was added, update adapter
                    items.add(sirenTampered);
                    fragment.update(items);
                }
                fragment.stopRefreshing();
                return;
            } else {
                if (items.remove(sirenTampered)) {
                    //Item was removed, update adapter
                    fragment.update(items);
                }
            }
            // The first tampered motion sensor is enough: all sensors share the one
            // motionSensorTampered item, so the rest are not checked.
            for (MotionSensor motionSensor : securitySystem.getDevices(MotionSensor.class)) {
                //Motion detector is tampered
                if (motionSensor.isTampered()) {
                    motionSensorTampered.status = Item.Status.UNRESOLVED;
                    motionSensorTampered.post(motionSensorTampered);
                    if (!items.contains(motionSensorTampered)) {
                        //Item was added, update adapter
                        items.add(motionSensorTampered);
                        fragment.update(items);
                    }
                    fragment.stopRefreshing();
                    return;
                }
            }
            // No motion sensor is tampered, or none exists, so an earlier entry is cleared before
            // the contact sensors are checked.
            if (items.remove(motionSensorTampered)) {
                fragment.update(items);
            }
            // The contact sensors work the same way: one open sensor lists the shared
            // doorNotClosed item and ends the run.
            for (ContactSensor contactSensor : securitySystem.getDevices(ContactSensor.class)) {
                //Door is not closed
                if (contactSensor.isOpen()) {
                    doorNotClosed.status = Item.Status.UNRESOLVED;
                    doorNotClosed.post(doorNotClosed);
                    if (!items.contains(doorNotClosed)) {
                        //Item was added, update adapter
                        items.add(doorNotClosed);
                        fragment.update(items);
                    }
                    fragment.stopRefreshing();
                    return;
                }
            }
            if (items.remove(doorNotClosed)) {
                fragment.update(items);
            }
            // Every device check passed, so only the spinner needs stopping.
            fragment.stopRefreshing();
        } else {
            //Siren offline
            sirenOffline.status = Item.Status.UNRESOLVED;
            // With the siren offline, the tamper, motion and door entries from an earlier run stay
            // in the list unchanged.
            sirenOffline.post(sirenOffline);
            if (!items.contains(sirenOffline)) {
                //Item was added, update adapter
                items.add(sirenOffline);
                fragment.update(items);
            }
            fragment.stopRefreshing();
        }
    }

    @Override
    public final void onSecuritySystemUnavailable(int error) {
        // A toast is shown and the refresh spinner is stopped. The item list is left as it was.
        Toast.makeText(this, R.string.failed_to_parse_data, Toast.LENGTH_SHORT).show();
        fragment.stopRefreshing();
    }

    @Override
    public void onRefresh() {
        // Reached by a swipe, by onResume and by the warning button. With a connection, the
        // no-internet entry is cleared and the server check starts. Without one, the entry is
        // listed and the chain stops here.
        if (ConnectionUtils.isOnline()) {
            if (items.remove(noInternetConnection)) {
                fragment.update(items);
            }
            checkServerConnection();
        } else {
            noInternetConnection.status = Item.Status.UNRESOLVED;
            noInternetConnection.post(noInternetConnection);
            if (!items.contains(noInternetConnection)) {
                items.add(noInternetConnection);
                fragment.update(items);
            }
            fragment.stopRefreshing();
        }
    }
}
