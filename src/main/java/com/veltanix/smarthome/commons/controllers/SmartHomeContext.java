/*
 * Groups the account, gateway, home and mobile device one operation works on, with a
 * HomeDataController scoped to the home's id. The account-only constructor binds that controller
 * to home id 0 and leaves gateway and home null. setGateway later picks the account's home but
 * keeps the controller's original id.
 */
package com.veltanix.smarthome.commons.controllers;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.MobileDevice;
import com.veltanix.smarthome.commons.utils.Log;

final public class SmartHomeContext {

    public Account account;
    public Gateway gateway;
    public Home home;
    public HomeDataController database;
    public MobileDevice mobileDevice;

    public SmartHomeContext(Account account, Gateway gateway, Home home) {
        database = new HomeDataController(ApplicationContext.getInstance().database, home.id);
        mobileDevice = MobileDevice.getInstance();

        this.account = account;
        this.gateway = gateway;
        this.home = home;
        this.home.gateway = gateway;
    }

    public SmartHomeContext(Account account) {
        database = new HomeDataController(ApplicationContext.getInstance().database, 0);
        mobileDevice = MobileDevice.getInstance();

        this.account = account;
    }

    /**
     * The account must hold a home for this gateway, since the result is dereferenced at once; the
     * home's gateway link is set as in the full constructor.
     */
    public void setGateway(Gateway gateway) {
        Log.d("Gateway " + gateway + " set on " + this);
        this.gateway = gateway;
        home = account.getHome(gateway);
        home.gateway = gateway;
    }
}
