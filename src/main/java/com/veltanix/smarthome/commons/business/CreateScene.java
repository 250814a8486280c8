/*
 * Creates a scene on the gateway and stores it, with its actions, locally. execute assigns a
 * temporary id and sends the create request through the client given at construction, with the
 * skip-acknowledge flag copied into the send options. Once the gateway acknowledges, the scene
 * takes the response id and versions and joins the home. The home row, the scene row, a state row
 * and the ordered action rows are then written.
 */
package com.veltanix.smarthome.commons.business;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.models.messages.MessageType;
import com.veltanix.smarthome.commons.net.GatewayClient;
import com.veltanix.smarthome.commons.net.SendOptions;

import java.util.List;

public final class CreateScene {
    private Scene scene;
    /**
     * Copied into the send options for the create request; both constructors leave it false.
     */
    private boolean skipAcknowledge;
    private GatewayClient client;

    private CreateScene(Scene scene, GatewayClient client, byte unused) {
        this.scene = scene;
        this.client = client;
        this.skipAcknowledge = false;
    }

    public final void execute() throws Exception {
        SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
        Home home = context.home;
        Gateway gateway = context.gateway;

        // No new entity has been yet found, thus use temporary ID:
        scene.id = context.home.getTemporaryId();
        // Construct corresponding message:
        SendOptions options = new SendOptions();
        options.skipAcknowledge = skipAcknowledge;

        MessageFactory factory = new MessageFactory(gateway);
        Message request = factory.create(scene).setVersion(home.versions);

        // A non-acknowledgement throws the gateway's error code before the temporary id is
        // replaced or anything is persisted.
        Message response = client.send(request, options);
        if (!response.is(MessageType.ACKNOWLEDGE)) {
            throw new GeneralTaskException(response.getErrorCode());
        }

        scene.id = response.getEntityId();
        scene.update(response.getVersions());
        home.add(scene);
        home.versions = response.getVersions();
        Database db = context.database.db;
        db.homeDao.update(home);
        db.sceneDao.create(home.id, scene);
        // Each new scene starts with a single state row, with key 0 and value 1.
        db.stateDao.create(home.id, scene.id, 0, 1L);

        List<IAction> actions = scene.getActions();
        // The index i becomes each action's stored position, preserving list order; for example,
        // two actions are stored at 0 and 1.
        for (int i = 0; i < actions.size(); i++) {
            IAction action = actions.get(i);
            db.actionDao.create(home.id, scene, action, i);
        }
    }

    /**
     * Delegates to the private constructor, so the skip-acknowledge flag is false.
     */
    public CreateScene(Scene scene, GatewayClient client) {
        this(scene, client, (byte) 0);
    }
}
