/*
 * Click handler for a camera row, created by CameraView.setViewListener: any click on the row,
 * whichever view was clicked, passes the bound camera to the listener's onCameraPressed.
 */
package com.veltanix.smarthome.views;

import android.view.View;

import com.veltanix.smarthome.cameras.Camera;

public final class CameraClickListener implements View.OnClickListener {

    final CameraView owner;
    final CameraView.ViewListener viewListener;
    final Camera camera;

    public CameraClickListener(CameraView owner, CameraView.ViewListener viewListener, Camera camera) {
        this.owner = owner;
        this.viewListener = viewListener;
        this.camera = camera;
    }

    @Override
    public final void onClick(View v) {

        viewListener.onCameraPressed(camera);

    }
}
