/*
 * Creates a rule on the gateway and stores it, with its actions, in the local database. execute
 * assigns a temporary id and sends the create request through the client given at construction,
 * with the skip-acknowledge flag as a send option. On acknowledgement, the rule takes the
 * gateway's id and versions and is added to the home. Then the home row, the rule row, an initial
 * state row and one action row per action are written, in that order.
 */
package com.veltanix.smarthome.commons.business;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.models.messages.MessageType;
import com.veltanix.smarthome.commons.net.GatewayClient;
import com.veltanix.smarthome.commons.net.SendOptions;

import java.util.List;

public final class CreateRule {
    private Rule rule;
    /**
     * Passed to the send options; both constructors set it to false.
     */
    private boolean skipAcknowledge;
    private GatewayClient client;

    private CreateRule(Rule rule, GatewayClient client, byte unused) {
        this.rule = rule;
        this.client = client;
        this.skipAcknowledge = false;
    }

    public final void execute() throws Exception {
        SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
        Home home = context.home;
        Gateway gateway = context.gateway;

        // No new entity has been yet found, thus use temporary ID:
        rule.id = context.home.getTemporaryId();
        // Construct corresponding message:
        SendOptions options = new SendOptions();
        options.skipAcknowledge = skipAcknowledge;

        MessageFactory factory = new MessageFactory(gateway);
        Message request = factory.create(rule).setVersion(home.versions);

        // A rejection throws the gateway's error code while the rule still has its temporary id,
        // so nothing is written.
        Message response = client.send(request, options);
        if (!response.is(MessageType.ACKNOWLEDGE)) {
            throw new GeneralTaskException(response.getErrorCode());
        }

        rule.id = response.getEntityId();
        rule.update(response.getVersions());
        home.add(rule);
        home.versions = response.getVersions();
        Database db = context.database.db;
        db.homeDao.update(home);
        db.ruleDao.create(home.id, rule);
        // Every new rule gets one state row, with key 0 and value 1, under its gateway-assigned
        // id.
        db.stateDao.create(home.id, rule.id, 0, 1L);

        List<IAction> actions = rule.getActions();
        // The loop index is stored as each action's position, so three actions are saved at
        // positions 0, 1 and 2 in getActions order.
        for (int i = 0; i < actions.size(); i++) {
            IAction action = actions.get(i);
            db.actionDao.create(home.id, rule, action, i);
        }
    }

    /**
     * Delegates to the private constructor, which sets the skip-acknowledge flag to false.
     */
    public CreateRule(Rule rule, GatewayClient client) {
        this(rule, client, (byte) 0);
    }
}
