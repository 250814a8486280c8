/*
 * Changes which devices belong to a Zigbee light group on the gateway and reports the confirmed
 * outcome through Callback. call sends an UpdateDevicesInGroup message, waits for the matching
 * update event, and then compares the devices that event reports with the requested list. When the
 * client is an HttpClient, call also applies that event to the local database. On a confirmed
 * event it replaces the group's device list with the gateway's list, even when some devices did
 * not end up as requested.
 */
package com.veltanix.smarthome.ics2000.features.devices.groups;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.UpdateDevicesInGroup;
import com.veltanix.smarthome.commons.net.AwaitUpdateEvent;
import com.veltanix.smarthome.commons.net.GatewayClient;
import com.veltanix.smarthome.commons.net.HttpClient;
import com.veltanix.smarthome.commons.parsers.events.UpdateEvent;
import com.veltanix.smarthome.commons.parsers.json.JsonUtil;
import com.veltanix.smarthome.commons.utils.Bytes;
import com.veltanix.smarthome.commons.utils.Differences;
import com.veltanix.smarthome.commons.utils.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class GroupAndUngroupDevicesTask implements Callable<Void> {
    private ZigbeeLightGroup group;
    private List<Device> devices;
    private Callback callback;

    public static Runnable runnable(ZigbeeLightGroup group, List<Device> devices, Callback callback) {
        Callable<Void> task = new GroupAndUngroupDevicesTask(group, devices, callback);
        return new Task(task) {
            @Override
            public final void onError(int errorCode) {
                callback.onZigbeeGroupUpdateFailed(errorCode);
            }
        };
    }

    public GroupAndUngroupDevicesTask(ZigbeeLightGroup group, List<Device> devices, Callback callback) {
        this.group = group;
        this.devices = devices;
        this.callback = callback;
    }

    public interface Callback {
        void onZigbeeGroupUpdated(ZigbeeLightGroup group);
        void onZigbeeGroupUpdatedWithErrors(ZigbeeLightGroup group, Map<Device, Integer> errors);
        void onZigbeeGroupUpdateFailed(int errorCode);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Void call() throws Exception {
        // This is a read-only view of the group's current members. If it holds the same devices as
        // the request, in any order, call reports success without sending anything to the gateway.
        List originalDevices = java.util.Collections.unmodifiableList(group.devices);
        if (com.veltanix.smarthome.commons.utils.Collections.equalsIgnoreOrder(devices, originalDevices)) {
            callback.onZigbeeGroupUpdated(group);
            return null;
        }

        ApplicationContext applicationContext = ApplicationContext.getInstance();
        SmartHomeContext context = applicationContext.getSmartHomeContext();

        Home home = context.home;
        Gateway gateway = context.gateway;
        GatewayClient control = applicationContext.getGatewayControl();

        // Send the new group membership
        UpdateDevicesInGroup message = new UpdateDevicesInGroup();
        message.setMacAddress(Bytes.macAddressToBytes(gateway.macAddress));
        message.setData(JsonUtil.getGsonInstance().toJson(message.new UpdateDevicesInGroupJson(group, devices)));
        message.setEntityId(group.id);
        message.setVersion(home.versions);

        Message response = control.send(message);
        // A rejected message stops here, before any wait, so group.devices is left unchanged.
        if (!response.isAcknowledge()) {
            callback.onZigbeeGroupUpdateFailed(response.getErrorCode());
            return null;
        }

        // Await event to confirm
        int areaDataVersion = response.getVersions().areaDataVersion + 1;
        AwaitUpdateEvent await = new AwaitUpdateEvent(group.id, areaDataVersion);
        // The wait grows by 5000 ms for each device that joins or leaves. For example, going from
        // {A, B} to {B, C} changes A and C, which adds 10000 ms to the default timeout.
        int timeout = control.getDefaultTimeoutInMillis() + 5000 * getChangedDevices(originalDevices, devices).size();
        UpdateEvent event = control.await(await, timeout);

        // Handle DB
        if (control instanceof HttpClient) {
            HomeDataController controller = new HomeDataController(ApplicationContext.getInstance().database, home.id);
            controller.handle(event);
        }

        // Compare the confirmed group with the requested devices
        if (event.entity instanceof ZigbeeLightGroup) {
            ZigbeeLightGroup updatedGroup = (ZigbeeLightGroup) event.entity;

            // Devices are matched by id. The second comparator returns 0, so two devices with the
            // same id always count as equal and only membership differences are reported.
            Differences<Device> differences = com.veltanix.smarthome.commons.utils.Collections.diff(java.util.Collections.unmodifiableList(updatedGroup.devices), devices,
                new Comparator<Device>() {
                    @Override
                    public int compare(Device lhs, Device rhs) {
                        return (int) (lhs.id - rhs.id);
                    }
                }, new Comparator<Device>() {
                    @Override
                    public int compare(Device left, Device right) {
                        return 0;
                    }
                }
            );

            Collection<Device> missing = differences.missing;
            Collection<Device> obsoletes = differences.obsoletes;

            // Update state
            group.devices = java.util.Collections.unmodifiableList(updatedGroup.devices);

            if (missing.isEmpty() && obsoletes.isEmpty()) {
                callback.onZigbeeGroupUpdated(group);
            } else {
                // Every missing and every obsolete device maps to -1. A device found in both
                // collections ends up as a single entry in the map.
                Map<Device, Integer> errors = new HashMap<Device, Integer>(missing.size());
                for (Device device : differences.missing) {
                    errors.put(device, -1);
                }
                for (Device device : differences.obsoletes) {
                    errors.put(device, -1);
                }
                callback.onZigbeeGroupUpdatedWithErrors(group, errors);
            }
        }
        else {
            // An event whose entity is not a Zigbee light group is reported as a failure with -1,
            // and group.devices keeps its old value.
            callback.onZigbeeGroupUpdateFailed(-1);
        }
        return null;
    }

    /**
     * Returns the devices that are in exactly one of the two lists, matched by equals. The
     * unchanged devices are collected first and then every copy of them is removed from both lists
     * added together. For example, {A, B} and {B, C} give {A, C}.
     */
    private List<Device> getChangedDevices(List<Device> originalDevices, List<Device> updatedDevices) {
        List<Device> sameDevices = new ArrayList<Device>(originalDevices);
        sameDevices.retainAll(updatedDevices);

        List<Device> changedDevices = new ArrayList<Device>(originalDevices);
        changedDevices.addAll(updatedDevices);
        changedDevices.removeAll(sameDevices);

        return changedDevices;
    }

}
