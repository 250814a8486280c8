/*
 * Click handler for a scene's play/pause button. It stops the animation on that row's stop button,
 * then reports a play toggle for the bound scene to the callback.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.view.View;

import com.veltanix.smarthome.commons.models.Scene;

public final class PlayToggleListener implements View.OnClickListener {
    public PlayToggleListener(SceneView sceneView, SceneView.Callback callback, Scene scene) {
        this.sceneView = sceneView;
        this.callback = callback;
        this.scene = scene;
    }

    final SceneView sceneView;
    final SceneView.Callback callback;
    final Scene scene;

    @Override
    public void onClick(View view) {
        sceneView.stopButton.stopAnimation();
        callback.onPlayToggle(scene);
    }
}
