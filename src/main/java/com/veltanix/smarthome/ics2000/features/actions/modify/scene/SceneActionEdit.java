/*
 * Edit-time model for a scene action that holds three prebuilt candidate actions: play, pause and
 * stop. Each is* check reports whether one candidate equals the current action, and each on*
 * handler passes its candidate to the inherited setAction.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify.scene;

import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.ics2000.features.actions.modify.ActionEditViewModel;

public class SceneActionEdit extends ActionEditViewModel {
    /**
     * Package-visible so that SceneActionPickerView reads it directly.
     */
    String name;
    private final IAction play;
    private final IAction pause;
    private final IAction stop;

    public SceneActionEdit(Scene scene, IAction action) {
        this.name = scene.getName();
        this.play = scene.actionFactory.play();
        // Play and stop come from factory helpers, while pause is built directly from the scene
        // factory entry at index 0 with the pause value.
        this.pause = new Action(scene.actionFactory.scene, 0, Scene.VALUE_PAUSE);
        this.stop = scene.actionFactory.stop();

        this.action = action;
    }

    public final boolean isPlaying() {
        return play.equals(this.action);
    }

    public final boolean isPaused() {
        return pause.equals(this.action);
    }

    public final boolean isStopped() {
        return stop.equals(this.action);
    }

    public final void onPlay() {
        setAction(play);
    }

    public final void onPause() {
        setAction(pause);
    }

    public final void onStop() {
        setAction(stop);
    }

}
