/*
 * Plays one scene by sending a control message to the current gateway. Only after the gateway
 * acknowledges does it mark the scene as playing and persist the scene and home.
 */
package com.veltanix.smarthome.commons.tasks;

import android.app.Activity;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;

public final class PlayScene extends QueuedTask<Void, Void> {

    private Scene scene;

    public PlayScene(Activity context, Scene scene) {
        super(context);
        this.scene = scene;
    }

    @Override
    protected final Integer call() throws Exception {
        Home home = applicationContext.getSmartHomeContext().home;
        Gateway gateway = applicationContext.getSmartHomeContext().gateway;
        
        Message request = new MessageFactory(gateway).createControlMessage(scene.actionFactory.play());
        // The home's current versions go out with the request.
        request.setVersion(home.versions);
        applicationContext.getSmartHomeContext();
        Message response = ApplicationContext.getInstance().getGatewayControl().send(request);
        // A rejected request returns the gateway's error code and leaves the scene, home and
        // database unchanged.
        if (response.isAcknowledge()) {
            scene.play();
            scene.update(response.getVersions());
            // Storing the reply's versions on the home means the next request to the gateway
            // carries them.
            home.versions = response.getVersions();
            applicationContext.getSmartHomeContext().database.db.sceneDao.update(home.id, scene);
            applicationContext.getSmartHomeContext().database.db.homeDao.update(home);
        } else {
            return response.getErrorCode();
        }

        return 200;
    }
    
}
