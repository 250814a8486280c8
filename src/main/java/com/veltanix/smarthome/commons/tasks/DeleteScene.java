/*
 * Deletes a scene as a queued task behind a non-cancelable, indeterminate progress dialog. call
 * hands the scene to the business-layer class of the same simple name and returns 200 after it
 * completes. onError turns code 53 into an alert saying the scene is used in rules and cannot be
 * deleted, and passes other codes to the base handler.
 */
package com.veltanix.smarthome.commons.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.utils.Dialogs;

public class DeleteScene extends QueuedTask<Void, Integer> {
    private Scene scene;

    public DeleteScene(Activity activity, Scene scene) {
        super(activity);
        this.scene = scene;
    }

    @Override
    protected void onPreExecute() {
        ProgressDialog dialog = Dialogs.createProgressDialog(getContext());
        dialog.setTitle(R.string.deleting_scene);
        dialog.setMessage(getContext().getString(R.string.please_wait));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        setDialog(dialog);
        super.onPreExecute();
    }

    @Override
    protected final Integer call() throws Exception {

        // The qualified name avoids the clash with this task class, which has the same simple
        // name.
        com.veltanix.smarthome.commons.business.DeleteScene deleteScene = new com.veltanix.smarthome.commons.business.DeleteScene(scene);
        deleteScene.execute();
        return 200;
    }

    @Override
    protected final void onError(Integer errorCode) {
        switch (errorCode) {
            case 53:
                // Code 53 gets an alert whose OK listener does nothing beyond closing it; other
                // codes fall through to the base class.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.unable_to_delete_scene);
                builder.setMessage(R.string.scenes_cant_delete_scene_used_in_rules_message_android);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //DO NOTHING
                    }
                });
                builder.show();
                break;
            default:
                super.onError(errorCode);
                break;
        }
    }
}
