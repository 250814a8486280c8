/*
 * Shows every entity of one area and lets the user control, add, connect and rename devices there.
 * onCreate builds the area from the intent extras or from saved state, adds a loading, a
 * device-list and an empty-area fragment, and shows the loading one. onPostResume either loads the
 * area from the database, whose result comes back as an AreaAvailableEvent on the static bus and
 * reaches updateView and refreshStates, or refreshes states straight away. Adapter callbacks turn
 * button and slider input into control tasks on the shared executor. Adding a device runs
 * CreateDeviceTask, then connect options, ConnectTask, naming and onDeviceFinished. Incoming
 * states are applied only when their version is newer than the entity's own and the one recorded
 * in appStateVersions.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.widget.EditText;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.adapters.DeviceControlAdapter;
import com.veltanix.smarthome.commons.business.CreateDevice;
import com.veltanix.smarthome.commons.business.UpdateArea;
import com.veltanix.smarthome.commons.business.UpdateDevice;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.controllers.Injection;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.fragments.LoadingFragment;
import com.veltanix.smarthome.commons.fragments.TextFragment;
import com.veltanix.smarthome.commons.fragments.dialogs.ConnectOptionDialogFragment;
import com.veltanix.smarthome.commons.fragments.dialogs.NameDialogFragment;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityContainer;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.GroupAction;
import com.veltanix.smarthome.commons.models.components.Thermometer;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.IActuator;
import com.veltanix.smarthome.commons.models.devices.IHumiditySensor;
import com.veltanix.smarthome.commons.models.devices.ISecurityDevice;
import com.veltanix.smarthome.commons.models.devices.ISwitch;
import com.veltanix.smarthome.commons.models.devices._433.Chime;
import com.veltanix.smarthome.commons.models.devices._433.ContactSensor;
import com.veltanix.smarthome.commons.models.devices._433.Dimmer;
import com.veltanix.smarthome.commons.models.devices._433.Doorbell;
import com.veltanix.smarthome.commons.models.devices._433.MotionSensor;
import com.veltanix.smarthome.commons.models.devices.brel.BrelActuator;
import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.commons.models.devices.zigbee.PowerMeter;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeDevice;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLight;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeRemote;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeSensor;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.MessageService;
import com.veltanix.smarthome.commons.parsers.events.StateUpdateEvent;
import com.veltanix.smarthome.commons.parsers.events.UpdateEvent;
import com.veltanix.smarthome.commons.tasks.BaseTask;
import com.veltanix.smarthome.commons.tasks.TaskFactory;
import com.veltanix.smarthome.commons.utils.Classes;
import com.veltanix.smarthome.commons.utils.Collections;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.ErrorHandler;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.StandardCharsets;
import com.veltanix.smarthome.ics2000.features.devices.catalog.CatalogActivity;
import com.veltanix.smarthome.ics2000.features.devices.color_control.ColorControlActivity;
import com.veltanix.smarthome.ics2000.features.devices.color_control.GroupColorControlActivity;
import com.veltanix.smarthome.ics2000.features.devices.installation.Helper;
import com.veltanix.smarthome.ics2000.features.devices.installation.InstallZigbeeLightActivity;
import com.veltanix.smarthome.ics2000.features.devices.installation.InstallZigbeeRemoteActivity;
import com.veltanix.smarthome.ics2000.features.devices.installation.InstallZigbeeSensorActivity;
import com.veltanix.smarthome.ics2000.features.devices.installation.InstallZigbeeSmokeSensorActivity;
import com.veltanix.smarthome.ics2000.features.devices.installation.InstallZigbeeWaterSensorActivity;
import com.veltanix.smarthome.ics2000.features.rule.ConditionType;
import com.veltanix.smarthome.ics2000.features.rule.Conditions;
import com.veltanix.smarthome.ics2000.features.rule.notification_wizard.NotificationActivity;
import com.veltanix.smarthome.views.CustomActionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds all the devices for an area and allows the user to perform control actions, and change them.
 * <p>
 * E.g. on/off of lights
 */
public class RoomActivity
        extends TraceableActivity
        implements DialogInterface.OnCancelListener,
        SwipeRefreshLayout.OnRefreshListener,
        DeviceControlAdapter.ContextCallback,
        DeviceControlAdapter.ControlCallback,
        ConnectOptionDialogFragment.Callback,
        NameDialogFragment.Callback,
        ConnectDialogFragment.Callback,
        RefreshTask.Callback, CustomActionBar.ActionBarListener {

    /**
     * Request code for the installation activities started by CreateDeviceTask. A RESULT_OK under
     * this code counts as a connected device and triggers a reload from the database.
     */
    public static int REQUEST_CONNECT_DEVICE = 1;

    // Instance fields
    private MessageService service;
    /**
     * Taken from ApplicationContext in onCreate. Its home supplies the MessageService and the
     * device count checked in onAddPressed.
     */
    private SmartHomeContext smartHomeContext;
    /**
     * Starts as a stub holding only id and name. It is replaced by the loaded area in updateView,
     * and it is written to the saved instance state.
     */
    private Area area;
    /**
     * Created in onConnectOptionPressed. The timer updates its progress, and the connect events
     * and onAbortFinished dismiss it.
     */
    private ConnectDialogFragment connectDialogFragment;
    /**
     * Last dim task started. A new slider value only starts a task when this one is finished or
     * can be cancelled.
     */
    private AsyncTask dimTask;
    /**
     * Last turn-on task. It is used the same way to stop repeated on presses from piling up.
     */
    private AsyncTask onTask;
    /**
     * Drives the connect dialog's progress bar. It is cancelled when the connect succeeds, fails
     * or is aborted, and set to null in onStop.
     */
    private CountDownTimer timer;
    /**
     * Time of the last slider callback that got past the LAN rate check in the ZigbeeLight,
     * PowerMeter and light-group dim handlers.
     */
    private long updateTime;
    /**
     * Set when the catalog returns a device. onPostResume consumes it to start CreateDeviceTask.
     */
    private boolean addDevice;
    private CustomActionBar actionBar;

    /**
     * Entity in the current connect and naming flow. It is saved with the instance state and
     * matched back to the restored area in onCreate.
     */
    Entity device;

    // Extra's
    private long homeId;
    // Bus for messages
    private static EventBus bus = new EventBus();
    // Connect task
    private ConnectTask connectTask;
    /**
     * Connect option the user chose. onConnectAborted reads its method number to decide whether an
     * abort must be sent.
     */
    private ConnectOption method;
    /**
     * Future of the running state refresh. A new refresh only starts when this is null or done,
     * and onStop cancels it.
     */
    private Future refreshTask;

    // Thread pool
    private ScheduledExecutorService executor = Injection.EXECUTOR;
    /**
     * Builds the control tasks for the simple button callbacks, with this activity as their
     * context.
     */
    private TaskFactory taskFactory = new TaskFactory(this);

    /**
     * Holds the three fragments that share the content container, plus the tags used to find them
     * again after a restore. Visibility is switched with hide and show, so only one of them is
     * meant to be visible at a time.
     */
    private static final class Fragments {

        private final String FRAGMENT_DEVICES = "DEVICE_CONTROL_FRAGMENT";
        private final String FRAGMENT_EMPTY_AREA = "EMPTY_AREA_FRAGMENT";
        private final String FRAGMENT_LOADING = "LOADING_FRAGMENT";
        Fragment loadingFragment;
        DeviceControlFragment devicesFragment;
        Fragment emptyAreaFragment;
        FragmentManager fragmentManager;

        Fragments(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        /**
         * Only adds hide and show steps to the caller's transaction; the caller must commit it. It
         * needs all three fragment fields set first.
         */
        final void showLoadingFragment(FragmentTransaction transaction) {

            transaction.hide(this.devicesFragment);
            transaction.hide(this.emptyAreaFragment);
            transaction.show(this.loadingFragment);
        }

        /**
         * Called from onDimStart and onDimStop, so the list can't start a refresh while a slider
         * is being dragged.
         */
        final void setRefreshEnabled(boolean enabled) {
            this.devicesFragment.setEnabled(enabled);
        }

    }

    private Fragments fragments;
    /**
     * Per-entity state version the app expects after its own dim commands; updateState ignores
     * events that are not above it. DimTask writes it from executor threads while updateState
     * reads it, hence the concurrent map. Entries are overwritten but never removed.
     */
    private Map<Entity, Integer> appStateVersions = new ConcurrentHashMap<>();
    /**
     * Set in onStart and cleared by refreshStates, so the cloud refresh runs once after each
     * start.
     */
    private boolean updateDeviceStatesFromCloud;
    /**
     * Set when a color screen returns states. It stops that resume's refresh from overwriting
     * them, and onPostResume clears it again.
     */
    private boolean blockDeviceStatesUpdate;
    /**
     * Set in onCreate and by several results in onActivityResult. The next onPostResume reads the
     * area from the database instead of only refreshing states.
     */
    private boolean loadDevicesFromDatabase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_fragment_view_with_action_bar);
        this.smartHomeContext = ApplicationContext.getInstance().getSmartHomeContext();

        // Retrieve extras
        this.homeId = getIntent().getLongExtra(Extras.EXTRA_HOME_ID, -1L);
        String name = getIntent().getStringExtra(Extras.EXTRA_NAME);

        actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.showActionButton();
        actionBar.hideEditButton();
        actionBar.hideDoneButton();
        // The title comes from the name extra at first; updateView later replaces it with the
        // loaded area's name.
        actionBar.setTitle(name);
        actionBar.setViewListener(this);

        // Android might have kept the state, in this case retrieve the saved state
        if (savedInstanceState == null) {

            // Only id and name are known here. LoadAreaFromDatabaseTask fills in the entities on
            // the first resume.
            long areaId = getIntent().getLongExtra(Extras.EXTRA_AREA_ID, -1L);
            this.area = new Area();
            this.area.id = areaId;
            this.area.setName(name);

        } else {

            // The saved device is matched by equals against the restored area's entities, so
            // this.device points at the instance held in the area list.
            Entity device = (Entity) savedInstanceState.getSerializable(Extras.EXTRA_DEVICE);
            this.area = (Area) savedInstanceState.getSerializable(Extras.EXTRA_AREA);
            for (Entity d : this.area.entities) {
                if (d.equals(device)) {
                    this.device = d;
                }
                // Each restored entity posts itself, as the state and data updates do after they
                // change an entity.
                d.post(d);
            }
        }

        // Remove a connect dialog left over from a previous instance
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The connect dialog is driven by the connectTask and timer of the instance that showed
        // it. onStop clears those, so a restored copy would have nothing to update or dismiss it.
        Fragment fragment = fragmentManager.findFragmentByTag("ConnectDialogFragment");
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }

        this.fragments = new Fragments(fragmentManager);
        // One transaction either adds the new fragments or uses the restored ones, shows the
        // loading fragment, and is committed once below.
        FragmentTransaction transaction = this.fragments.fragmentManager.beginTransaction();

        // Create the fragments, or look up the restored ones
        if (savedInstanceState == null) {

            // Create the fragments and fill them
            this.fragments.devicesFragment = DeviceControlFragment.newInstance();
            this.fragments.emptyAreaFragment = TextFragment.newInstance(R.string.room_intro);
            this.fragments.loadingFragment = LoadingFragment.newInstance();

            // Add the fragments to the fragment manager
            transaction.add(R.id.content, this.fragments.loadingFragment, this.fragments.FRAGMENT_LOADING);
            transaction.add(R.id.content, this.fragments.devicesFragment, this.fragments.FRAGMENT_DEVICES);
            transaction.add(R.id.content, this.fragments.emptyAreaFragment, this.fragments.FRAGMENT_EMPTY_AREA);

        } else {

            // After a restore the fragment manager has recreated the fragments itself, so they are
            // found by tag instead of created again.
            this.fragments.devicesFragment = (DeviceControlFragment) this.fragments.fragmentManager.findFragmentByTag(this.fragments.FRAGMENT_DEVICES);
            this.fragments.emptyAreaFragment = this.fragments.fragmentManager.findFragmentByTag(this.fragments.FRAGMENT_EMPTY_AREA);
            this.fragments.loadingFragment = this.fragments.fragmentManager.findFragmentByTag(this.fragments.FRAGMENT_LOADING);
        }

        this.fragments.showLoadingFragment(transaction);
        transaction.commit();

        // The first resume always loads the area from the database, because the area built above
        // has no entities yet.
        this.loadDevicesFromDatabase = true;
        // The reference taken here is given back with releaseReference in onDestroy.
        this.service = MessageService.getInstance(this.smartHomeContext.home);
        // Registration makes the @Subscribe methods below receive area-loaded, connect and update
        // events from the shared bus.
        bus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bus is static and keeps its registered subscribers, so a destroyed activity must
        // unregister to stop receiving events.
        bus.unregister(this);
        service.releaseReference();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Data was updated, reload it from the database
        if (requestCode == 128) {

            this.loadDevicesFromDatabase = true;

        } else if (requestCode == REQUEST_CONNECT_DEVICE) {

            // Success in device connect
            if (resultCode == Activity.RESULT_OK) {

                onDeviceConnected();
                this.loadDevicesFromDatabase = true;
            }
        } else if (requestCode == 5) {

            if (resultCode == Activity.RESULT_OK) {

                new AlertDialog.Builder(this)
                        .setTitle(R.string.notification_created)
                        .setMessage(R.string.connect_rule_created_for_notification)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }

        } else if (requestCode == 50) {

            // Without a device extra, reload the area from the database
            if (resultCode == Activity.RESULT_OK) {

                if (data == null || !data.hasExtra(Extras.EXTRA_DEVICE)) {

                    this.loadDevicesFromDatabase = true;

                } else {

                    device = (Entity) data.getSerializableExtra(Extras.EXTRA_DEVICE);
                    device.post(device);

                    this.addDevice = true;
                }
            }

        } else if (requestCode == 113 && resultCode == Activity.RESULT_OK) {

            long entityId = data.getLongExtra(Extras.EXTRA_ENTITY_ID, -1L);
            Entity entity = findEntityWithId(entityId);
            Map states = (Map) data.getSerializableExtra(Extras.EXTRA_STATES);

            if (entity!= null) {
                entity.putAll(states);
                entity.post(entity);
            }
            // Skip the next state refresh so the states just received are kept
            this.blockDeviceStatesUpdate = true;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The area and the current device are restored in onCreate. The device is re-linked there
        // to the matching instance in the area.
        outState.putSerializable(Extras.EXTRA_AREA, area);
        outState.putSerializable(Extras.EXTRA_DEVICE, device);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Register yourself as an observer
        service.addObserver(this);

        // Marks that the next refreshStates call must ask the cloud for fresh states.
        this.updateDeviceStatesFromCloud = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The refresh future is cancelled with interruption and dropped, so a later resume can
        // start a new one.
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }

        refreshTask = null;
        // Removing the observer balances the addObserver call in onStart.
        service.removeObserver(this);

        // An unfinished connect is cancelled. When the cancel succeeds, onConnectAborted is called
        // directly to stop the timer and, where needed, send an abort.
        if (connectTask != null && connectTask.getStatus() != AsyncTask.Status.FINISHED) {
            if (connectTask.cancel(true)) {
                onConnectAborted(null);
            }
        }

        // The connect dialog is always dismissed here. This goes through the state-loss-tolerant
        // dismiss, because the activity may already have saved its state.
        onAbortFinished(null);

        connectTask = null;
        timer = null;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The database path does not refresh states here; onAreaAvailable does that once the area
        // has been loaded.
        if (loadDevicesFromDatabase) {
            // Show loading fragment.
            FragmentTransaction transaction = this.fragments.fragmentManager.beginTransaction();
            this.fragments.showLoadingFragment(transaction);
            // State-loss commits are used because this can run around restores, when a normal
            // commit could throw.
            transaction.commitAllowingStateLoss();
            actionBar.hideEditButton();

            // And start retrieving the data.
            new LoadAreaFromDatabaseTask(this, this.area.id).executeOnExecutor(executor);
            this.loadDevicesFromDatabase = false;
        } else {
            refreshStates();
        }

        // A device returned from the catalog is created and added to the area after the area load
        // has been queued.
        if (this.addDevice) {
            new CreateDeviceTask(this).executeOnExecutor(executor);
            this.addDevice = false;
        }
        // The block only affects the refreshStates call made during this resume. In the database
        // path the refresh happens later in onAreaAvailable, after the flag is already cleared.
        this.blockDeviceStatesUpdate = false;
    }

    /**
     * Uses the default thread mode, so it runs on whichever thread posted the event.
     */
    @Subscribe
    public void onStateUpdate(StateUpdateEvent event) {
        updateState(event);
    }

    /**
     * Runs on the main thread because updateView changes fragments and adapters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAreaAvailable(LoadAreaFromDatabaseTask.AreaAvailableEvent event) {
        // Get devices
        updateView(event.area);
        refreshStates();
    }

    /**
     * Refreshes only when the activity isn't finishing, no block is set and a start has requested
     * it. The request flag is cleared even for an empty area, so onStart, onPostResume,
     * onAreaAvailable causes a single cloud refresh. A later resume without a new onStart does
     * nothing.
     */
    private void refreshStates() {

        if (!isFinishing() && !this.blockDeviceStatesUpdate && this.updateDeviceStatesFromCloud) {

            List<Entity> entities = this.area.entities;
            if (!this.area.entities.isEmpty()) {
                if (refreshTask == null || refreshTask.isDone()) {
                    // Results come back through the RefreshTask.Callback methods of this activity:
                    // onStatesChanged, onDataChanged, the error callbacks and onRefreshComplete.
                    this.refreshTask = new DeviceController2().refresh(this.homeId, entities, this);
                }
            }
            this.updateDeviceStatesFromCloud = false;
        }
    }

    /**
     * Update the view with the input devices. This is done by swapping out the fragments and
     * setting the data in the adapter and sets observer(s).
     */
    public final void updateView(Area area) {
        // The area is stored even when the activity is finishing, so findEntityWithId and the
        // saved state always use the latest area.
        this.area = area;
        // Nothing to show once the activity is finishing
        if (isFinishing()) return;

        actionBar.setTitle(area.getName());
        List<Entity> entities = area.entities;

        // Show the corresponding fragments.
        if (entities.isEmpty()) {

            // Empty area, show info text
            this.fragments.fragmentManager
                    .beginTransaction()
                    .hide(this.fragments.devicesFragment)
                    .show(this.fragments.emptyAreaFragment)
                    .hide(this.fragments.loadingFragment).commitAllowingStateLoss();

            // Hide edit menu
            actionBar.hideEditButton();

        } else {

            // Update and show devices
            Fragments fragments = this.fragments;
            DeviceControlFragment fragment = fragments.devicesFragment;

            // Each entity is notified before the adapter gets the new list.
            for (Observable entity : entities) {
                entity.notifyDataChanged();
            }

            // Set the new devices in the adapter
            fragment.adapter.viewModels = new ArrayList<Entity>(entities);

            // Set or remove the footer if there are/aren't Zigbee devices
            if (Collections.contains(entities, ZigbeeDevice.class)) {

                // Removing the footer before adding it keeps the list from ever holding it twice.
                // The showFooterView flag makes sure the add only happens on a change.
                if (!fragment.showFooterView) {
                    if (fragment.getListView() != null) {
                        fragment.getListView().removeFooterView(fragment.footerView);
                        fragment.getListView().addFooterView(fragment.footerView, null, false);
                    }
                }

                fragment.showFooterView = true;
                // setEnabled gets true when Zigbee devices are present and false otherwise, the
                // same switch onDimStart and onDimStop use for refreshing.
                fragment.setEnabled(true);
            } else {

                if (fragment.showFooterView) {
                    if (fragment.getListView() != null) {
                        fragment.getListView().removeFooterView(fragment.footerView);
                    }
                }

                fragment.showFooterView = false;
                fragment.setEnabled(false);
            }

            // Notify changes
            fragment.adapter.notifyDataSetChanged();

            // Showing the list is committed only after the adapter has been updated, so the list
            // never appears with old rows.
            fragments.fragmentManager.beginTransaction()
                    .show(fragments.devicesFragment)
                    .hide(fragments.loadingFragment)
                    .hide(fragments.emptyAreaFragment)
                    .commitAllowingStateLoss();

            // Show edit menu
            actionBar.showEditButton();
        }
    }

    @Override
    public final void onEditPressed() {
        // Started with request code 128, so any return from the edit screen reloads the area from
        // the database.
        Intent intent = new Intent(this, RoomEditActivity.class);
        intent.putExtra(Extras.EXTRA_HOME_ID, homeId);
        intent.putExtra(Extras.EXTRA_AREA_ID, area.id);
        startActivityForResult(intent, 128);
        overridePendingTransition(0,0);
    }

    @Override
    public final void onWarningPressed() {
        // Like swipe-to-refresh, this uses the forced refresh, which also asks Zigbee devices for
        // updates.
        forceRefreshStates(area.entities);
    }

    @Override
    public final void onAddPressed() {

        // Check if the max. number of devices is exceeded.
        List<Entity> devices = new ArrayList<>();
        // The count covers every Device in the whole home, not only this area.
        EntityContainer home = this.smartHomeContext.home;
        // Collect devices in home
        for (Entity device : home.entities.values() ) {
            if (Classes.isAssignableFrom(device, Device.class)) {
                devices.add(device);
            }
        }

        // Max devices reached?
        boolean isReached = devices.size() > 190;
        if (!isReached) {

            Intent intent = new Intent(this, CatalogActivity.class);
            intent.putExtra(Extras.EXTRA_HOME_ID, this.homeId);
            intent.putExtra(Extras.EXTRA_AREA_ID, area.id);
            // Request code 50 makes onActivityResult either store the returned device or reload
            // the area.
            startActivityForResult(intent, 50);

        } else {

            Dialogs.createAlertDialog(
                    R.string.maximum_devices_reached,
                    R.string.maximum_number_of_devices_per_room_reached, this)
                    .show();
        }
    }

    @Override
    public final void onConnectPressed(Entity device) {
        if (device instanceof Device) {
            Helper.connect(this, (Device)device);
            this.device = device;
        } else {
            Log.d("onConnectPressed - Can't connect because it is not a 'Device' !");
        }
    }

    @Override
    public final void onConnectOptionPressed(ConnectOption method) {

        if (!(this.device instanceof Device)) {
            return;
        }

        this.method = method;

        // Create the dialog fragment
        this.connectDialogFragment = ConnectDialogFragment.newInstance(method.title, method.instruction, method.message);
        this.connectDialogFragment.setMaxProgress(method.timeout);
        this.connectDialogFragment.setIndeterminate(method.isIndeterminate());
        this.connectDialogFragment.show(getSupportFragmentManager(), "ConnectDialogFragment");

        // Create new connect task
        connectTask = new ConnectTask((Device)device, method, bus);
        // Connect to remote
        connectTask.executeOnExecutor(executor);

        // Connect to timer
        final int millisToCountDown = method.timeout;
        // Ticks every 100 ms. Progress is elapsed time; with a timeout of 30000 and 25000 ms left,
        // progress is 5000 out of 30000.
        this.timer = new CountDownTimer(millisToCountDown, 100L) {
            @Override
            public final void onTick(final long millisUntilFinished) {
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        int progress = (int) (millisToCountDown - millisUntilFinished);
                        connectDialogFragment.setProgress(progress);
                    }
                });
            }

            @Override
            public final void onFinish() {
                // Sets the bar to full at the end, because the last tick may fall short of the
                // maximum.
                connectDialogFragment.setProgress(millisToCountDown);
            }
        };
        timer.start();
    }

    @Override
    public final void onConnectCancelPressed() {
        // The timer is only cancelled together with a live connect task. cancel(true) interrupts
        // the task.
        if (connectTask != null) {
            timer.cancel();
            connectTask.cancel(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectSuccess(ConnectTask.ConnectSuccessEvent event) {

        // Stops the progress timer, closes the connect dialog, redraws the area and then asks for
        // a device name.
        this.timer.cancel();

        // Close/dismiss this fragment
        this.connectDialogFragment.dismiss();
        onDeviceConnected();

        // Name the device
        NameDialogFragment fragment = NameDialogFragment.newInstance(
                String.format(Locale.US, "%s. %s", getString(R.string.successfully_connected), getString(R.string.name_your_device)),
                getString(R.string.name), "", getString(R.string.ok), getString(R.string.skip));

        // The name dialog is put on the back stack, so the onBackPressed calls in onNameEntered
        // and onCancel close it.
        getSupportFragmentManager()
                .beginTransaction()
                .add(fragment, "NAME_DIALOG")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Redraws with the area already in memory. A later reload from the database picks up persisted
     * changes.
     */
    private void onDeviceConnected() {
        updateView(this.area);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectFailed(ConnectTask.ConnectFailedEvent event) {

        this.timer.cancel();

        // Close/dismiss this fragment
        this.connectDialogFragment.dismiss();

        // Zigbee devices get an extra button that opens the installation video link from
        // HttpFactory in a viewer.
        if (this.device instanceof ZigbeeDevice) {

            new AlertDialog.Builder(this)
                    .setTitle(R.string.failed_to_connect)
                    .setMessage(R.string.error_failed_to_connect_zigbee_device)
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(R.string.installation_video, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface di, int i) {
                            Uri uri = HttpFactory.getRedirectUri(HttpFactory.Category.VIDEOS, HttpFactory.Item.ZIGBEE);
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    })
                    .show();

        } else {

            new AlertDialog.Builder(this)
                    .setTitle(R.string.failed_to_connect)
                    .setMessage(R.string.connect_could_not_connect)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectAborted(ConnectTask.ConnectAbortedEvent event) {

        // Method numbers 2 and 3, and every Zigbee device, need an AbortConnectTask. Until it
        // finishes, the dialog shows an indeterminate aborting state with cancel disabled. Other
        // devices simply close the dialog.
        this.timer.cancel();

        // Methods 2 and 3, and Zigbee devices, need an abort sent to the device
        boolean isHostMethod = method.method == 2 || method.method == 3;
        boolean isZigbeeDevice = this.device instanceof ZigbeeDevice;

        if (isHostMethod || isZigbeeDevice) {
            connectDialogFragment.setIndeterminate(true);
            connectDialogFragment.setAbortingMessage();
            connectDialogFragment.disableCancel();
            // Abort connect
            new AbortConnectTask((Device)this.device, this.method, bus).executeOnExecutor(executor);
        } else {
            connectDialogFragment.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAbortFinished(AbortConnectTask.AbortTaskFinishedEvent event) {
        // This can be called from onStop before any connect has started, when no dialog exists
        // yet.
        if (connectDialogFragment != null) {
            connectDialogFragment.dismissAllowingStateLoss();
        }
    }

    private void showZigbeeRemoteInfoDialog() {
        // Shared by onZigbeeRemotePressed and by onDeviceFinished for a newly connected remote.
        new AlertDialog.Builder(this)
                .setTitle(R.string.usage_information)
                .setMessage(R.string.connect_zigbee_remote_completed)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Only the final name in onNameEntered is used.
     */
    @Override
    public final void onNameChanged(EditText editText, Editable editable) {
        // No functionality
    }

    @Override
    public final void onNameEntered(String name) {
        // The limit is in UTF-8 bytes, not characters: 60 two-byte characters make 120 bytes and
        // are rejected. The method returns early, so the name dialog stays open for another try.
        if (name.getBytes(StandardCharsets.UTF_8).length > 111) {
            Toast.makeText(this, R.string.name_is_too_long, Toast.LENGTH_LONG).show();
            return;
        }

        // The name dialog is closed first, then the rename runs. When it succeeds,
        // onDeviceFinished is called.
        onBackPressed();
        new UpdateDeviceNameTask(this, this.device, name).executeOnExecutor(executor);
    }

    /**
     * Runs after a successful rename or after the name dialog is cancelled, so every connect flow
     * ends here.
     */
    public final void onDeviceFinished() {

        // Show usage information or offer a notification rule, depending on the device type.
        if (this.device instanceof ZigbeeRemote) {
            showZigbeeRemoteInfoDialog();
        } else if (this.device instanceof ZigbeeSensor ||
                this.device instanceof Doorbell ||
                this.device instanceof ContactSensor ||
                this.device instanceof MotionSensor) {

            new AlertDialog.Builder(this)
                    .setTitle(R.string.receive_notification)
                    .setMessage(R.string.connect_receive_notification_for_sensor)
                    .setCancelable(true)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Opened with request code 5. When no condition can be built, the
                            // screen opens without condition, title or message extras.
                            Intent intent = new Intent(RoomActivity.this, NotificationActivity.class);
                            intent.putExtra(Extras.EXTRA_HOME_ID, ApplicationContext.getInstance().getSmartHomeContext().home.id);

                            // Select the condition that match the input device
                            ConditionType type = ConditionType.of(device);
                            Condition condition = Conditions.getFactory(type).createCondition(device);
                            if(condition != null) {
                                intent.putExtra(Extras.EXTRA_CONDITIONS, (Serializable) java.util.Collections.singletonList(condition));
                                intent.putExtra(Extras.EXTRA_TITLE, type == null ? "" : getString(type.label));
                                intent.putExtra(Extras.EXTRA_MESSAGE, device.getName());
                            }

                            startActivityForResult(intent, 5);
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the name dialog skips the rename but still closes the dialog and finishes the
        // flow.
        onBackPressed();
        onDeviceFinished();
    }

    @Override
    public final void onPassiveDevicePressed() {
        // The passive, future and unknown device callbacks only show a toast and send nothing.
        Toast.makeText(this, R.string.available_in_rules, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onFutureDevicePressed() {
        Toast.makeText(this, R.string.app_update_required, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onUnknownDevicePressed() {
        Toast.makeText(this, R.string.unknown, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onZigbeeRemotePressed() {
        showZigbeeRemoteInfoDialog();
    }

    @Override
    public final void onOnPressed(ISwitch switchDevice) {
        // A new turn-on is only sent when no previous one exists, the previous one has finished,
        // or it was still pending and could be cancelled. A press while one is running is ignored.
        // Turn-off below has no such gate.
        if ((onTask == null) || (onTask.getStatus() == AsyncTask.Status.FINISHED) ||
                ((onTask.getStatus() == AsyncTask.Status.PENDING) && onTask.cancel(false))) {
            // Previous task completed (or canceled before), start the next..
            onTask = taskFactory.createControlTask(switchDevice.actions().turnOn()).executeOnExecutor(executor);
        }
    }

    @Override
    public final void onOffPressed(ISwitch switchDevice) {
        taskFactory.createControlTask(switchDevice.actions().turnOff()).executeOnExecutor(executor);
    }

    @Override
    public final void onDimStart() {
        // Refresh stays off while a slider is dragged, so a refresh can't change the value under
        // the user's finger.
        this.fragments.setRefreshEnabled(false);
    }

    @Override
    public final void onDimStop() {
        this.fragments.setRefreshEnabled(true);
    }

    @Override
    public final void onDimPressed(Dimmer dimmable, int value, boolean user) {

        // A 433 dimmer only sends the final value the user picked. It goes through the plain
        // control task, so it does not touch appStateVersions.
        if (!user) {
            // Only react when user clicks
            return;
        }

        // cancel(false) marks an earlier task cancelled without interrupting it. When it returns
        // true, the new dim task replaces it.
        if (dimTask == null ||
                dimTask.getStatus() == AsyncTask.Status.FINISHED ||
                dimTask.cancel(false)) {
            dimTask = taskFactory.createControlTask(dimmable.actionFactory.dim(value)).executeOnExecutor(executor);
        }
    }

    @Override
    public final void onDimPressed(ZigbeeLight dimmable, int value, boolean user) {

        // Values that aren't from the user, such as slider moves, are sent only over LAN and only
        // more than 100 ms after the last sent value. Skipped values don't move updateTime. For
        // callbacks at 0, 60 and 130 ms, the first and last are sent.
        long currentTime = System.currentTimeMillis();
        boolean waited = (currentTime - updateTime) > 100L;
        boolean localDim = waited && ApplicationContext.getInstance().getSmartHomeContext().gateway.isAccessibleByLAN();

        if (!user && !localDim) {
            // Intermediate slider values are only sent over LAN, at a limited rate
            return;
        }

        // A value from the user may cancel any previous task. Other values can only replace a task
        // that has finished or is still pending.
        if (dimTask == null ||
                dimTask.getStatus() == AsyncTask.Status.FINISHED ||
                ((user || dimTask.getStatus() == AsyncTask.Status.PENDING) && dimTask.cancel(false))) {

            // Create new task and execute..
            dimTask = new DimTask(this, dimmable.actionFactory.dim(value)).executeOnExecutor(executor);
        }

        // Update the time..
        updateTime = currentTime;
    }

    @Override
    public final void onDimPressed(PowerMeter device, int value, boolean user) {

        // Same rate rule as the ZigbeeLight dim: non-user values only over LAN and only more than
        // 100 ms apart.
        long currentTime = System.currentTimeMillis();
        boolean waited = (currentTime - updateTime) > 100L;
        boolean localDim = waited && ApplicationContext.getInstance().getSmartHomeContext().gateway.isAccessibleByLAN();

        if (!user && !localDim) {
            // Intermediate slider values are only sent over LAN, at a limited rate
            return;
        }

        if (dimTask == null ||
                dimTask.getStatus() == AsyncTask.Status.FINISHED ||
                ((user || dimTask.getStatus() == AsyncTask.Status.PENDING) && dimTask.cancel(false))) {

            // Create new task and execute..
            dimTask = new DimTask(this, device.actionFactory.dim(value)).executeOnExecutor(executor);
        }

        // Update the time..
        updateTime = currentTime;
    }

    @Override
    public final void onColorPressed(ZigbeeLight zigbeeLight) {
        Intent intent = ColorControlActivity.newIntent(this, zigbeeLight);
        // Request 113 returns the chosen states, which onActivityResult merges into the light.
        startActivityForResult(intent, 113);
    }

    @Override
    public final void onOnPressed(final ZigbeeLightGroup lightGroup) {
        if ((onTask == null) || (onTask.getStatus() == AsyncTask.Status.FINISHED) ||
                ((onTask.getStatus() == AsyncTask.Status.PENDING) && onTask.cancel(false))) {
            // The group turn-on is wrapped in a GroupAction and uses the same gating on onTask as
            // the single-switch turn-on.
            GroupAction action = GroupAction.createGroupAction(lightGroup, lightGroup.actionFactory.turnOn(), true);
            onTask = taskFactory.createControlTask(lightGroup, action).executeOnExecutor(executor);
        }
    }

    @Override
    public final void onOffPressed(final ZigbeeLightGroup lightGroup) {
        GroupAction action = GroupAction.createGroupAction(lightGroup, lightGroup.actionFactory.turnOff(), true);
        taskFactory.createControlTask(lightGroup, action).executeOnExecutor(executor);
    }

    @Override
    public final void onDimPressed(final ZigbeeLightGroup lightGroup, int value, boolean user) {

        // Light groups use a wider 500 ms gap between non-user values than the single light's 100
        // ms.
        long currentTime = System.currentTimeMillis();
        boolean waited = (currentTime - updateTime) > 500L;
        boolean localDim = waited && ApplicationContext.getInstance().getSmartHomeContext().gateway.isAccessibleByLAN();

        if (!user && !localDim) {
            // Intermediate slider values are only sent over LAN, at a limited rate
            return;
        }

        if (dimTask == null ||
                dimTask.getStatus() == AsyncTask.Status.FINISHED ||
                ((user || dimTask.getStatus() == AsyncTask.Status.PENDING) && dimTask.cancel(false))) {

            Action turnOn = lightGroup.actionFactory.turnOn();
            Action dim = lightGroup.actionFactory.dim(value);

            // Updates the states to the latest known value
            List<Long> states = GroupAction.getStates(lightGroup);
            states.set(turnOn.index, turnOn.value);
            states.set(dim.index, dim.value);
            GroupAction action = GroupAction.createGroupAction(lightGroup, dim, user);
            // DimZigbeeLightGroupTask expects the version to rise once for each device in the
            // group.
            this.dimTask = new DimZigbeeLightGroupTask(this, lightGroup, action).executeOnExecutor(executor);
        }

        // Update the time..
        updateTime = currentTime;
    }

    @Override
    public final void onColorPressed(final ZigbeeLightGroup lightGroup) {
        Intent intent = GroupColorControlActivity.newIntent(this, lightGroup);
        startActivityForResult(intent, 113);
    }

    @Override
    public final void onOpenPressed(IActuator actuator) {
        // The open, close, stop, favourite, chime, arm and siren callbacks have no gating: every
        // press starts a new control task.
        taskFactory.createControlTask(actuator.actions().open()).executeOnExecutor(executor);
    }

    @Override
    public final void onClosePressed(IActuator actuator) {
        taskFactory.createControlTask(actuator.actions().close()).executeOnExecutor(executor);
    }

    @Override
    public final void onFavouritePressed(BrelActuator brelActuator) {
        Action action = brelActuator.actuatorComponent.favourite();
        taskFactory.createControlTask(action).executeOnExecutor(executor);
    }

    @Override
    public final void onStopPressed(IActuator actuator) {
        taskFactory.createControlTask(actuator.actions().stop()).executeOnExecutor(executor);
    }

    @Override
    public final void onRingPressed(Chime device) {
        taskFactory.createControlTask(device.chimeComponent.ring()).executeOnExecutor(executor);
    }

    @Override
    public final void onArmPressed(ISecurityDevice device) {
        taskFactory.createControlTask(device.arm()).executeOnExecutor(executor);
    }

    @Override
    public final void onDisarmPressed(ISecurityDevice device) {
        taskFactory.createControlTask(device.disarm()).executeOnExecutor(executor);
    }

    @Override
    public final void onPanicPressed(Siren device) {
        taskFactory.createControlTask(device.actionFactory.panic()).executeOnExecutor(executor);
    }

    @Override
    public final void onArmErrorPressed(Siren device) {
        taskFactory.createControlTask(device.actionFactory.armError()).executeOnExecutor(executor);
    }

    @Override
    public final void onActivatePressed(Siren device) {
        taskFactory.createControlTask(device.actionFactory.activateAlarm()).executeOnExecutor(executor);
    }

    @Override
    public final void onRefreshTemperaturePressed(ZigbeeSensor device) {
        // Only sensors that have a Thermometer component can be asked for a temperature; others
        // get a toast.
        if(device.has(Thermometer.class)) {
            Thermometer thermometer = device.get(Thermometer.class);
            taskFactory.createControlTask(thermometer.requestTemperature()).executeOnExecutor(executor);
        } else {
            Toast.makeText(this, R.string.unsupported_operation, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onRefreshHumidityPressed(ZigbeeSensor device) {
        // Same check for a humidity component before requesting humidity.
        if(device.has(IHumiditySensor.class)) {
            IHumiditySensor humidityDevice = device.get(IHumiditySensor.class);
            taskFactory.createControlTask(humidityDevice.requestHumidity()).executeOnExecutor(executor);
        } else {
            Toast.makeText(this, R.string.unsupported_operation, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefresh() {
        // Swipe-to-refresh forces the Zigbee update too, and onRefreshComplete stops the spinner.
        forceRefreshStates(area.entities);
    }

    private void forceRefreshStates(List<Entity> devices) {
        // At most one refresh runs at a time; a request while one is running is dropped.
        if (refreshTask == null || refreshTask.isDone()) {
            refreshTask = new DeviceController2().refreshAndForceZigbeeUpdate(homeId, devices, this);
        }
    }

    @Override
    public final void onStatesChanged(List<StateUpdateEvent> events) {
        updateStates(events);
    }

    @Override
    public final void onStatesChanged(List<StateUpdateEvent> events, Map<Long, Integer> errorCodes) {
        updateStates(events);
        // States that did arrive are still applied. Only the number of failed entities is logged.
        Log.e(String.format(Locale.US, "Failed to update %d entities", errorCodes.size()));
    }

    @Override
    public final void onCouldNotGetStates(int errorCode) {
        // Error codes are turned into user dialogs by ErrorHandler.
        new ErrorHandler(this).showDialog(errorCode);
    }

    @Override
    public final void onDataChanged(List<Entity> entities) {
        for (Entity entity : entities) {
            update(entity);
        }
    }

    @Override
    public final void onCouldNotGetData(int errorCode) {
        new ErrorHandler(this).showDialog(errorCode);
    }

    @Override
    public final void onRefreshComplete() {
        // Stops the list's refresh spinner once a refresh ends.
        fragments.devicesFragment.stopRefreshing();
    }

    private void updateStates(List<StateUpdateEvent> events) {
        for (StateUpdateEvent event : events) {
            updateState(event);
        }
    }

    /**
     * The known version is the larger of the entity's own version and the one the app expects
     * after its last dim. With a stateVersion of 10 and an expected 12, an event with version 12
     * is ignored and 13 is applied.
     */
    private void updateState(StateUpdateEvent event) {
        Entity entity = findEntityWithId(event.id);
        if (entity != null) {
            int currentVersion = entity.stateVersion;
            Integer appVersion = this.appStateVersions.get(entity);
            // Ignore updates older than the last state sent from the app
            int knownVersion = appVersion != null ? Math.max(currentVersion, appVersion) : currentVersion;

            int updatedVersion = event.version;
            if (updatedVersion > knownVersion) {
                entity.setStates(event.states);
                entity.stateVersion = event.version;
                entity.post(entity);
            }
        }
    }

    /**
     * The incoming data is merged into the local instance rather than replacing it, so views bound
     * to that instance stay valid.
     */
    private void update(Entity entity) {
        Entity localEntity = findEntityWithId(entity.id);
        if (localEntity != null) {
            localEntity.consumeEntityData(entity);
            localEntity.post(localEntity);
        }
    }

    /**
     * Linear search through the area's entities. Returns null when there is no area or no entity
     * with that id.
     */
    private Entity findEntityWithId(long entityId) {
        if (this.area != null) {
            for (Entity d : this.area.entities) {
                if (d.id == entityId) {
                    return d;
                }
            }
        }

        return null;
    }

    /**
     * The home-wide device state version. The dim tasks use it as the base for the version they
     * expect next.
     */
    static int getCurrentGlobalStateVersion() {
        return ApplicationContext.getInstance().getSmartHomeContext().home.versions.deviceStateVersion;
    }

    @Subscribe
    public void onUpdate(UpdateEvent event) {
        update(event.entity);
    }

    @Override
    public final void onDonePressed() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.usage_information)
                .setMessage(R.string.room_refresh_to_retrieve_zigbee_states)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Persists the device from the catalog, adds it to the area, redraws the area and starts the
     * next connect step for the device's type.
     */
    private final class CreateDeviceTask extends BaseTask<Void, Void> {

        private Area area;
        private Entity device;

        public CreateDeviceTask(Activity activity) {
            super(activity);
        }

        @Override
        protected final void onPreExecute() {

            // Create a progress dialog while waiting for the services
            ProgressDialog progressDialog = Dialogs.createProgressDialog(getContext());
            progressDialog.setTitle(R.string.adding_device);
            progressDialog.setMessage(getContext().getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            setDialog(progressDialog);

            super.onPreExecute();

            // Area and device are read here on the UI thread before call runs on the executor, so
            // call works on fixed references.
            this.area = RoomActivity.this.area;
            this.device = RoomActivity.this.device;
        }

        @Override
        protected final Integer call() throws Exception {

            if (this.device instanceof Device) {
                // Persist device on Home
                new CreateDevice((Device) this.device).execute();
            }

            // Add the entity to the area and persist the area
            this.area.add(this.device);
            new UpdateArea(this.area).execute();

            // Every call in these tasks returns 200 when it finishes without an exception.
            return 200;
        }

        @Override
        protected final void onSuccess() {
            super.onSuccess();

            // Update the entities
            updateView(this.area);

            // Non-Device entities are only shown; they skip the connect flow.
            if (!(this.device instanceof Device)) {
                return;
            }

            Device device = (Device) this.device;

            if (device instanceof ZigbeeDevice) {

                Intent intent;
                // Lights, remotes, multi-purpose, smoke and leakage sensors open their own
                // installation screen with RENAME set. The result comes back under
                // REQUEST_CONNECT_DEVICE.
                switch (device.getDeviceType()) {
                    // These devices have their own installation screen
                    case ZIGBEE_LIGHT:

                        intent = new Intent(RoomActivity.this, InstallZigbeeLightActivity.class);
                        intent.putExtra("RENAME", true);
                        intent.putExtra(Extras.EXTRA_DEVICE, device);
                        startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
                        break;

                    case ZIGBEE_LIGHT_LINK_REMOTE:

                        intent = new Intent(RoomActivity.this, InstallZigbeeRemoteActivity.class);
                        intent.putExtra("RENAME", true);
                        intent.putExtra(Extras.EXTRA_DEVICE, device);
                        startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
                        break;

                    case ZIGBEE_MULTI_PURPOSE_SENSOR:

                        intent = new Intent(RoomActivity.this, InstallZigbeeSensorActivity.class);
                        intent.putExtra("RENAME", true);
                        intent.putExtra(Extras.EXTRA_DEVICE, device);
                        startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
                        break;

                    case ZIGBEE_SMOKE_SENSOR:

                        intent = new Intent(RoomActivity.this, InstallZigbeeSmokeSensorActivity.class);
                        intent.putExtra("RENAME", true);
                        intent.putExtra(Extras.EXTRA_DEVICE, device);
                        startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
                        break;

                    case ZIGBEE_LEAKAGE_SENSOR:

                        intent = new Intent(RoomActivity.this, InstallZigbeeWaterSensorActivity.class);
                        intent.putExtra("RENAME", true);
                        intent.putExtra(Extras.EXTRA_DEVICE, device);
                        startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
                        break;

                    // Other Zigbee types use the same connect options dialog as non-Zigbee
                    // devices. Its choice arrives in onConnectOptionPressed.
                    default:

                        ConnectOptionDialogFragment
                                .newInstance(device)
                                .show(getSupportFragmentManager(), "CONNECT_OPTION_FRAGMENT");
                        break;
                }

            } else {

                // Show the dialog to connect a non-zigbee device
                ConnectOptionDialogFragment
                        .newInstance(device)
                        .show(getSupportFragmentManager(), "CONNECT_OPTION_FRAGMENT");
            }

            // The created device becomes the current device for the connect and naming callbacks
            // that follow.
            RoomActivity.this.device = device;
        }
    }

    /**
     * Gets run in an async task, first it shows a progress dialog and then it renames the
     * device, persists it and posts an update.
     */
    private final class UpdateDeviceNameTask extends BaseTask<Void, Void> {

        /**
         * The name is set on the entity inside call, on the executor, before it is persisted.
         */
        private Entity device;
        private String name;

        public UpdateDeviceNameTask(Activity activity, Entity device, String name) {
            super(activity);

            this.device = device;
            this.name = name;
        }

        @Override
        protected final void onPreExecute() {

            // Create a progress dialog while waiting for the services
            ProgressDialog progressDialog = Dialogs.createProgressDialog(getContext());
            progressDialog.setTitle(R.string.updating_device);
            progressDialog.setMessage(getContext().getString(R.string.please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            setDialog(progressDialog);

            super.onPreExecute();
        }

        @Override
        protected final Integer call() throws Exception {

            // Update the name
            this.device.setName(this.name);

            // Persist
            if (this.device instanceof Device) {
                // Only Device entities are persisted here; other entities keep the new name only
                // in memory.
                new UpdateDevice((Device) this.device).execute();
            } else {
                Log.d("TODO: implement me for updating groups!");
            }

            return 200;
        }

        @Override
        protected final void onSuccess() {
            super.onSuccess();

            // Post update
            this.device.post(this.device);

            // Posting the renamed entity updates its views, and then the flow ends in
            // onDeviceFinished.
            onDeviceFinished();
        }
    }

    /**
     * Sends one dim action while recording the state version the app expects afterwards, so
     * updateState skips older states.
     */
    private final class DimTask extends BaseTask<Void, Void> {

        private Action action;
        private Entity entity;

        public DimTask(Activity activity, Action action) {
            super(activity);
            entity = action.entity;
            this.action = action;
        }

        @Override
        protected final Integer call() throws Exception {
            // With a global version of 40 the expected version becomes 41: an incoming 41 is
            // ignored and 42 is applied. If the command throws, the expectation falls back to 40
            // and the error is passed on.
            final int currentVersion = getCurrentGlobalStateVersion();
            try {
                appStateVersions.put(entity, currentVersion + 1);
                new ControlEntityTask(entity, action).call();
            } catch (Exception e) {
                appStateVersions.put(entity, currentVersion);
                throw e;
            }
            return 200;
        }

        @Override
        protected final void onError(Integer code) {

            // Code 17 is dropped without the base error handling; every other code goes to
            // BaseTask.
            if (code == 17) {
                // Error code 17 is not reported
                return;
            }

            super.onError(code);
        }

    }

    /**
     * Sends a group dim while expecting one version step for each device in the group.
     */
    private final class DimZigbeeLightGroupTask extends BaseTask<Void, Void> {

        private GroupAction action;
        private Group group;

        public DimZigbeeLightGroupTask(Activity activity, Group group, GroupAction action) {
            super(activity);
            this.group = group;
            this.action = action;
        }

        @Override
        protected final Integer call() throws Exception {
            final int currentVersion = getCurrentGlobalStateVersion();
            try {
                // A group of 3 devices at global version 40 expects 43, so per-device updates up
                // to 43 don't undo the slider value.
                appStateVersions.put(group, currentVersion + group.devices.size());
                new ControlGroupDimTask(group, action).call();
            } catch (Exception e) {
                appStateVersions.put(group, currentVersion);
                throw e;
            }
            return 200;
        }

        @Override
        protected final void onError(Integer code) {

            if (code == 17) {
                // Error code 17 is not reported
                return;
            }

            super.onError(code);
        }
    }

    /**
     * Reads the area and its entities from the database on the executor and posts the result on
     * the shared bus.
     */
    private final class LoadAreaFromDatabaseTask extends BaseTask<Void, Area> {

        private long areaId;

        public LoadAreaFromDatabaseTask(Activity activity, long areaId) {
            super(activity);

            this.areaId = areaId;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final Integer call() throws Exception {

            Database database = ApplicationContext.getInstance().database;
            HomeDataController controller = new HomeDataController(database, homeId);
            // Developer builds load every entity of the area; otherwise getAreaWithEntities
            // decides which entities come back.
            Area area = Debugging.isDeveloper() ? controller.getAreaWithAllEntities(this.areaId) : controller.getAreaWithEntities(this.areaId);

            // Every RoomActivity registered on the static bus receives this event in
            // onAreaAvailable, on the main thread.
            bus.post(new AreaAvailableEvent(area));

            return 200;
        }

        /**
         * Carries the loaded area from the executor thread to onAreaAvailable.
         */
        public final class AreaAvailableEvent {
            public Area area;

            public AreaAvailableEvent(Area area) {
                this.area = area;
            }
        }
    }
}
