/*
 * Sends updated scene definitions to the current gateway one at a time, numbering frames from the
 * gateway's replies. On each acknowledgement it refreshes the scene's versions, merges the scene
 * into the home, and rewrites its stored scene row and action list.
 */
package com.veltanix.smarthome.commons.tasks;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.utils.Dialogs;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class UpdateScene extends QueuedTask<Void, Void> {

    private Collection<Scene> scenes;

    /**
     * Counts finished steps, three per acknowledged scene: after contacting the gateway, after
     * updating the models, and after storing the actions.
     */
    private int progress;

    public UpdateScene(Activity context, Scene... scenes) {
        this(context, Arrays.asList(scenes));
    }

    private UpdateScene(Activity context, Collection<Scene> scenes) {
        super(context);
        this.scenes = scenes;
    }

    @Override
    protected void onPreExecute() {
        ProgressDialog dialog = Dialogs.createProgressDialog(getContext());
        dialog.setTitle(scenes.size() > 1 ? R.string.updating_scenes : R.string.updating_scene);
        dialog.setMessage(getContext().getString(R.string.please_wait));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        setDialog(dialog);
        super.onPreExecute();
    }

    @Override
    protected final void rollback() {
    }

    @Override
    protected final Integer call() throws Exception {
        SmartHomeContext smartHome = applicationContext.getSmartHomeContext();
        Home home = smartHome.home;
        Gateway gateway = smartHome.gateway;

        // The first request uses frame 1. After that, each frame is one past the number in the
        // previous reply; for example, a reply with frame 4 makes the next request frame 5.
        int frameNumber = 1;
        for (Scene scene : scenes) {
            Message request = new MessageFactory(gateway).update(scene);
            request.setFrameNumber(frameNumber);
            request.setVersion(home.versions);
            Message response = ApplicationContext.getInstance().getGatewayControl().send(request);
            if (response.isAcknowledge()) {
                progress++; // 1. Contacted gateway.
                scene.update(response.getVersions());
                home.update(scene);
                home.versions = response.getVersions();
                progress++; // 2. Updated scene.

                Database database = smartHome.database.db;
                database.sceneDao.update(home.id, scene);
                // Stored actions are deleted and recreated rather than updated, using the list
                // index as position, so the stored order matches scene.getActions(). An empty list
                // leaves the scene with no stored actions.
                database.actionDao.delete(home.id, scene);
                List<IAction> actions = scene.getActions();
                for (int i = 0; i < actions.size(); i++) {
                    IAction action = actions.get(i);
                    database.actionDao.create(home.id, scene, action, i);
                }
                database.homeDao.update(home);

                frameNumber = response.getFrameNumber() + 1;
            } else {
                // A rejected scene returns its error code and skips the third progress step;
                // earlier scenes keep their changes.
                return response.getErrorCode();
            }

            progress++; // 3. Stored all actions.
        }

        return 200;
    }
    
}
