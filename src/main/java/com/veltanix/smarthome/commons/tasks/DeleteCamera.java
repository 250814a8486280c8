/*
 * Deletes a camera from the cloud service, the account's in-memory camera list and the local
 * database, as a queued task behind a non-cancelable progress dialog. call contacts the server
 * only when the camera has a UID, and then goes on locally if the server reports success or an
 * error starting with "Failed to delete camera". onError shows every error code as a generic toast
 * with the code appended.
 */
package com.veltanix.smarthome.commons.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltanix.smarthome.cameras.Camera;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.HttpResponse;
import com.veltanix.smarthome.commons.utils.Dialogs;

import java.util.Locale;

public class DeleteCamera extends QueuedTask<Void, Integer> {
    private Camera camera;
    private Account account;

    public DeleteCamera(Activity activity, Camera camera) {
        super(activity);
        this.camera = camera;
        // The account is captured once at construction and supplies both the server credentials
        // and the database key.
        this.account=getAccount();
    }

    @Override
    protected void onPreExecute() {
        ProgressDialog dialog = Dialogs.createProgressDialog(getContext());
        dialog.setTitle(R.string.deleting_device);
        dialog.setMessage(getContext().getString(R.string.please_wait));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        setDialog(dialog);
        super.onPreExecute();
    }

    @Override
    protected final Integer call() throws Exception {
        String uid = camera.m_UID;
        // A camera with an empty or null UID skips the server call and is only removed locally.
        if (!TextUtils.isEmpty(uid)) {
            HttpResponse response = HttpFactory.deleteCamera(account.email, account.password, uid).execute();
            if (!response.isOk()) {
                return response.responseCode;
            }

            JsonObject responseJsonObject = new JsonParser().parse(response.body).getAsJsonObject();
            boolean success = responseJsonObject.get("success").getAsBoolean();
            // Because of short-circuit evaluation the error field is read only when success is
            // false; a reply whose error starts with that prefix is still treated as a deletion.
            if (success || responseJsonObject.get("error").getAsString().startsWith("Failed to delete camera")) {
                //Continue with the deletion in local connection
            } else {
                // Any other refusal aborts the task before local state is touched.
                throw new IllegalStateException("Camera deletion was not accepted by the server");
            }
        }
        if (account.cameras != null) {
            account.cameras.remove(camera);
        }
        // The database row is removed by camera and account email even when the in-memory list was
        // null.
        getDatabase().db.cameraDao.delete(camera, account.email);
        return 200;
    }

    @Override
    protected final void onError(Integer errorCode) {
        switch (errorCode) {
            default:
                // Locale.US keeps the number in Western digits, so a code of 500 always prints as
                // (500).
                Toast.makeText(context,
                        String.format(Locale.US, "%s (%d)", context.getString(R.string.an_error_occurred), errorCode),
                        Toast.LENGTH_LONG).show();
                break;
        }
    }
}
