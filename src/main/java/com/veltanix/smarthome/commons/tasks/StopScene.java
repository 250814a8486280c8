/*
 * Stops each given scene in turn through the current gateway, handling every scene the way
 * PlayScene handles one. It sends a stop control message stamped with the home's versions, then on
 * acknowledgement marks the scene stopped, adopts the reply's versions and persists scene and
 * home.
 */
package com.veltanix.smarthome.commons.tasks;

import android.app.Activity;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;

import java.util.Arrays;
import java.util.Collection;

public final class StopScene extends QueuedTask<Void, Void> {

    private Collection<Scene> scenes;

    private int progress;

    public StopScene(Activity context, Scene... scenes) {
        // Arrays.asList wraps the varargs array, so calling with no scenes yields an empty loop,
        // and call() returns 200 without sending anything.
        this(context, Arrays.asList(scenes));
    }

    private StopScene(Activity context, Collection<Scene> scenes) {
        super(context);
        this.scenes = scenes;
    }

    @Override
    protected final Integer call() throws Exception {
        for (Scene scene : scenes) {
            // Home and gateway are read again on each pass, so the versions stored by the previous
            // reply are what the next request carries.
            Home home = applicationContext.getSmartHomeContext().home;
            Gateway gateway = applicationContext.getSmartHomeContext().gateway;

            Message request = new MessageFactory(gateway).createControlMessage(scene.actionFactory.stop());
            request.setVersion(home.versions);
            applicationContext.getSmartHomeContext();
            Message response = ApplicationContext.getInstance().getGatewayControl().send(request);
            if (response.isAcknowledge()) {
                scene.stop();
                scene.update(response.getVersions());
                home.versions = response.getVersions();
                applicationContext.getSmartHomeContext().database.db.sceneDao.update(home.id, scene);
                applicationContext.getSmartHomeContext().database.db.homeDao.update(home);
            } else {
                // The first rejection ends the loop; scenes stopped before it stay stopped and
                // stored.
                return response.getErrorCode();
            }

            progress++;
            response.getFrameNumber();
        }

        return 200;
    }
    
}
