/*
 * Pushes a device change to the active gateway and records it locally on acknowledgement. The
 * device and the home take the versions from the reply. Then the home row, the device row and one
 * state row per entry of the device's state map are written. A reply that is not an acknowledge
 * throws GeneralTaskException with its error code.
 */
package com.veltanix.smarthome.commons.business;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.models.messages.MessageType;

public final class UpdateDevice {
    private Device device;

    public UpdateDevice(Device device) {
        this.device = device;
    }

    public final void execute() throws Exception {
    	SmartHomeContext smartHomeContext = ApplicationContext.getInstance().getSmartHomeContext();
        Home home = smartHomeContext.home;
        Gateway gateway = smartHomeContext.gateway;

        Message message = new MessageFactory(gateway).update(this.device);
        // Versions are set on the built message before sending, so the gateway receives the home's
        // current versions.
        message.setVersion(home.versions);
        message = ApplicationContext.getInstance().getGatewayControl().send(message);

        if (message.is(MessageType.ACKNOWLEDGE)) {
            device.update(message.getVersions());
            home.versions = message.getVersions();
            Database database = ApplicationContext.getInstance().database;

            // The home row is written before the device and its states.
            database.homeDao.update(home);

            database.deviceDao.update(home.id, this.device);
            // Keys are state indices, so a device with states {0: x, 2: y} yields two create
            // calls, one with index 0 and one with index 2.
            for (int index : this.device.states.keySet())
                database.stateDao.create(home.id, this.device.id, index, this.device.states.get(index));
        } else {
            throw new GeneralTaskException(message.getErrorCode());
        }

    }

}
