/*
 * Lets the user edit one room's devices: rename, reorder, delete, move to another room, connect,
 * and invert shutter direction. onCreate loads the area from the database or from saved state and
 * keeps a copy as a snapshot. The list adapter edits the area in place and reports button presses
 * through the Callback methods below. Leaving the screen compares the area with the snapshot and,
 * when they differ, passes both to DeviceController2, whose callbacks close the shared progress
 * dialog and finish. Connecting runs ConnectTask under a countdown dialog, and its outcome arrives
 * as events on a static EventBus that the activity registers on between onCreate and onDestroy.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.adapters.DeviceControlEditAdapter;
import com.veltanix.smarthome.commons.business.ControlEntity;
import com.veltanix.smarthome.commons.business.UpdateArea;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.fragments.dialogs.ConnectOptionDialogFragment;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Zone;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.IActuator;
import com.veltanix.smarthome.commons.models.devices._433.Actuator;
import com.veltanix.smarthome.commons.models.devices.brel.BrelActuator;
import com.veltanix.smarthome.commons.models.devices.somfy.SomfyActuator;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeDevice;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.tasks.BaseTask;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.ErrorHandler;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.StandardCharsets;
import com.veltanix.smarthome.ics2000.features.devices.groups.ZigbeeGroupActivity;
import com.veltanix.smarthome.ics2000.features.devices.installation.Helper;
import com.veltanix.smarthome.views.CustomActionBar;
import com.veltanix.smarthome.views.SingleListView;
import com.veltanix.smarthome.views.ics2000.dialogs.SelectAreaDialogView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomEditActivity extends TraceableActivity implements DeviceControlEditAdapter.Callback, ConnectOptionDialogFragment.Callback, ConnectDialogFragment.Callback, DeleteZigbeeLightGroupTask.Callback, UpdateAreaAndDevicesTask.Callback, CustomActionBar.ActionBarListener {
    private static EventBus bus = new EventBus();
    private ConnectTask connectTask;
    private ConnectDialogFragment connectDialogFragment;
    /**
     * The entity last chosen for connecting. It is saved in onSaveInstanceState so the connect
     * event handlers still have it after the activity is recreated.
     */
    private Entity device;
    /**
     * The chosen connect option. It is read in onConnectAborted to decide whether an abort must be
     * sent to the device.
     */
    private ConnectOption method;
    private CountDownTimer timer;

    private DeviceControlEditAdapter deviceEditAdapter;
    /**
     * One progress dialog slot is shared by the save, delete and update flows, and their result
     * callbacks dismiss whatever it holds.
     */
    private Dialog dialog;
    /**
     * area is the working copy that the adapter edits. original is the snapshot it is compared
     * against when leaving the screen.
     */
    protected Area area;
    protected Area original;
    private SmartHomeContext smartHomeContext;
    long homeId;
    private ApplicationContext applicationContext;

    /**
     * Saves the snapshot next to the edited area. Without it, onCreate would take a new snapshot
     * from the already edited area, and pending edits would no longer differ from it when leaving.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(Extras.EXTRA_HOME_ID, homeId);
        outState.putSerializable(Extras.EXTRA_AREA, area);
        outState.putSerializable("original", original);
        outState.putSerializable(Extras.EXTRA_DEVICE, device);
    }

    /**
     * A fresh start reads the home and area ids from the intent, with -1 when either is missing. A
     * restart reads everything back from the bundle and posts the area and each entity again.
     */
    @SuppressWarnings("unchecked") @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applicationContext = (ApplicationContext) getApplicationContext();
        smartHomeContext = applicationContext.getSmartHomeContext();

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            homeId = intent.getLongExtra(Extras.EXTRA_HOME_ID, -1);
            long areaId = intent.getLongExtra(Extras.EXTRA_AREA_ID, -1);

            Database db = applicationContext.database;
            HomeDataController homeDataController = new HomeDataController(db, homeId);
            // Developer builds load the area with all its entities through getAreaWithAllEntities.
            // Other builds use getAreaWithEntities.
            area = (Debugging.isDeveloper()) ? homeDataController.getAreaWithAllEntities(areaId) : homeDataController.getAreaWithEntities(areaId);
        }
        else {
            homeId = savedInstanceState.getLong(Extras.EXTRA_HOME_ID);
            area = (Area) savedInstanceState.getSerializable(Extras.EXTRA_AREA);
            original = (Area) savedInstanceState.getSerializable("original");
            area.post(area);

            device = (Entity) savedInstanceState.getSerializable(Extras.EXTRA_DEVICE);

            for (Entity e : area.entities) {
                e.post(e);
            }
        }
        // The snapshot is taken after loading, and a restore keeps the saved one. Adapter edits such as renames and
        // reordering change area, not original, and onBackPressed compares the two to decide
        // whether a save is needed.
        if (original == null) original = area.copy();

        deviceEditAdapter = new DeviceControlEditAdapter(this, area.entities);
        deviceEditAdapter.callback = this;

        SingleListView listView = (SingleListView) View.inflate(this, R.layout.single_list_view, null);
        listView.setViewListener(this);
        listView.hideEditButton();
        listView.hideActionButton();
        listView.showDoneButton();

        listView.setAdapter(deviceEditAdapter);
        listView.setTitle(area.getName());
        setContentView(listView);

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // A ConnectDialogFragment that the fragment manager restored has no ConnectTask or timer
        // behind it any more, since neither is saved. It is therefore removed so it does not stay
        // on screen without progress.
        Fragment fragment = supportFragmentManager.findFragmentByTag("ConnectDialogFragment");
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commit();
        }

        RoomEditActivity.bus.register(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        RoomEditActivity.bus.unregister(this);
    }

    /**
     * The install wizards (REQUEST_CONNECT_DEVICE) and the group screen (50) store their changes
     * themselves. On RESULT_OK the room's entities and the snapshot take the stored data, so the
     * list shows it and it does not count as an unsaved edit.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each stored entity is matched to the area and the snapshot by id and copied into both.
        // The stored data then shows in the list without making the area differ from the snapshot.
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == RoomActivity.REQUEST_CONNECT_DEVICE || requestCode == 50) && resultCode == RESULT_OK) {
            HomeDataController homeDataController = new HomeDataController(applicationContext.database, homeId);
            Area stored = (Debugging.isDeveloper()) ? homeDataController.getAreaWithAllEntities(area.id) : homeDataController.getAreaWithEntities(area.id);
            for (Entity entity : stored.entities) {
                for (Entity e : area.entities) if (e.id == entity.id) e.consume(entity);
                for (Entity e : original.entities) if (e.id == entity.id) e.consume(entity);
            }
            updateView(area);
        }
    }

    /**
     * The area observer is added in onStart and removed in onStop, so the activity only observes
     * the area while it is visible.
     */
    @Override protected void onStart() {
        super.onStart();
        area.addObserver(this);
    }

    /**
     * A running connect attempt is cancelled when the screen stops. Its reference is also cleared,
     * so onConnectCancelPressed skips the cancel.
     */
    @Override protected void onStop() {
        super.onStop();
        area.removeObserver(this);
        if (connectTask != null) connectTask.cancel(true);
        connectTask = null;
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true) public void onEventMainThread(Area area) {
        updateView(area);
    }

    /**
     * Points the adapter at the given area's entity list and redraws the list. This is also used
     * for the area passed in by the event handler, not only the activity's own.
     */
    private void updateView(Area area) {
        for (Entity e : area.entities) {
            e.post(e);
        }

        deviceEditAdapter.devices = area.entities;
        deviceEditAdapter.notifyDataSetChanged();
    }

    /**
     * When nothing changed, the screen closes at once with RESULT_CANCELED. Otherwise a
     * non-cancelable progress dialog stays up until one of the three onAreaAndDevices callbacks
     * below closes it.
     */
    @Override public void onBackPressed() {
        if (area.isEqualTo(original)) {
            setResult(RESULT_CANCELED);
            navigateBack();
        }
        else {
            ProgressDialog progressDialog = Dialogs.createProgressDialog(this);
            progressDialog.setTitle(R.string.updating_area);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            dialog = progressDialog;
            dialog.show();

            new DeviceController2().updateArea(original, area, this);
        }
    }

    /**
     * The snapshot is refreshed before the isFinishing check, so it matches the stored state even
     * when the activity is already closing.
     */
    @Override public final void onAreaAndDevicesUpdated(Area area) {
        original = area.copy();
        if (!isFinishing()) {
            dialog.dismiss();
            setResult(RESULT_OK);
            navigateBack();
        }
    }

    /**
     * Some devices failed but the rest were stored, so the result is still RESULT_OK. The toast
     * uses the failure count with the singular or plural word; for example, 1 gives "device" and 3
     * gives "devices".
     */
    @Override public final void onAreaAndDevicesUpdated(Area area, Map<Entity, Integer> errors) {
        original = area.copy();
        if (!isFinishing()) {
            dialog.dismiss();
            int size = errors.size();
            Toast.makeText(this, String.format(Locale.US, getString(R.string.failed_to_update_x_x_android), size, getString(size > 1 ? R.string.devices : R.string.device).toLowerCase()), Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            navigateBack();
        }
    }

    /**
     * The OK button cancels the error dialog, and the cancel listener then sets RESULT_OK and
     * leaves. Pressing OK and dismissing with back therefore both close the screen.
     */
    @Override public final void onAreaAndDevicesUpdateFailed(int statuscode) {
        if (!isFinishing()) {
            dialog.dismiss();
            new ErrorHandler(this).
            buildDialog(statuscode).
            setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override public final void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            }).
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override public final void onCancel(DialogInterface dialogInterface) {
                    setResult(RESULT_OK);
                    navigateBack();
                }
            }).
            show();
        }
    }

    /**
     * Calls the superclass onBackPressed directly to skip this class's override, which would
     * compare and save again. overridePendingTransition(0, 0) turns off the closing animation.
     */
    final void navigateBack() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Moves one entity from one area to another and writes the membership rows to the database
     * right away, outside the compare-and-save flow used when leaving the screen.
     */
    class MoveDeviceTask extends BaseTask<Void, Void> {
        private Entity device;
        private Area from;
        private Area to;

        public MoveDeviceTask(Activity activity, Entity device, Area from, Area to) {
            super(activity);
            this.device = device;
            this.from = from;
            this.to = to;
        }

        protected void onPreExecute() {
            ProgressDialog progressDialog = com.veltanix.smarthome.commons.utils.Dialogs.createProgressDialog(getContext());
            progressDialog.setTitle(R.string.updating_area);
            progressDialog.setMessage(getContext().getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            setDialog(progressDialog);
            super.onPreExecute();
        }

        @Override protected final Integer call() throws Exception {
            // The index is taken before removal because the later members shift down into it. For
            // example, moving B out of [A, B, C, D] gives index 1, leaves [A, C, D], and rewrites
            // C and D.
            int index = this.from.entities.indexOf(device);
            if (this.from.contains(device)) {
                final Home home = applicationContext.getSmartHomeContext().home;

                Database db = ApplicationContext.getInstance().database;
                from.removeMember(device);
                db.memberDao.delete(home.id, device.id, from.id);

                // re-store the positions of the members that moved up
                for (int i = index; i < from.entities.size(); i++) {
                    Entity entity = from.entities.get(i);
                    db.memberDao.update(home.id, entity, from);
                }
                // The entity is added to the target area and a membership row is created for it.
                // Both areas are then pushed through UpdateArea.
                to.add(device);
                db.memberDao.create(home.id, device, to);

                new UpdateArea(from).execute();
                new UpdateArea(to).execute();
                from.post(from);
            }
            // Returns 200 whether or not the entity was found in the source area.
            return 200;
        }
    }

    @Override public final void onDonePressed() {
        onBackPressed();
    }

    @Override public final void onAddPressed() {

    }

    @Override public final void onWarningPressed() {

    }

    /**
     * Zigbee light groups are deleted with deleteZigbeeLightGroup, and every other entity with
     * deleteEntity. The results come back through the delete callbacks below, which dismiss this
     * dialog.
     */
    @Override public final void onDeletePressed(Entity entity) {
        ProgressDialog progressDialog = Dialogs.createProgressDialog(this);
        progressDialog.setTitle(R.string.deleting_device);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        dialog = progressDialog;
        dialog.show();

        if (entity instanceof ZigbeeLightGroup) {
            new DeviceController2().deleteZigbeeLightGroup((ZigbeeLightGroup) entity, this);
        }
        else {
            new DeviceController2().deleteEntity(entity, this);
        }
    }

    /**
     * The delete is already stored, so the area's dataVersion is copied into the snapshot. When
     * the room is now empty, onBackPressed closes the screen through the usual compare path.
     */
    @Override public final void onEntityDeleted(Entity entity) {
        original.dataVersion = area.dataVersion;
        if (!isFinishing()) {
            dialog.dismiss();
            if (area.isEmpty()) {
                onBackPressed();
            } else {
                updateView(area);
            }
        }
    }

    /**
     * The neutral button opens the group screen for this group through onEditPressed, so the user
     * can see its lights.
     */
    @Override public final void onGroupDeleteFailed(ZigbeeLightGroup zigbeeLightGroup, Map<Device, Integer> deviceErrors) {
        if (!isFinishing()) {
            dialog.dismiss();

            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override public final void onClick(DialogInterface dialog, int which) {
                    onEditPressed(zigbeeLightGroup);
                }
            };

            new AlertDialog.Builder(this).
            setTitle(R.string.could_not_remove_group).
            setMessage(R.string.zigbee_group_turn_lights_on).
            setPositiveButton(R.string.ok, null).
            setNeutralButton(R.string.show_lights, onClickListener).
            show();
        }
    }

    @Override public final void onEntityDeleteFailed(int statusCode) {
        if (!isFinishing()) {
            dialog.dismiss();
            // For status code 0x35 this shows the unable_to_delete_device dialog with the message
            // about scenes and rules. Every other code falls back to the ErrorHandler default
            // dialog.
            new ErrorHandler(this) {
                @Override public void showDialog(int statusCode) {
                    if (statusCode == 0x35) {
                        Dialogs.createAlertDialog(R.string.unable_to_delete_device, R.string.room_cant_delete_device_used_in_scene_or_rule, context).show();
                    }
                    else {
                        super.showDialog(statusCode);
                    }
                }
            }.showDialog(statusCode);
        }
    }

    /**
     * Swaps the entity with the one above it. An index of 0 (already first) or -1 (not found)
     * leaves the order unchanged. For example, index 3 swaps with 2. Only area changes, so leaving
     * the screen stores the new order.
     */
    @Override public final void onMoveUpPressed(Entity entity) {
        int index = area.entities.indexOf(entity);
        if (index > 0) {
            Collections.swap(area.entities, index, index - 1 );
        }
        updateView(area);
    }

    /**
     * Target rooms come from the home's default zone and exclude the current area. Hidden rooms
     * are offered only to developer accounts. When no room qualifies, a toast is shown and no
     * dialog appears.
     */
    @Override public final void onMoveToPressed(final Entity entity) {
        List<Area> areas = new ArrayList<Area>();

        Database db = applicationContext.database;
        Zone defaultZone = new HomeDataController(db, homeId).getDefaultZone();

        boolean developer = Debugging.isDeveloper(smartHomeContext.account.email);
        for (Area a : defaultZone.areas) {
            if (!a.equals(area) && (developer || a.isVisible())) {
                areas.add(a);
            }
        }

        if (!areas.isEmpty()) {
            final SelectAreaDialogView selectAreaDialog = new SelectAreaDialogView(this, areas);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.move_device);
            builder.setView(selectAreaDialog);
            builder.setPositiveButton(R.string.move, new DialogInterface.OnClickListener() {
                @Override public final void onClick(DialogInterface dialog, int which) {
                    Area selectedArea = selectAreaDialog.getSelectedArea();
                    // Picking the current area does nothing. After a successful move the snapshot
                    // takes the area's dataVersion, and an emptied room closes through
                    // onBackPressed.
                    if (!area.equals(selectedArea)) new MoveDeviceTask(RoomEditActivity.this, entity, area, selectedArea) {
                        @Override protected final void onSuccess() {
                            super.onSuccess();
                            original.dataVersion = area.dataVersion;
                            if (area.isEmpty()) onBackPressed();
                        }
                    }.execute();
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
        else {
            Toast.makeText(this, R.string.room_no_rooms_to_move_to, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Entities that are not a Device are only logged. For a Device, the entity is kept in device
     * for the connect option and event handlers.
     */
    @Override public final void onConnectPressed(Entity entity) {
        if (!(entity instanceof Device)) {
            Log.d("onConnectPressed - Can't connect because it is not a 'Device' !");
            return;
        }
        Helper.connect(this, (Device) entity);
        this.device = entity;
    }

    @Override public final void onConnectOptionPressed(ConnectOption option) {
        // The option is stored before the type check, so onConnectAborted can read it whenever an
        // attempt was started.
        this.method = option;
        if (!(device instanceof Device)) {
            Log.d("onConnectOptionPressed - Can't connect because it is not a 'Device' !");
            return;
        }

        connectDialogFragment = ConnectDialogFragment.newInstance(option.title, option.instruction, option.message);
        // The dialog's maximum progress is the option's timeout in milliseconds. The timer below
        // ticks every 100 ms and sets progress to the elapsed time. For example, a timeout of
        // 30000 with 12000 left gives 18000.
        connectDialogFragment.setMaxProgress(option.timeout);
        connectDialogFragment.setIndeterminate(option.isIndeterminate());
        connectDialogFragment.show(getSupportFragmentManager(), "ConnectDialogFragment");

        connectTask = new ConnectTask((Device) device, option, bus);
        connectTask.execute();
        final int millisToCountDown = option.timeout;

        timer = new CountDownTimer(millisToCountDown, 100) {
            @Override public final void onTick(long millisUntilFinished) {
                runOnUiThread(new Runnable() {
                    @Override public final void run() {
                        connectDialogFragment.setProgress((int) (millisToCountDown - millisUntilFinished));
                    }
                });
            }

            @Override public final void onFinish() {
                // The last tick can arrive before zero, so onFinish sets progress to the full
                // timeout to fill the bar.
                connectDialogFragment.setProgress(millisToCountDown);
            }
        };
        timer.start();
    }

    /**
     * The timer is always stopped here, but the task is cancelled only if onStop has not already
     * cancelled and cleared it.
     */
    @Override public final void onConnectCancelPressed() {
        timer.cancel();
        if (connectTask != null) connectTask.cancel(true);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN) public void onConnectSuccess(ConnectTask.ConnectSuccessEvent event) {
        timer.cancel();
        connectDialogFragment.dismiss();
        updateView(area);
        Toast.makeText(this, R.string.successfully_connected, Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN) public void onConnectFailed(ConnectTask.ConnectFailedEvent event) {
        timer.cancel();
        connectDialogFragment.dismiss();
        if (device instanceof ZigbeeDevice) {
            new AlertDialog.Builder(this).
            setTitle(R.string.failed_to_connect).
            setMessage(R.string.error_failed_to_connect_zigbee_device).
            setPositiveButton(R.string.ok, null).
            setNegativeButton(R.string.installation_video, new DialogInterface.OnClickListener() {
                @Override public final void onClick(DialogInterface dialog, int which) {
                    Uri url = HttpFactory.getRedirectUri(HttpFactory.Category.VIDEOS, HttpFactory.Item.ZIGBEE);
                    startActivity(new Intent(Intent.ACTION_VIEW, url));
                }
            }).
            show();
        }
        else {
            new AlertDialog.Builder(this).
            setTitle(R.string.failed_to_connect).
            setMessage(R.string.connect_could_not_connect).
            setPositiveButton(R.string.ok, null).
            show();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN) public void onConnectAborted(ConnectTask.ConnectAbortedEvent event) {
        timer.cancel();
        if (method.method == 2 || method.method == 3 || (device instanceof ZigbeeDevice)) {
            if (device instanceof Device) {
                connectDialogFragment.setIndeterminate(true);
                connectDialogFragment.setAbortingMessage();
                connectDialogFragment.disableCancel();

                new AbortConnectTask((Device) device, method, bus).execute();
            }
            else {
                Log.d("onConnectAborted - device is not a 'Device' !");
                connectDialogFragment.dismiss();
            }
        }
        else {
            connectDialogFragment.dismiss();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN) public void onAbortFinished(AbortConnectTask.AbortTaskFinishedEvent event) {
        if (connectDialogFragment != null) {
            connectDialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Names are limited to 111 UTF-8 bytes, not characters. A 111-letter ASCII name is accepted,
     * but 56 two-byte characters make 112 bytes and are rejected. A rejected name is not set, so
     * the entity keeps its previous name.
     */
    @Override public final void onNameChanged(Entity entity, Editable editable) {
        String name = editable.toString();
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > (112 - 1)) {
            Toast.makeText(this, R.string.name_is_too_long, Toast.LENGTH_LONG).show();
            return;
        }
        entity.setName(name);
    }

    /**
     * Brel actuators only get an explanation dialog. Somfy actuators send an invert action through
     * ControlTask. 433 Actuators also store the device record and update their info after success.
     * Any other actuator type does nothing.
     */
    @Override public final void onInvertPressed(final IActuator actuator) {
        if (actuator instanceof BrelActuator) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.invert_direction_of_rotation);
            builder.setMessage(R.string.connect_brel_invert);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        }
        else if (actuator instanceof SomfyActuator) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.invert_direction_of_rotation);
            builder.setMessage(R.string.room_somfy_intro_invert_direction_message);
            builder.setPositiveButton(R.string.invert, new DialogInterface.OnClickListener() {
                @Override public final void onClick(DialogInterface dialog, int which) {
                    final Action action = actuator.actions().invert();
                    new ControlTask(RoomEditActivity.this, action).execute();
                }
            });
            builder.setNegativeButton(R.string.back, null);
            builder.show();
        }
        else if (actuator instanceof Actuator) {
            final Actuator shutterActuator = (Actuator) actuator;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.invert_direction_of_rotation);
            builder.setMessage(R.string.room_invert_direction_of_shutter_rotation_message);
            builder.setPositiveButton(R.string.invert, new DialogInterface.OnClickListener() {
                @Override public final void onClick(DialogInterface dialog, int which) {
                    final Action action = shutterActuator.actuatorComponent.invert();
                    new ControlTask(RoomEditActivity.this, action) {
                        @Override protected Integer call() throws Exception {
                            // The invert command runs first through the parent call, then the
                            // device record is written with deviceDao, and the status code of the
                            // command is returned.
                            int statusCode = super.call();
                            Database db = ApplicationContext.getInstance().database;
                            db.deviceDao.update(homeId, shutterActuator);
                            return statusCode;
                        }

                        @Override protected void onSuccess() {
                            super.onSuccess();
                            // Writes getInvertedValue into slot 4 of the actuator's info list once
                            // the task reports success.
                            shutterActuator.info.set(4, shutterActuator.getInvertedValue());
                        }
                    }.execute();
                }
            });
            builder.setNegativeButton(R.string.back, null);
            builder.show();
        }
    }

    /**
     * Request code 50 makes onActivityResult reload the room when the group screen returns
     * RESULT_OK. The area id is taken from the intent that opened this screen.
     */
    @Override public final void onEditPressed(ZigbeeLightGroup group) {
        Intent intent = new Intent(this, ZigbeeGroupActivity.class);
        intent.putExtra(Extras.EXTRA_HOME_ID, ApplicationContext.getInstance().getSmartHomeContext().home.id);
        intent.putExtra(Extras.EXTRA_GROUP_ID, group.id);
        intent.putExtra(Extras.EXTRA_AREA_ID, getIntent().getLongExtra(Extras.EXTRA_AREA_ID, -1));
        startActivityForResult(intent, 50);
    }

    @Override public final void onEditPressed() {

    }

    /**
     * Sends one Action through ControlEntity under an "inverting direction" progress dialog. It
     * returns 200 after execute returns.
     */
    class ControlTask extends BaseTask<Void, Void> {
        private Action action;

        public ControlTask(Activity activity, Action action) {
            super(activity);
            this.action = action;
        }

        protected void onPreExecute() {
            ProgressDialog progressDialog = com.veltanix.smarthome.commons.utils.Dialogs.createProgressDialog(getContext());
            progressDialog.setTitle(R.string.inverting_direction_of_rotation);
            progressDialog.setMessage(getContext().getString(R.string.please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            setDialog(progressDialog);
            super.onPreExecute();
        }

        @Override protected Integer call() throws Exception {
            new ControlEntity(action).execute();
            return 200;
        }
    }

    // Hides the soft keyboard when a touch ends outside the focused text field
    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        // The focus is read before and after super.dispatchTouchEvent, so the touch is first
        // delivered to its target and the check then uses the view that is focused afterwards.
        View currentFocus = getCurrentFocus();
        boolean handled = super.dispatchTouchEvent(event);
        if (currentFocus instanceof EditText) {
            View focusedView = getCurrentFocus();
            int[] location = new int[2];
            if (focusedView != null) {
                focusedView.getLocationOnScreen(location);
                // Converts the raw screen position into the field parent's coordinates. For
                // example, with left 20, screen x 50 and raw x 40, x is 40 + 20 - 50 = 10, which
                // is less than 20, so the touch counts as outside.
                float x = (event.getRawX() + focusedView.getLeft()) - location[0];
                float y = (event.getRawY() + focusedView.getTop()) - location[1];
                // The keyboard is hidden only when the finger lifts outside the field. Touches
                // inside the field keep it open.
                if (event.getAction() == MotionEvent.ACTION_UP && (x < focusedView.getLeft() || x >= focusedView.getRight() || y < focusedView.getTop() || y > focusedView.getBottom())) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View windowFocus = getWindow().getCurrentFocus();
                    if (windowFocus != null) {
                        inputMethodManager.hideSoftInputFromWindow(windowFocus.getWindowToken(), 0);
                    }
                }
            }
        }
        return handled;
    }
}
