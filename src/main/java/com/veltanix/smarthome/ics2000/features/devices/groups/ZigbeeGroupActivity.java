/*
 * Lets the user pick Zigbee lights for a new or existing light group, then creates or updates that
 * group and hands off to a rename screen. onCreate loads the group when an id is known, and then
 * the areas; onAreasAvailable builds the list of section headers and checkable device view models,
 * and starts a refresh whose callback holds back data and state updates until onRefreshComplete
 * applies them and shows the selection fragment. onDonePressed turns the checked rows into a
 * create, an update or a plain finish, and the task callbacks below decide between renaming,
 * finishing or reloading. The group, viewModels, fragment and refreshTask fields are shared by all
 * of these paths, and live StateUpdateEvents patch the same view models between onStart and
 * onStop.
 */
package com.veltanix.smarthome.ics2000.features.devices.groups;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.ThemedActivity;
import com.veltanix.smarthome.commons.fragments.LoadingFragment;
import com.veltanix.smarthome.commons.fragments.TextFragment;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.SectionHeader;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLight;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.commons.net.MessageService;
import com.veltanix.smarthome.commons.parsers.events.StateUpdateEvent;
import com.veltanix.smarthome.commons.utils.Collections;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.ErrorHandler;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.ics2000.features.devices.DeviceController2;
import com.veltanix.smarthome.ics2000.features.devices.GetAreasTask;
import com.veltanix.smarthome.ics2000.features.devices.RefreshTask;
import com.veltanix.smarthome.ics2000.features.devices.RenameActivity;
import com.veltanix.smarthome.views.CustomActionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZigbeeGroupActivity extends ThemedActivity implements SwipeRefreshLayout.OnRefreshListener,
        GetAreasTask.Callback, CreateZigbeeGroupTask.Callback, DeviceSelectionFragment.Callback,
        GetZigbeeGroupTask.Callback, GroupAndUngroupDevicesTask.Callback,
        CustomActionBar.ActionBarListener {

    /**
     * Holds the data and state lists a refresh delivers and applies them only in
     * onRefreshComplete, so data is always consumed before states. The lists are cleared there, so
     * the next refresh starts empty. The same instance serves the initial refresh, pull-to-refresh
     * and the offline-light refresh.
     */
    final RefreshTask.Callback refreshCallback = new RefreshTask.Callback() {
        private List<Entity> dataUpdates;
        private List<StateUpdateEvent> stateUpdates;

        @Override
        public final void onStatesChanged(List<StateUpdateEvent> stateUpdates) {
            this.stateUpdates = stateUpdates;
        }

        // Partial failures are only logged; the states that did arrive are still applied on
        // completion.
        @Override
        public final void onStatesChanged(List<StateUpdateEvent> stateUpdates, Map<Long, Integer> errorCodes) {
            this.stateUpdates = stateUpdates;
            Log.e(String.format(Locale.US, "Failed to update %d entities", errorCodes.size()));
        }

        @Override
        public final void onCouldNotGetStates(int errorCode) {
            new ErrorHandler(ZigbeeGroupActivity.this)
                    .showDialog(errorCode);
            Log.e(String.format(Locale.US, "Failed to update entities (%d )", errorCode));
        }

        @Override
        public final void onDataChanged(List<Entity> dataUpdates) {
            this.dataUpdates = dataUpdates;
        }

        @Override
        public final void onCouldNotGetData(int errorCode) {
            new ErrorHandler(ZigbeeGroupActivity.this)
                    .showDialog(errorCode);
        }

		// Data is applied before states because updateViewModels resets the checked flags from
		// device.groups. The Done button appears even when there are no lights; Done then finishes
		// with RESULT_OK because fragment is still null. commitAllowingStateLoss avoids an
		// exception if this callback arrives after the activity has saved its state.
		@Override
		public final void onRefreshComplete() {
			if (!isFinishing() && fragment != null)
                fragment.stopRefreshing();
            updateViewModels(dataUpdates);
            updateStates(stateUpdates);
            if (viewModels == null || viewModels.isEmpty())
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, TextFragment.newInstance(R.string.zigbee_group_no_zigbee_lights))
                        .commitAllowingStateLoss();
            else
                showDeviceSelectionFragmentWithDeviceViews(viewModels);
            actionBar.showDoneButton();
            dataUpdates = null;
            stateUpdates = null;
		}

		// Matches each entity to a view model by id; entities with no row, such as lights in
		// hidden areas, are skipped. Both checked and checkedOriginally are recomputed, so the
		// refreshed membership becomes the new baseline. Example: if group.id is 7 and
		// device.groups is [3, 7], the row is checked; with no group, no row is checked.
		private void updateViewModels(List<Entity> entities) {
			if (entities != null)
            	for (Entity entity : entities) {
            		CheckedDeviceViewModel deviceViewModel = findViewModelWithDeviceId(entity.id);
            		if (deviceViewModel != null) {
            			Device device = deviceViewModel.device;
            			device.consumeEntityData(entity);
            			boolean checked = group != null && device.groups.contains(group.id);
            			deviceViewModel.checked = checked;
            			deviceViewModel.checkedOriginally = checked;
            			deviceViewModel.post(deviceViewModel);
            		}
            	}
		}
    };
    /**
     * Null when the last refresh had no devices; a new refresh starts only when this is null or
     * done, so refreshes never overlap.
     */
    Future refreshTask;
    DeviceSelectionFragment fragment;
    CustomActionBar actionBar;
    /**
     * Flat list of SectionHeader and CheckedDeviceViewModel items in display order; null until
     * areas have loaded.
     */
    List<Observable> viewModels;
    private Area area;
    /**
     * Null means a new group will be created on Done; non-null means its membership will be
     * updated.
     */
    ZigbeeLightGroup group;
    private ProgressDialog progressDialog;
    private MessageService service;
    long homeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_view_with_action_bar);
        actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.hideDoneButton();
        actionBar.setViewListener(this);
        // The loading placeholder stays until onRefreshComplete replaces it with the list or the
        // no-lights text.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, LoadingFragment.newInstance())
                .commit();
        Intent intent = getIntent();
        homeId = intent.getLongExtra(Extras.EXTRA_HOME_ID, -1);
		// A saved GROUP_ID wins over the intent, because a group created in this screen is known
		// only through the saved state. Example: a fresh start without a group extra gives -1 and
		// goes straight to the areas.
		long groupId = savedInstanceState == null
				? intent.getLongExtra(Extras.EXTRA_GROUP_ID, -1)
				: savedInstanceState.getLong("GROUP_ID", intent.getLongExtra(Extras.EXTRA_GROUP_ID, -1));
		if (groupId == -1)
			new DeviceController2()
					.getAreas(homeId, this);
		else
			new DeviceController2()
					.getZigbeeGroup(homeId, groupId, this);
        // The reference taken here is released in onDestroy; observer registration follows onStart
        // and onStop.
        service = MessageService.getInstance(ApplicationContext.getInstance().getSmartHomeContext().home);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeping the id means a recreated activity reloads this group instead of creating a
        // second one.
        if (group != null)
            outState.putLong("GROUP_ID", group.id);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        service.releaseReference();
    }

    @Override
    protected void onStart() {
        super.onStart();
        service.addObserver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        service.removeObserver(this);
    }

	/**
	 * Also reused after a create or update with errors, so the list is rebuilt from the membership
	 * the server returned.
	 */
	@Override
	public final void onZigbeeGroupAvailable(final ZigbeeLightGroup group) {
		this.group = group;
		new DeviceController2()
				.getAreas(homeId, this);
	}

	/**
	 * The screen closes without an error dialog when the group cannot be loaded.
	 */
	@Override
	public final void onZigbeeGroupNotAvailable(int errorCode) {
		this.group = null;
		if (!isFinishing())
			finish();
	}

    /**
     * The area named by EXTRA_AREA_ID becomes the target area for createZigbeeGroup; if no area
     * matches, an empty new Area is used. Rows are built only from visible areas, while the
     * refresh covers the entities of every area.
     */
    @Override
    public final void onAreasAvailable(List<Area> areas) {
        long areaId = getIntent().getLongExtra(Extras.EXTRA_AREA_ID, -1);
		Area currentArea = new Area();
		for (Area a : areas) {
			if (a.id == areaId) {
				currentArea = a;
				break;
			}
		}
		this.area = currentArea;
        List<Area> visibleAreas = new ArrayList<>();
		for (Area a : areas)
			if (a.isVisible())
				visibleAreas.add(a);
        viewModels = createViewModels(visibleAreas);
        if (!isFinishing())
            refreshTask = refreshDataAndStates(getEntitiesThatCanBeGrouped(areas), refreshCallback);
    }

    /**
     * Gathers the entities of every area, hidden ones included, into a raw list so mixed entity
     * types can be added, then passes them through Collections.filter with ZigbeeLight.class.
     */
    private static List<Entity> getEntitiesThatCanBeGrouped(List<Area> areas) {
        List list = new ArrayList<>();
        for (Area area : areas)
            list.addAll(area.entities);
        return Collections.filter(list, ZigbeeLight.class);
    }

    /**
     * With no devices, the callback completes at once on the calling thread and null is returned.
     * The no-lights screen then appears without a network call, and the null keeps later refreshes
     * allowed.
     */
    private Future refreshDataAndStates(List<Entity> devices, RefreshTask.Callback callback) {
        if (devices.isEmpty()) {
        	callback.onRefreshComplete();
            return null;
        } else {
            return new DeviceController2()
                    .refresh(homeId, devices, callback);
        }
    }

    @Override
    public final void onAreasNotAvailable(int errorCode) {
        if (!isFinishing()) {
            new ErrorHandler(this)
                    .showDialog(errorCode);
        }
    }

    /**
     * Each area with at least one light gets a header followed by its light rows; areas without
     * lights add nothing. Example: area A with two lights and area B with none give [header A,
     * light, light].
     */
    private List<Observable> createViewModels(List<Area> areas) {
        List<Observable> list = new ArrayList<>();
        for (Area area : areas) {
			List<ZigbeeLight> lights = Collections.findAll(area.entities, ZigbeeLight.class);
			if (lights.size() > 0) {
				list.add(new SectionHeader(area.getName()));
				list.addAll(createCheckedDeviceViewModels(lights));
			}
        }
        return list;
    }

    /**
     * The initial check state comes from group.devices; the later refresh replaces it with the
     * device.groups test in updateViewModels.
     */
    private List<Observable> createCheckedDeviceViewModels(List<? extends Device> devices) {
        List<Observable> deviceViewModels = new ArrayList<>();
        for (Device device : devices) {
            boolean checked = group != null && group.devices.contains(device);
            CheckedDeviceViewModel deviceViewModel = new CheckedDeviceViewModel();
            deviceViewModel.device = device;
            deviceViewModel.checked = checked;
            deviceViewModel.checkedOriginally = checked;
            deviceViewModel.post(deviceViewModel);
            deviceViewModels.add(deviceViewModel);
        }
        return deviceViewModels;
    }

    /**
     * The selection is read from the ListView's checked positions rather than the view models'
     * flags, and rows that are not enabled are dropped even when checked. More than 20 devices
     * shows a dialog and sends nothing. When the set equals the current members in any order, no
     * request is made.
     */
    @Override
    public final void onDonePressed() {
        if (fragment == null) {
            finishSuccessful();
        } else {
            // Collect the enabled devices that are checked in the list
            List<Device> devices = new ArrayList<>();
            SparseBooleanArray checkedItemPositions = fragment.getListView().getCheckedItemPositions();
            for (int i = 0; i < fragment.adapter.getCount(); i++) {
                if (checkedItemPositions.get(i)) {
                    Observable item = fragment.adapter.getItem(i);
                    if (item instanceof CheckedDeviceViewModel) {
                        CheckedDeviceViewModel deviceViewModel = (CheckedDeviceViewModel) item;
                        if (deviceViewModel.isEnabled())
                            devices.add(deviceViewModel.device);
                    }
                }
            }
            if (devices.size() > 20)
                showMaximumMembersReachedDialog();
            else if (group == null) {
                progressDialog =
                		createProgressDialog(R.string.creating_zigbee_group);
                progressDialog.show();
                new DeviceController2()
                        .createZigbeeGroup(devices, area, this);
            } else if (Collections.equalsIgnoreOrder(devices,
                    java.util.Collections.unmodifiableList(group.devices)))
                checkForRenameOrFinishSuccessful();
            else {
                progressDialog =
                		createProgressDialog(R.string.updating_zigbee_group);
                progressDialog.show();
                new DeviceController2()
                        .updateZigbeeGroup(group, devices, this);
            }
        }
    }

	/**
	 * A newly created group always goes on to the rename screen, which also closes this one.
	 */
	@Override
	public final void onZigbeeGroupCreated(ZigbeeLightGroup group) {
		this.group = group;
		if (!isFinishing()) {
			progressDialog.dismiss();
			renameGroup();
		}
	}

	/**
	 * RESULT_OK is set because the group exists despite the failures. The screen stays open and
	 * reloads, and since group is now set, the next Done updates instead of creating.
	 */
	@Override
	public final void onZigbeeGroupCreatedWithErrors(ZigbeeLightGroup group,
			Map<Device, Integer> errors) {
		this.group = group;
		if (!isFinishing()) {
			progressDialog.dismiss();
			setResult(RESULT_OK);
			showGroupUpdateFailedDialog(errors.size());
            onZigbeeGroupAvailable(group);
		}
	}

	/**
	 * Clearing group makes the next Done attempt a fresh create.
	 */
	@Override
	public final void onZigbeeGroupCreationFailed(int errorCode) {
		this.group = null;
		if (!isFinishing()) {
			progressDialog.dismiss();
			new ErrorHandler(this)
					.showDialog(errorCode);
		}
	}

	@Override
	public final void onZigbeeGroupUpdated(ZigbeeLightGroup group) {
		this.group = group;
		if (!isFinishing()) {
			progressDialog.dismiss();
			checkForRenameOrFinishSuccessful();
		}
	}

	@Override
	public final void onZigbeeGroupUpdatedWithErrors(ZigbeeLightGroup group,
			Map<Device, Integer> errors) {
		this.group = group;
		if (!isFinishing()) {
			progressDialog.dismiss();
			showGroupUpdateFailedDialog(errors.size());
            onZigbeeGroupAvailable(group);
		}
	}

	/**
	 * The group and the list are left as they were, so the user can press Done again to retry.
	 */
	@Override
	public final void onZigbeeGroupUpdateFailed(int errorCode) {
		if (!isFinishing()) {
			progressDialog.dismiss();
			new ErrorHandler(this)
					.showDialog(errorCode);
		}
	}

	private void finishSuccessful() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Renaming is offered only when the screen was opened without a group id in its intent, which
     * covers a group created here even after recreation.
     */
    private void checkForRenameOrFinishSuccessful() {
        if (getIntent().hasExtra(Extras.EXTRA_GROUP_ID))
        	finishSuccessful();
        else
        	renameGroup();
    }

    /**
     * FLAG_ACTIVITY_FORWARD_RESULT passes RenameActivity's result to this activity's caller, which
     * is why this activity finishes right after starting it. group must already be set.
     */
    private void renameGroup() {
        Intent intent = new Intent(this, RenameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra(Extras.EXTRA_TITLE, getString(R.string.rename_group));
        intent.putExtra(Extras.EXTRA_MESSAGE, getString(R.string.rename_your_group_optional));
        intent.putExtra(Extras.EXTRA_ENTITY_ID, group.id);
        intent.putExtra(Extras.EXTRA_NAME, group.getName());
        startActivity(intent);
        finish();
    }

    /**
     * A single dialog is built once and reused for create and update, and only its title changes.
     * It cannot be cancelled by the user; the task callbacks dismiss it.
     */
    private ProgressDialog createProgressDialog(int titleResId) {
        if (progressDialog == null) {
            progressDialog = Dialogs.createProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.setTitle(titleResId);
        return progressDialog;
    }

    /**
     * Pull-to-refresh covers only devices that have rows. The request is ignored while an earlier
     * refresh is still running.
     */
    @Override
    public void onRefresh() {
        List<Entity> devices = new ArrayList<>();
        for (Observable deviceViewModel : viewModels)
            if (deviceViewModel instanceof CheckedDeviceViewModel)
                devices.add(((CheckedDeviceViewModel) deviceViewModel).device);
        if (refreshTask == null || refreshTask.isDone())
            refreshTask = refreshDataAndStates(devices, refreshCallback);
    }

    /**
     * Live pushes arrive on the main thread while the service observer is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StateUpdateEvent event) {
        updateState(event);
    }

    final void updateStates(List<StateUpdateEvent> stateUpdates) {
		if (stateUpdates != null)
            for (StateUpdateEvent stateUpdate : stateUpdates) {
            	updateState(stateUpdate);
            }
    }

    /**
     * States and their version are applied in place and the row is re-posted; ids without a row
     * are ignored.
     */
    final void updateState(StateUpdateEvent stateUpdate) {
        CheckedDeviceViewModel deviceViewModel = findViewModelWithDeviceId(stateUpdate.id);
        if (deviceViewModel != null) {
            Device device = deviceViewModel.device;
            device.setStates(stateUpdate.states);
            device.stateVersion = stateUpdate.version;
            deviceViewModel.post(deviceViewModel);
        }
    }

    /**
     * Linear search over the device rows that returns the first match; returns null before the
     * view models exist.
     */
    final CheckedDeviceViewModel findViewModelWithDeviceId(long deviceId) {
        if (viewModels != null)
            for (CheckedDeviceViewModel deviceViewModel : Collections.findAll(viewModels, CheckedDeviceViewModel.class))
                if (deviceViewModel.device.id == deviceId)
                    return deviceViewModel;
        return null;
    }

    /**
     * An existing fragment found by tag, for example after recreation or a second refresh, is
     * updated in place rather than replaced.
     */
    private void showDeviceSelectionFragmentWithDeviceViews(final List<Observable> deviceViewModels) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = (DeviceSelectionFragment) fragmentManager.findFragmentByTag("SelectDevicesFragment");
        if (fragment == null) {
        	fragment = DeviceSelectionFragment.newInstance(deviceViewModels);
            fragmentManager.beginTransaction()
                    .replace(R.id.content, fragment, "SelectDevicesFragment")
                    .commitAllowingStateLoss();
        } else
        	fragment.updateView(deviceViewModels);
    }

    /**
     * A count above one uses the formatted plural message; one, or zero, uses the singular
     * message.
     */
    private void showGroupUpdateFailedDialog(int count) {
        String message = count > 1
        		? getString(R.string.zigbee_group_lights_not_updated_android, count)
                : getString(R.string.zigbee_group_light_not_updated);
        new AlertDialog.Builder(this)
                .setTitle(R.string.failed_to_update_group)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Only Done has behaviour on this screen; the add, edit and warning presses are ignored.
     */
    @Override
    public final void onAddPressed() {
    }

    @Override
    public final void onEditPressed() {
    }

	/**
	 * Raised by the selection fragment when a further check would exceed its member limit.
	 */
	@Override
	public final void onMaximumNumberOfSelectedDevicesReached() {
		showMaximumMembersReachedDialog();
	}

    /**
     * Clicking an offline light offers a refresh that forces a Zigbee update for that single
     * device through the shared callback, started only if no refresh is running. A connected light
     * that has reached its maximum number of groups gets an explanation instead; any other click
     * does nothing here.
     */
    @Override
    public final void onDeviceClicked(Object viewModel) {
        if (viewModel instanceof CheckedDeviceViewModel) {
            CheckedDeviceViewModel deviceViewModel = (CheckedDeviceViewModel) viewModel;
            if (!deviceViewModel.isConnected()) {
                final Device device = deviceViewModel.device;
                new AlertDialog.Builder(this)
                        .setTitle(R.string.light_offline)
                        .setMessage(R.string.zigbee_group_selected_light_offline)
                        .setPositiveButton(R.string.ok, null)
                        .setNeutralButton(R.string.refresh, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                List<Entity> devices = java.util.Collections.singletonList(device);
                                if (refreshTask == null || refreshTask.isDone())
                                    refreshTask = new DeviceController2()
                                            .refreshAndForceZigbeeUpdate(homeId, devices, refreshCallback);
                            }
                        })
                        .show();
            } else if (deviceViewModel.hasReachedMaximumGroups()) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.maximum_groups_reached)
						.setMessage(getString(R.string.zigbee_group_device_reached_maximum_groups))
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        }
    }

    private void showMaximumMembersReachedDialog() {
        String message = getString(R.string.zigbee_group_maximum_lights_reached);
        new AlertDialog.Builder(this)
                .setTitle(R.string.maximum_devices_reached)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

	@Override
	public final void onWarningPressed() {
	}
}
