/*
 * Sends each camera's m_pw, m_name, m_UID, m_model and enableNotifications to the server together
 * with the account's email and password. Each camera is stored locally only after the server
 * reports success.
 */
package com.veltanix.smarthome.commons.tasks;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltanix.smarthome.cameras.Camera;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.HttpResponse;

import java.util.Arrays;
import java.util.Collection;

public final class UpdateCamera extends QueuedTask<Void, Void> {

    private Collection<Camera> cameras;

    public UpdateCamera(Activity context, Camera... cameras) {
        this(context, Arrays.asList(cameras));
    }

    public UpdateCamera(Activity context, Collection<Camera> cameras) {
        super(context);
        this.cameras = cameras;
    }

    @Override
    protected final void rollback() {
        /*
         * do not delete updated cameras
         */
    }

    @Override
    protected final Integer call() throws Exception {
        Account account = getAccount();

        // Cameras are processed in order, and a failure stops the loop. The empty rollback leaves
        // cameras already stored in place.
        for (Camera camera : cameras) {
            HttpResponse response = HttpFactory.createOrUpdateCamera(account.email, account.password, camera.m_pw,
                    camera.m_name, camera.m_UID, camera.m_model, camera.enableNotifications).execute();
            // Parsing happens before the status check, so the body must be a JSON object whatever
            // the status.
            JsonObject result = new JsonParser().parse(response.body).getAsJsonObject();
            if (!response.isOk()) {
                return response.responseCode;
            }
            // An OK status whose success flag is false becomes an IllegalStateException rather
            // than a return code.
            if (!result.get("success").getAsBoolean()) {
                throw new IllegalStateException("Camera update was not accepted by the server");
            }

            getDatabase().db.cameraDao.update(getAccount(), camera);
        }

        return 200;
    }
}
