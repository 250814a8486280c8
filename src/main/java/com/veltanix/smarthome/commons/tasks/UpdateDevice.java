/*
 * Pushes changes for one or more devices to the current gateway, sending one update message per
 * device behind a blocking progress dialog. Each acknowledged reply supplies new version data,
 * which is stored on the device and home and persisted before the next device is sent.
 */
package com.veltanix.smarthome.commons.tasks;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.utils.Dialogs;

import java.util.Arrays;
import java.util.Collection;

public class UpdateDevice extends QueuedTask<Void, Void> {

    private Collection<Device> devices;

    public UpdateDevice(Activity context, Device... devices) {
        this(context, Arrays.asList(devices));
    }

    private UpdateDevice(Activity context, Collection<Device> devices) {
        super(context);
        this.devices = devices;
    }

    @Override
    protected void onPreExecute() {
        ProgressDialog dialog = Dialogs.createProgressDialog(getContext());
        // The title is plural only for more than one device; a single device, or none, gets the
        // singular title.
        dialog.setTitle(devices.size() > 1 ? R.string.updating_devices : R.string.updating_device);
        dialog.setMessage(getContext().getString(R.string.please_wait));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        setDialog(dialog);
        super.onPreExecute();
    }

    @Override
    public final Integer call() throws Exception {
        // Home and gateway are read once; this home object is the one whose versions each reply
        // overwrites.
        Home home = applicationContext.getSmartHomeContext().home;
        Gateway gateway = applicationContext.getSmartHomeContext().gateway;

        for (Device device : devices) {
            Message request = new MessageFactory(gateway).update(device);
            // Because home.versions was replaced by the previous reply, each request after the
            // first carries the versions the gateway last returned.
            request.setVersion(home.versions);
            applicationContext.getSmartHomeContext();
            Message response = ApplicationContext.getInstance().getGatewayControl().send(request);
            if (response.isAcknowledge()) {
                device.update(response.getVersions());
                home.versions = response.getVersions();
                applicationContext.getSmartHomeContext().database.db.deviceDao.update(home.id, device);
                applicationContext.getSmartHomeContext().database.db.homeDao.update(home);
            } else {
                // The first rejection returns its error code; devices acknowledged before it stay
                // updated and stored.
                return response.getErrorCode();
            }
        }

        return 200;
    }
    
}
