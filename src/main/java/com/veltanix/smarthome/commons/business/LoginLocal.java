/*
 * Signs in offline by looking up a stored account with the given email and password. The account
 * is filled with its locally stored gateways and homes, cameras and mobile devices, then installed
 * as the application's smart-home context. The first gateway, if there is one, becomes the active
 * gateway and decides whether the app enters the ICS2000 state or the IPCam state.
 */
package com.veltanix.smarthome.commons.business;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.cameras.Camera;
import com.veltanix.smarthome.commons.controllers.AccountDataController;
import com.veltanix.smarthome.commons.controllers.Injection;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.MobileDevice;
import com.veltanix.smarthome.ics2000.features.rules.RulesController;

public final class LoginLocal {
    private final String    email;
    private final String    password;

    public LoginLocal(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public final int execute() {
        AccountDataController controller = new AccountDataController();
        // The lookup uses both credentials; a null result means no stored account matches them.
        Account account = controller.db.accountDao.get(this.email, this.password);
        if (account != null) {
            // Load the locally stored gateways, cameras and mobile devices of the account
            for (Gateway gateway : controller.db.gatewayDao.get(account))
                account.put(gateway, controller.db.homeDao.get(gateway.getMacAddressString()));
            // Cameras are fetched by the email field rather than by the account object.
            for (Camera camera : controller.db.cameraDao.get(this.email))
                account.add(camera);
            for (String client : controller.db.clientDao.get(account)) {
                MobileDevice device = controller.db.mobileDeviceDao.get(client);
                account.mobileDevices.add(device);
            }
        }
        // With no account the method returns 200 at once, leaving the context and state unchanged.
        if (account == null)
            return 200;
        boolean hasGateway = !account.getGateways().isEmpty();

        SmartHomeContext smartHomeContext = new SmartHomeContext(account);
        // Only index 0 is used, so an account with gateways [g1, g2] starts on g1.
        if (hasGateway)
            smartHomeContext.setGateway(account.getGateways().get(0));

        ApplicationContext.getInstance().smarthome = smartHomeContext;
        ApplicationContext.getInstance().setState(hasGateway ? ApplicationContext.State.ICS2000 : ApplicationContext.State.IPCam);

        // Both caches are cleared after the new context is installed, so later lookups start empty
        // under this account.
        Injection.CACHE.clear();
        RulesController.getInstance().clear();

        return 200;
    }
}
