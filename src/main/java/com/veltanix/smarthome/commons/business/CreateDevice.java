/*
 * Creates a new device on the gateway, waits for the gateway to report its data, then saves it
 * locally. execute assigns a temporary id and sends the create request through the application's
 * gateway control. On acknowledgement, the device takes the gateway-assigned id and versions. It
 * then awaits the update event for that id and device-data version over HTTP and merges the
 * reported entity into the device. Finally it adds the device to the home and writes the home row,
 * the device row and one state row per state key.
 */
package com.veltanix.smarthome.commons.business;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.models.messages.MessageType;
import com.veltanix.smarthome.commons.net.AwaitUpdateEvent;
import com.veltanix.smarthome.commons.net.GatewayClient;
import com.veltanix.smarthome.commons.net.HttpClient;
import com.veltanix.smarthome.commons.parsers.events.UpdateEvent;

public final class CreateDevice {
    private Device device;

    public CreateDevice(Device device) {
        this.device = device;
    }

    public final void execute() throws Exception {
        SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
        Home home = context.home;
        Gateway gateway = context.gateway;

        // Use a temporary ID until the gateway assigns one:
        device.id = home.getTemporaryId();

        Message req = new MessageFactory(gateway)
                .create(device)
                .setVersion(home.versions);

        GatewayClient client = ApplicationContext.getInstance().getGatewayControl();
        Message rsp = client.send(req);
        if (!rsp.is(MessageType.ACKNOWLEDGE)) {
            throw new GeneralTaskException(rsp.getErrorCode());
        }

        // The id must be replaced before the await event is built, because that event is keyed by
        // device.id.
        device.id = rsp.getEntityId();
        device.update(rsp.getVersions());

        final int deviceDataVersion = rsp.getVersions().deviceDataVersion;
        AwaitUpdateEvent evt = new AwaitUpdateEvent(device.id, deviceDataVersion);
        UpdateEvent event;
        // The update is always awaited over HTTP:
        GatewayClient remote = client instanceof HttpClient ? client : new HttpClient(context);

        // An existing HttpClient is reused; otherwise a new one is built from the context. Unlike
        // ConnectDevice, no explicit timeout is passed here.
        event = remote.await(evt);
        Entity entity = event.entity;

        // Take over the data reported by the gateway:
        device.consume(entity);

        // Update local database:
        home.add(device);
        home.versions = rsp.getVersions();
        Database db = ApplicationContext.getInstance().database;
        // The home row is written before the device row and its state rows.
        db.homeDao.update(home);
        db.deviceDao.create(home.id, device);
        // A device with three states after the merge gives three state rows under its
        // gateway-assigned id.
        for (int key : device.states.keySet()) {
            long value = device.states.get(key);
            db.stateDao.create(home.id, device.id, key, value);
        }
    }
}
