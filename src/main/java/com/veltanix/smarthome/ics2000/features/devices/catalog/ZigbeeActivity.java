/*
 * Runs a two-step flow over one list. onCreate attaches the list fragment and starts ScanTask,
 * whose success replaces devices, rebuilds checked with false for each position and hands both to
 * the fragment. The fragment reports toggles through onCheckChanged, and Done turns the checked
 * positions into the selection for AddDevicesTask, or cancels when nothing is checked. devices and
 * checked stay index-aligned, and the background call fills a task-local list that is swapped in
 * only on success. onDestroy queues the request that ends joining on the shared executor.
 */
package com.veltanix.smarthome.ics2000.features.devices.catalog;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.SparseBooleanArray;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.business.CreateDevice;
import com.veltanix.smarthome.commons.business.UpdateArea;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.controllers.Injection;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeDevice;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.models.messages.MessageType;
import com.veltanix.smarthome.commons.parsers.json.ZigbeeDeviceListType;
import com.veltanix.smarthome.commons.parsers.json.ZigbeeParser;
import com.veltanix.smarthome.commons.tasks.BaseTask;
import com.veltanix.smarthome.commons.utils.Bytes;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.views.CustomActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Developer scan: asks the gateway for the Zigbee devices that joined its network and are no
 * module yet (LIST_NEW_ENTITIES), lists them sorted by name, and on done creates the checked ones
 * in the room of EXTRA_AREA_ID, ending with RESULT_OK. Leaving the scan closes the network for
 * joining again.
 */
public class ZigbeeActivity extends TraceableActivity implements ZigbeeFragment.Callback, CustomActionBar.ActionBarListener {

    private ZigbeeFragment fragment;
    /**
     * Replaced as a whole on a successful scan; its positions are the keys of checked.
     */
    private List<ZigbeeDevice> devices = new ArrayList<>();
    /**
     * Checked state per list position; every position has an entry.
     */
    private SparseBooleanArray checked = new SparseBooleanArray();
    private long homeId;
    /**
     * Holds -1 when the intent has no EXTRA_AREA_ID; it is the room that AddDevicesTask loads and
     * updates.
     */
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

        // Looking the fragment up by tag first keeps a recreated activity from adding a second
        // copy.
        fragment = (ZigbeeFragment) getSupportFragmentManager().findFragmentByTag("ZIGBEE_FRAGMENT");
        if (fragment == null) {
            fragment = ZigbeeFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, "ZIGBEE_FRAGMENT").commit();
        }
        // Runs on every onCreate, so a recreated activity scans again and its check marks start
        // over.
        new ScanTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The gateway stops letting devices join once the scan is left.
        final Gateway gateway = ApplicationContext.getInstance().getSmartHomeContext().gateway;
        // The send waits for the gateway's reply, so it is queued on the executor instead of
        // holding up onDestroy; any failure is only printed.
        Injection.EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Message message = new MessageFactory(gateway).disablePermitToJoin();
                    ApplicationContext.getInstance().getGatewayControl().send(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public final void onCheckChanged(ZigbeeDevice device, boolean isChecked) {
        // By identity: scanned devices have no id yet, so equals holds between all of them.
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i) == device) {
                checked.put(i, isChecked);
            }
        }
    }

    @Override
    public final void onDonePressed() {
        // Collects in list order; for example, three devices with only position 1 checked give a
        // selection of just the second device.
        List<ZigbeeDevice> selected = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            if (checked.get(i)) {
                selected.add(devices.get(i));
            }
        }

        // With nothing checked, no gateway call is made and the caller gets RESULT_CANCELED.
        if (selected.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            new AddDevicesTask(selected).execute();
        }
    }

    /**
     * Edit, add and warning presses have nothing to do on this screen and are ignored.
     */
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
     * An indeterminate progress dialog with the title that asks the user to wait.
     */
    private ProgressDialog createProgressDialog(int title) {
        ProgressDialog progressDialog = Dialogs.createProgressDialog(this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so back or an outside tap cannot close it while the task runs.
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * Asks the gateway for the devices that joined; each is named after its short id.
     */
    private final class ScanTask extends BaseTask<Void, Void> {

        /**
         * Filled in the background call and swapped into devices only in onSuccess, so a failed
         * scan leaves the old list shown.
         */
        private final List<ZigbeeDevice> found = new ArrayList<>();

        ScanTask() {
            super(ZigbeeActivity.this);
        }

        @Override
        protected void onPreExecute() {
            setDialog(createProgressDialog(R.string.scan_for_devices));
            super.onPreExecute();
        }

        @Override
        protected Integer call() throws Exception {
            Gateway gateway = ApplicationContext.getInstance().getSmartHomeContext().gateway;
            Message message = new Message();
            // The request is built by hand: frame number 1, the LIST_NEW_ENTITIES type, the
            // gateway MAC as bytes and the magic number.
            message.setFrameNumber(1);
            message.setMessageType(MessageType.LIST_NEW_ENTITIES);
            message.setMacAddress(Bytes.macAddressToBytes(gateway.macAddress));
            message.setMagicNumber();
            Message response = ApplicationContext.getInstance().getGatewayControl().send(message);
            // Any reply of another type is turned into a GeneralTaskException with that reply's
            // error code.
            if (!response.is(MessageType.LIST_NEW_ENTITIES)) {
                throw new GeneralTaskException(response.getErrorCode());
            }
            ZigbeeParser parser = new ZigbeeParser();
            List<ZigbeeDevice> list = parser.gson.fromJson(response.getDataAsJson(), new ZigbeeDeviceListType(parser).getType());
            for (ZigbeeDevice device : list) {
                // %04X pads the short id to four upper-case hex digits, so 42 becomes 002A and
                // 6699 becomes 1A2B; Locale.US keeps those digits ASCII.
                device.setName(String.format(Locale.US, "%s %04X", getString(R.string.zigbee), device.getShortId()));
                found.add(device);
            }
            Collections.sort(found, new ZigbeeDeviceNameComparator(ZigbeeActivity.this));
            return 200;
        }

        @Override
        protected void onSuccess() {
            super.onSuccess();
            devices = found;
            // checked is rebuilt with a false entry for each new position, so it matches the new
            // list before the fragment sees both.
            checked.clear();
            for (int i = 0; i < devices.size(); i++) {
                checked.put(i, false);
                devices.get(i).post(devices.get(i));
            }
            fragment.updateView(devices, checked);
        }
    }

    /**
     * Creates the devices on the gateway, adds them to the room and stores the room on the gateway
     * and in the database.
     */
    private final class AddDevicesTask extends BaseTask<Void, Void> {

        private final List<ZigbeeDevice> selected;

        AddDevicesTask(List<ZigbeeDevice> selected) {
            super(ZigbeeActivity.this);
            this.selected = selected;
        }

        @Override
        protected void onPreExecute() {
            setDialog(createProgressDialog(R.string.adding_device));
            super.onPreExecute();
        }

        @Override
        protected Integer call() throws Exception {
            HomeDataController controller = new HomeDataController(ApplicationContext.getInstance().database, homeId);
            // The room is loaded with all its entities, so the update written afterwards carries
            // its existing members plus the new devices.
            Area area = controller.getAreaWithAllEntities(areaId);
            for (ZigbeeDevice device : selected) {
                // Each device is created on the gateway before it joins the room; an exception
                // stops the loop, and UpdateArea then does not run.
                new CreateDevice(device).execute();
                area.add(device);
            }
            new UpdateArea(area).execute();
            return 200;
        }

        @Override
        protected void onSuccess() {
            super.onSuccess();
            // RESULT_OK tells the caller that devices were added to the room.
            setResult(RESULT_OK);
            finish();
        }
    }
}
