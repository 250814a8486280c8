/*
 * Ties an account to the controllers that act on it: home, gateway, cloud and data controllers,
 * each given a reference back to this object. setAccount spreads the account to them. It hands the
 * home to the home controller and, when the gateway has a MAC address string, installs that
 * gateway and tells every whitelisting listener the new address.
 */
package com.veltanix.smarthome.commons.controllers;

import android.text.TextUtils;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.ics1000.controllers.AbstractGatewayController;
import com.veltanix.smarthome.ics1000.controllers.HomeController;
import com.veltanix.smarthome.ics1000.controllers.ICS1000CloudController;
import com.veltanix.smarthome.ics1000.controllers.ICS1000DataController;
import com.veltanix.smarthome.ics1000.controllers.ICS1000GatewayController;
import com.veltanix.smarthome.ics1000.controllers.WhiteListingListener;
import com.veltanix.smarthome.ics1000.models.LightwaveRFAccount;

public final class LightwaveRFController {

    public LightwaveRFAccount account;

    public ApplicationContext manager;

    public HomeController home;

    public ICS1000GatewayController gateway;

    public ICS1000CloudController cloud;

    public ICS1000DataController data;

    /**
     * The controllers are built while this constructor runs, so account stays null until
     * setAccount is called.
     */
    public LightwaveRFController(ApplicationContext app) {
        this.manager = app;

        this.home = new HomeController(this);
        this.gateway = new ICS1000GatewayController(this);
        this.cloud = new ICS1000CloudController(this);
        this.data = new ICS1000DataController(this);
    }

    public void setAccount(LightwaveRFAccount account) {
        this.account = account;
        this.home.home = account.home;
        // TextUtils.isEmpty is true for null and empty strings; either case keeps the previous
        // gateway and notifies no listener.
        if (!TextUtils.isEmpty(account.gateway.getMacAddressString())) {
            AbstractGatewayController controller = this.gateway;
            controller.gateway = account.gateway;
            String macAddress = controller.gateway.getMacAddressString();
            // notify listeners of the new gateway address
            for (WhiteListingListener listener : controller.whiteListingListeners) {
                listener.macAddressChanged(macAddress);
            }
        }
    }
}
