/*
 * Base for tasks that need the application object. It gives them the current account and home
 * database from whichever source the application state selects.
 */
package com.veltanix.smarthome.commons.tasks;

import android.app.Activity;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.models.Account;

@Deprecated
public abstract class QueuedTask<Params, Progress> extends BaseTask<Params, Progress> {

    ApplicationContext applicationContext;

    public QueuedTask(Activity context) {
        super(context);
        applicationContext = (ApplicationContext) context.getApplicationContext();
    }

    protected final Account getAccount() {
        // In the IPCam state the account comes directly from the smarthome field; in any other
        // state it comes from getSmartHomeContext().
        return applicationContext.state == ApplicationContext.State.IPCam ? applicationContext
                .smarthome.account : applicationContext.getSmartHomeContext()
                .account;
    }

    protected final HomeDataController getDatabase() {
        return applicationContext.state == ApplicationContext.State.IPCam ? applicationContext
                .smarthome.database : applicationContext
                .getSmartHomeContext().database;
    }

    @Override
    protected final Integer doInBackground(Params... params) {
        return super.doInBackground(params);
    }

}
