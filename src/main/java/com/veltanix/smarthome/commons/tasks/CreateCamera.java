/*
 * Adds a camera to the current account on the UI thread and stores it in the camera table on the
 * background thread; call() returns 200 whenever nothing throws.
 */
package com.veltanix.smarthome.commons.tasks;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calex.smarthome.R;
import com.veltanix.smarthome.cameras.Camera;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Log;

/**
 * Task to create a camera
 */
public final class CreateCamera extends QueuedTask<Void, Camera> {

  private int progress;

  private Camera camera;

  public CreateCamera(Activity activity, Camera camera) {
    super(activity);

    this.camera = camera;
  }

  @Override public final void onPreExecute() {
    // Set and start the progress dialog
    ProgressDialog dialog = Dialogs.createProgressDialog(getContext());
    dialog.setTitle(R.string.adding_camera);
    dialog.setMessage(getContext().getString(R.string.please_wait));
    dialog.setIndeterminate(true);
    dialog.setCancelable(false);

    setDialog(dialog);

    super.onPreExecute();
  }

  @Override public final Integer call() throws Exception {
    // Hands the camera to onProgressUpdate on the UI thread, which adds it to the account.
    publishProgress(camera);
    progress++;

    getDatabase().db.cameraDao.create(getAccount(), camera);
    progress++;

    return 200;
  }

  @Override public final void onProgressUpdate(Camera... values) {
    Camera camera = values[0];

    getAccount().add(this.camera);
    // values[0] is the same camera that was passed to publishProgress, so the camera is posted to
    // itself.
    this.camera.post(camera);
  }

  @Override public final void onError(Integer result) {
    // Only logs the failure; no dialog or toast is shown to the user.
    Log.e("Error whilst creating camera " + camera);
  }

  @Override public final void rollback() {
  }
}
