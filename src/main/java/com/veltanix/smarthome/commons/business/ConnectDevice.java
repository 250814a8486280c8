/*
 * Pairs an existing device with the gateway using a chosen connect option, then waits for the
 * gateway to report the paired device and stores the result. execute reads the home and gateway
 * from the shared smart-home context and sends a connect request stamped with the home's current
 * versions. An acknowledgement is required before waiting. The awaited update is matched by device
 * id and by the device-data version from the acknowledgement. The home's versions and the device
 * and home rows are written only after both the request and the wait succeed.
 */
package com.veltanix.smarthome.commons.business;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.models.messages.MessageType;
import com.veltanix.smarthome.commons.net.AwaitUpdateEvent;
import com.veltanix.smarthome.commons.net.GatewayClient;
import com.veltanix.smarthome.commons.parsers.events.UpdateEvent;

public final class ConnectDevice {
    private Device device;
    /**
     * Supplies both the pairing method written into the connect request and the wait length for
     * the paired-device report.
     */
    private ConnectOption method;

    public ConnectDevice(Device device, ConnectOption pairingMethod) {
        this.device = device;
        this.method = pairingMethod;
    }

    public final void execute() throws Exception {
        SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
        Home home = context.home;
        Gateway gateway = context.gateway;

        // The connect request carries the device, a fixed value of 1 and the option's method.
        Message req = new MessageFactory(gateway)
                .connect(device, 1, method.method)
                .setVersion(home.versions);
        Message rsp = ApplicationContext.getInstance().getGatewayControl().send(req);
        if (!rsp.is(MessageType.ACKNOWLEDGE)) {
            throw new GeneralTaskException(rsp.getErrorCode());
        }

        // Wait for the gateway to report the paired device (at least 12 seconds):
        int timeout = method.timeout > 12000 ? method.timeout : 12000;
        final int deviceDataVersion = rsp.getVersions().deviceDataVersion;
        AwaitUpdateEvent evt = new AwaitUpdateEvent(device.id, deviceDataVersion);
        GatewayClient client = ApplicationContext.getInstance().getGatewayControl();
        // The wait is at least 12000: an option timeout of 5000 waits 12000, while 20000 waits
        // 20000.
        UpdateEvent event = client.await(evt, timeout);
        Entity entity = event.entity;
        // Any other result, such as another entity type or a Device that is not paired, ends the
        // task with code 2 and leaves the database untouched.
        if (entity instanceof Device && ((Device) entity).isPaired()) {
            device.consume(entity);
        } else {
            throw new GeneralTaskException(2);
        }

        // Update local database:
        home.versions = rsp.getVersions();
        // Database writes come last, so any earlier failure leaves both the device row and the
        // home row unchanged.
        Database db = ApplicationContext.getInstance().database;
        db.deviceDao.update(home.id, device);
        db.homeDao.update(home);
    }
}
