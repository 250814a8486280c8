/*
 * Chooses how to start installing a device from an activity. Zigbee lights, light-link remotes,
 * multi-purpose sensors, smoke sensors and leakage sensors each open their own install activity
 * with the device attached as an extra. These activities are started for a result under
 * RoomActivity.REQUEST_CONNECT_DEVICE, so the caller can react when they finish. Every other
 * device, Zigbee or not, gets a ConnectOptionDialogFragment shown under the tag
 * CONNECT_OPTION_FRAGMENT instead.
 */
package com.veltanix.smarthome.ics2000.features.devices.installation;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.veltanix.smarthome.commons.fragments.dialogs.ConnectOptionDialogFragment;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeDevice;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.ics2000.features.devices.RoomActivity;

public final class Helper {

    /**
     * The dialog branches show a fragment immediately through the activity's support fragment
     * manager, so the activity must still be able to commit fragments.
     */
    public static void connect(final AppCompatActivity activity, final Device device) {
        if (device instanceof ZigbeeDevice) {
            switch (device.getDeviceType()) {
                case ZIGBEE_LIGHT: {
                    Intent intent = new Intent(activity, InstallZigbeeLightActivity.class);
                    // The light install activity reads this extra back with getSerializableExtra
                    // and takes the device's first connect option, so the device must carry at
                    // least one.
                    intent.putExtra(Extras.EXTRA_DEVICE, device);
                    activity.startActivityForResult(intent, RoomActivity.REQUEST_CONNECT_DEVICE);
                }
                break;
                case ZIGBEE_LIGHT_LINK_REMOTE: {
                    Intent intent = new Intent(activity, InstallZigbeeRemoteActivity.class);
                    intent.putExtra(Extras.EXTRA_DEVICE, device);
                    activity.startActivityForResult(intent, RoomActivity.REQUEST_CONNECT_DEVICE);
                }
                break;
                case ZIGBEE_MULTI_PURPOSE_SENSOR: {
                    Intent intent = new Intent(activity, InstallZigbeeSensorActivity.class);
                    intent.putExtra(Extras.EXTRA_DEVICE, device);
                    activity.startActivityForResult(intent, RoomActivity.REQUEST_CONNECT_DEVICE);
                }
                break;
                case ZIGBEE_SMOKE_SENSOR: {
                    Intent intent = new Intent(activity, InstallZigbeeSmokeSensorActivity.class);
                    intent.putExtra(Extras.EXTRA_DEVICE, device);
                    activity.startActivityForResult(intent, RoomActivity.REQUEST_CONNECT_DEVICE);
                }
                break;
                case ZIGBEE_LEAKAGE_SENSOR: {
                    Intent intent = new Intent(activity, InstallZigbeeWaterSensorActivity.class);
                    intent.putExtra(Extras.EXTRA_DEVICE, device);
                    activity.startActivityForResult(intent, RoomActivity.REQUEST_CONNECT_DEVICE);
                }
                break;
                // Zigbee types without a dedicated install screen fall back to the same option
                // dialog as non-Zigbee devices.
                default: {
                    ConnectOptionDialogFragment fragment = ConnectOptionDialogFragment.newInstance(device);
                    fragment.show(activity.getSupportFragmentManager(), "CONNECT_OPTION_FRAGMENT");
                }
                break;
            }
        } else {
            ConnectOptionDialogFragment fragment = ConnectOptionDialogFragment.newInstance(device);
            fragment.show(activity.getSupportFragmentManager(), "CONNECT_OPTION_FRAGMENT");
        }
    }

}
