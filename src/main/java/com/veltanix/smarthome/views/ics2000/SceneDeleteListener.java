/*
 * Handles clicks on a scene row's delete button by reporting the scene captured at construction to
 * the view listener, whichever view was clicked; each bind makes a new one.
 */
package com.veltanix.smarthome.views.ics2000;

import android.view.View;

import com.veltanix.smarthome.commons.models.Scene;

public final class SceneDeleteListener
implements View.OnClickListener {

    final SceneEditView owner;
    final SceneEditView.ViewListener viewListener;
    final Scene scene;

    public SceneDeleteListener(SceneEditView owner, SceneEditView.ViewListener viewListener, Scene scene) {
        this.owner = owner;
        this.viewListener = viewListener;
        this.scene = scene;
    }

    public final void onClick(View v) {
        viewListener.onDeletePressed(scene);
    }
}
