/*
 * Sends one control action to the gateway and, once it is acknowledged, applies the action locally
 * and persists the result. The request is built from the action and stamped with the home's
 * current versions. A rejection throws the gateway's error code before any local change. After the
 * action runs, each state of its target is written as a state row. The target's and the home's
 * versions are then taken from the response and saved.
 */
package com.veltanix.smarthome.commons.business;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.actions.EntityAction;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.models.messages.MessageType;

public final class ControlEntity {
    private EntityAction action;

    public ControlEntity(EntityAction action) {
        this.action = action;
    }

    public final void execute() throws Exception {
        ApplicationContext instance = ApplicationContext.getInstance();
        SmartHomeContext context = instance.getSmartHomeContext();
        Home home = context.home;
        Gateway gateway = context.gateway;

        // Delegate to the gateway controller:
        Message req = new MessageFactory(gateway).createControlMessage(action).setVersion(home.versions);
        Message rsp = instance.getGatewayControl().send(req);

        if (!rsp.is(MessageType.ACKNOWLEDGE)) {
            throw new GeneralTaskException(rsp.getErrorCode());
        }

        // Change local state and update database:
        action.execute();
        Database db = instance.database;
        Entity target = action.entity;
        // One state row is created per state key; a target with two states gives two rows.
        for (int key : target.states.keySet()) {
            long value = target.states.get(key);
            db.stateDao.create(home.id, target.id, key, value);
        }

        // Versions are set on the target before its row is updated, so the saved row carries the
        // response versions.
        target.update(rsp.getVersions());
        db.entityDao.update(home.id, target);
        home.versions = rsp.getVersions();
        db.homeDao.update(home);
    }
}
