/*
 * Sends one rule change to the gateway on the calling thread and, only when the gateway
 * acknowledges it, applies the returned versions to the rule and home, rewrites the rule, its
 * actions and the home in the database, and finally stores the rule in the cache. A rejection
 * keeps the gateway's error code in errorCode, and any exception sets it to -1.
 */
package com.veltanix.smarthome.ics2000.features.rules;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.Cache;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;

import java.util.List;

public final class UpdateRuleTask implements Runnable {

    private Rule rule;
    private Cache cache;
    private long homeId;
    private Callback callback;
    /** Gateway error code of a rejected update, -1 after an exception, 0 otherwise. */
    int errorCode;

    public UpdateRuleTask(long homeId, Rule rule, Cache cache) {
        this.homeId = homeId;
        this.rule = rule;
        this.cache = cache;
        this.callback = null;
    }

    @Override
    public void run() {
        try {
            SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
            Home home = context.home;
            Gateway gateway = context.gateway;


            Message message = new MessageFactory(gateway).update(rule);

            message.setFrameNumber(1);
            // The request carries the home's current versions; after an acknowledgment the
            // gateway's returned versions replace them on both rule and home.
            message.setVersion(home.versions);
            Message response = ApplicationContext.getInstance().getGatewayControl().send(message);



            if (response.isAcknowledge()) {
                rule.update(response.getVersions());
                rule.post(rule);

                home.update(rule);
                home.versions = response.getVersions();

                Database db = context.database.db;
                db.ruleDao.update(home.id, rule);
                // Actions are deleted and recreated rather than updated, each saved with its list
                // position, so the stored order follows rule.getActions().
                db.actionDao.delete(home.id, rule);

                List<IAction> actions = rule.getActions();
                for (int index = 0; index < actions.size(); index++) {
                    IAction action = actions.get(index);
                    db.actionDao.create(home.id, rule, action, index);
                }
                db.homeDao.update(home);

                // Successfully updated the rule on the gateway, now we may update it in the cache.
                cache.store(homeId, rule);

            } else {
                errorCode = response.getErrorCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = -1;
        }
    }

    public interface Callback {

    }
}
