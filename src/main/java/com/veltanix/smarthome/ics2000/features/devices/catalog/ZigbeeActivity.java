package com.veltanix.smarthome.ics2000.features.devices.catalog;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.SparseBooleanArray;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.business.UpdateArea;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeDevice;
import com.veltanix.smarthome.commons.tasks.BaseTask;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.views.CustomActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Developer scan: lists the home's Zigbee devices that no room holds, sorted by name. The checked
 * ones are added to the room of EXTRA_AREA_ID on done, which ends with RESULT_OK.
 */
public class ZigbeeActivity extends TraceableActivity implements ZigbeeFragment.Callback, CustomActionBar.ActionBarListener {

    private ZigbeeFragment fragment;
    private List<ZigbeeDevice> devices = new ArrayList<>();
    /**
     * Checked state per list position; every position has an entry.
     */
    private SparseBooleanArray checked = new SparseBooleanArray();
    private long homeId;
    private long areaId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_view_with_action_bar);

        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getString(R.string.scan_for_devices));
        actionBar.hideActionButton();
        actionBar.hideEditButton();
        actionBar.showDoneButton();
        actionBar.setViewListener(this);

        homeId = ApplicationContext.getInstance().getSmartHomeContext().home.id;
        areaId = getIntent().getLongExtra(Extras.EXTRA_AREA_ID, -1L);

        HomeDataController controller = new HomeDataController(ApplicationContext.getInstance().database, homeId);
        for (Entity entity : controller.getDevices()) {
            if (entity instanceof ZigbeeDevice && ((ZigbeeDevice) entity).area == null) {
                devices.add((ZigbeeDevice) entity);
            }
        }
        Collections.sort(devices, new ZigbeeDeviceNameComparator(this));
        for (int i = 0; i < devices.size(); i++) {
            checked.put(i, false);
        }

        fragment = (ZigbeeFragment) getSupportFragmentManager().findFragmentByTag("ZIGBEE_FRAGMENT");
        if (fragment == null) {
            fragment = ZigbeeFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, "ZIGBEE_FRAGMENT").commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment's list exists once the activity has started.
        fragment.updateView(devices, checked);
    }

    @Override
    public final void onCheckChanged(ZigbeeDevice device, boolean isChecked) {
        checked.put(devices.indexOf(device), isChecked);
    }

    @Override
    public final void onDonePressed() {
        List<ZigbeeDevice> selected = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            if (checked.get(i)) {
                selected.add(devices.get(i));
            }
        }

        if (selected.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            new AddDevicesTask(selected).execute();
        }
    }

    @Override
    public final void onEditPressed() {
    }

    @Override
    public final void onAddPressed() {
    }

    @Override
    public final void onWarningPressed() {
    }

    /**
     * Adds the devices to the room and stores the room on the gateway and in the database.
     */
    private final class AddDevicesTask extends BaseTask<Void, Void> {

        private final List<ZigbeeDevice> selected;

        AddDevicesTask(List<ZigbeeDevice> selected) {
            super(ZigbeeActivity.this);
            this.selected = selected;
        }

        @Override
        protected void onPreExecute() {
            ProgressDialog progressDialog = Dialogs.createProgressDialog(getContext());
            progressDialog.setTitle(R.string.updating_area);
            progressDialog.setMessage(getContext().getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            setDialog(progressDialog);
            super.onPreExecute();
        }

        @Override
        protected Integer call() throws Exception {
            HomeDataController controller = new HomeDataController(ApplicationContext.getInstance().database, homeId);
            Area area = controller.getAreaWithAllEntities(areaId);
            for (ZigbeeDevice device : selected) {
                area.add(device);
            }
            new UpdateArea(area).execute();
            return 200;
        }

        @Override
        protected void onSuccess() {
            super.onSuccess();
            setResult(RESULT_OK);
            finish();
        }
    }
}
