/*
 * Background task that creates a new Zigbee light group. It registers the group on the gateway,
 * stores it locally, places it in an area, and then adds the chosen devices to it. The outcome is
 * reported through `Callback`. The results of the member step arrive through this class's own
 * `GroupAndUngroupDevicesTask.Callback` methods, which are relayed as creation results.
 */
package com.veltanix.smarthome.ics2000.features.devices.groups;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.business.CreateGroup;
import com.veltanix.smarthome.commons.business.UpdateArea;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.net.GatewayClient;
import com.veltanix.smarthome.commons.net.SendOptions;
import com.veltanix.smarthome.commons.utils.Task;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class CreateZigbeeGroupTask
        implements Callable<Object>,
        GroupAndUngroupDevicesTask.Callback {

    private List<Device> devices;
    private Area area;
    private Callback callback;

    /**
     * Wraps the task in a `Task` whose `onError` reports the error code as a creation failure.
     */
    public static Runnable runnable(List<Device> devices, Area area, Callback callback) {
        CreateZigbeeGroupTask task = new CreateZigbeeGroupTask(devices, area, callback);
        return new Task(task) {
            @Override
            public final void onError(int errorCode) {
                callback.onZigbeeGroupCreationFailed(errorCode);
            }
        };
    }

    private CreateZigbeeGroupTask(List<Device> devices, Area area, Callback callback) {
        this.devices = devices;
        this.area = area;
        this.callback = callback;
    }

    /**
     * Called by the member step; a full success of that step counts as successful group creation.
     */
    @Override
    public final void onZigbeeGroupUpdated(ZigbeeLightGroup group) {
        callback.onZigbeeGroupCreated(group);
    }

    @Override
    public final void onZigbeeGroupUpdatedWithErrors(ZigbeeLightGroup group, Map<Device, Integer> errors) {
        callback.onZigbeeGroupCreatedWithErrors(group, errors);
    }

    @Override
    public final void onZigbeeGroupUpdateFailed(int errorCode) {
        callback.onZigbeeGroupCreationFailed(errorCode);
    }

    @Override
    public final Object call() throws Exception {
        // Runs on the calling thread. The gateway send and the member step are both synchronous
        // within this call.
        ApplicationContext app = ApplicationContext.getInstance();
        GatewayClient client = app.getGatewayControl();

        ZigbeeLightGroup group = new ZigbeeLightGroup();
        group.setName(app.getString(R.string.zigbee_group));

        // Create group on the gateway
        CreateGroup createGroup = new CreateGroup(group, client);
        SmartHomeContext smartHomeContext = ApplicationContext.getInstance().getSmartHomeContext();
        Home home = smartHomeContext.home;
        Gateway gateway = smartHomeContext.gateway;
        // A temporary id from the home is set before sending, so the create message carries an id.
        // It is replaced by the gateway's id once acknowledged.
        createGroup.group.id = smartHomeContext.home.getTemporaryId();
        SendOptions options = new SendOptions();
        options.skipAcknowledge = createGroup.skipAcknowledge;
        Message message = new MessageFactory(gateway).create(createGroup.group);
        message.setVersion(home.versions);
        Message response = createGroup.client.send(message, options);
        // A rejected create stops here with the gateway's error code, before anything is stored
        // locally or added to the area.
        if (!response.isAcknowledge()) {
            throw new GeneralTaskException(response.getErrorCode());
        }
        // The gateway-assigned id and versions are applied before the group is added to the home
        // and saved. This way the database row and the home's version data both match the gateway.
        createGroup.group.id = response.getEntityId();
        createGroup.group.update(response.getVersions());
        home.add(createGroup.group);
        home.versions = response.getVersions();

        // Store the new group in the local database
        Database database = ApplicationContext.getInstance().database;
        database.groupDao.create(home.id, createGroup.group);
        database.homeDao.update(home);

        // The area gets `group`, the object the task created, and is then saved through
        // `UpdateArea`.
        area.add(group);

        new UpdateArea(area).execute();

        // Group all selected zigbee devices
        GroupAndUngroupDevicesTask.runnable(group, devices, this).run();

        return null;
    }

    public interface Callback {
        void onZigbeeGroupCreated(ZigbeeLightGroup group);

        void onZigbeeGroupCreatedWithErrors(ZigbeeLightGroup group, Map<Device, Integer> errorCodes);

        void onZigbeeGroupCreationFailed(int errorCode);
    }
}
