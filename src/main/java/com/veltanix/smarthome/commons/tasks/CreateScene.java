/*
 * Adds a scene to the home by sending it to the gateway and, once acknowledged, recording it in
 * memory and in the local database. call builds a message from the scene stamped with the home's
 * current versions, waits for the gateway's reply, then takes the entity id and versions it
 * returns. publishProgress hands the acknowledged scene to onProgressUpdate, which adds it to the
 * in-memory home before the database rows are written. A gateway refusal returns its error code,
 * and onError shows a dedicated alert for code 52.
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

import java.util.List;

public class CreateScene extends QueuedTask<Void, Scene> {
    private Scene scene;
    /**
     * Counts completed steps of call, from 0 up to 4 after the last database write.
     */
    private int progress;

    public CreateScene(Activity activity, Scene scene) {
        super(activity);
        this.scene = scene;
    }

    @Override
    protected void onPreExecute() {
        ProgressDialog dialog = Dialogs.createProgressDialog(getContext());
        dialog.setTitle(R.string.adding_scene);
        dialog.setMessage(getContext().getString(R.string.please_wait));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        setDialog(dialog);
        super.onPreExecute();
    }

    @Override
    protected final Integer call() throws Exception {
        SmartHomeContext smarthome = applicationContext.getSmartHomeContext();
        Home home = smarthome.home;
        Gateway gateway = smarthome.gateway;

        // assign a temporary Id until verification
        scene.id = smarthome.home.getTemporaryId();

        progress++;
        MessageFactory messageFactory = new MessageFactory(gateway);
        Message message = messageFactory.create(scene);
        // The message carries the home's current versions; the versions in the reply replace them
        // further down.
        message.setVersion(home.versions);

        Message response = ApplicationContext.getInstance().getGatewayControl().send(message);
        // A reply that is not an acknowledgement ends the task with the gateway's error code; the
        // scene keeps its temporary id and nothing is stored.
        if (!response.isAcknowledge()) {
            return response.getErrorCode();
        }
        progress++;
        scene.id = response.getEntityId();
        scene.update(response.getVersions());
        publishProgress(scene);

        home.versions = response.getVersions();

        progress++;
        Database db = smarthome.database.db;
        db.sceneDao.create(home.id, scene);
        List<IAction> actions = scene.getActions();
        // Actions are stored with their list position as rule number, so the action at index 2 is
        // saved with rule number 2.
        for (int ruleNumber = 0; ruleNumber < actions.size(); ++ruleNumber) {
            IAction action = actions.get(ruleNumber);
            db.actionDao.create(home.id, scene, action, ruleNumber);
        }

        db.stateDao.create(home.id, scene.id, 0, 1L);
        db.homeDao.update(home);
        progress++;
        return 200;
    }

    @Override
    protected final void rollback() {
    }

    @Override
    protected final void onError(Integer errorCode) {
        switch (errorCode) {
            case 52:
                Dialogs.createAlertDialog(R.string.unable_to_add_scene, R.string.scenes_maximum_reached, context).show();
                break;
            default:
                super.onError(errorCode);
                break;
        }
    }

    @Override
    protected void onProgressUpdate(Scene... values) {
        SmartHomeContext smarthome = applicationContext.getSmartHomeContext();
        Home home = smarthome.home;
        // Adds the scene field, not the passed values, to the in-memory home.
        home.add(scene);
    }
}
