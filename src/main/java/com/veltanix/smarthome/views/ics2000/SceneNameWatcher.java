/*
 * Forwards each finished edit of a scene's name field to the view listener, paired with the scene
 * it was made for; the other two TextWatcher callbacks do nothing.
 */
package com.veltanix.smarthome.views.ics2000;

import android.text.Editable;
import android.text.TextWatcher;

import com.veltanix.smarthome.commons.models.Scene;

public final class SceneNameWatcher
implements TextWatcher {

    final SceneEditView owner;
    final SceneEditView.ViewListener viewListener;
    final Scene scene;

    public SceneNameWatcher(SceneEditView owner, SceneEditView.ViewListener viewListener, Scene scene) {
        this.owner = owner;
        this.viewListener = viewListener;
        this.scene = scene;
    }

    public final void afterTextChanged(Editable s) {
        // The Editable passed on is the field's live text, so a listener that keeps it will also
        // see later edits.
        viewListener.onNameChanged(scene, s);
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // No implementation needed
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // No implementation needed
    }
}
