/*
 * Click handler for a whole scene row. It reports a press on the bound scene to the callback.
 * Unlike the play and stop handlers, it does not stop any button's animation.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.view.View;

import com.veltanix.smarthome.commons.models.Scene;

public final class ScenePressedListener implements View.OnClickListener {
    public ScenePressedListener(SceneView sceneView, SceneView.Callback callback, Scene scene) {
        this.sceneView = sceneView;
        this.callback = callback;
        this.scene = scene;
    }

    final SceneView sceneView;
    final SceneView.Callback callback;
    final Scene scene;

    @Override
    public void onClick(View view) {
        callback.onScenePressed(scene);
    }
}
