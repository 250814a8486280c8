/*
 * Click handler for a scene's stop button. It stops the play/pause button's animation on the same
 * row, then tells the callback which scene was stopped.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.view.View;

import com.veltanix.smarthome.commons.models.Scene;

public final class StopPressedListener implements View.OnClickListener {
    public StopPressedListener(SceneView sceneView, SceneView.Callback callback, Scene scene) {
        this.sceneView = sceneView;
        this.callback = callback;
        this.scene = scene;
    }

    final SceneView sceneView;
    final SceneView.Callback callback;
    final Scene scene;

    @Override
    public void onClick(View view) {
        sceneView.playPauseButton.stopAnimation();
        callback.onStopPressed(scene);
    }
}
