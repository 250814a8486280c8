/*
 * Renders one scene row with a name, a play/pause button and a stop button, and hands clicks to a
 * Callback. It does this through three small listener classes created in bind. The buttons are
 * public fields because those listeners reach into the row: play/pause stops the stop button's
 * animation, and stop stops the play/pause button's animation. Clicks reach no callback until bind
 * has run.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.views.widgets.ImageButtonWithCooldown;

public final class SceneView extends RelativeLayout {
    public TextView nameView;
    public ImageButtonWithCooldown playPauseButton;
    public ImageButtonWithCooldown stopButton;

    public SceneView(Context context) {
        super(context);

        View.inflate(getContext(), R.layout.scene_item, this);
        nameView = (TextView) findViewById(R.id.name);
        playPauseButton = (ImageButtonWithCooldown) findViewById(R.id.play_pause);
        stopButton = (ImageButtonWithCooldown) findViewById(R.id.stop);
    }

    /**
     * Shows the scene's name and routes the row and its two buttons to the callback for this
     * scene. A reused row replaces the listeners of its previous scene.
     */
    public final void bind(Scene scene, Callback callback) {
        nameView.setText(scene.getName());
        setOnClickListener(new ScenePressedListener(this, callback, scene));
        playPauseButton.setOnClickListener(new PlayToggleListener(this, callback, scene));
        stopButton.setOnClickListener(new StopPressedListener(this, callback, scene));
    }

    /**
     * Receives all three row actions. Each method is given the scene the row was last bound to.
     */
    public interface Callback {
        void onScenePressed(Scene scene);
        void onPlayToggle(Scene scene);
        void onStopPressed(Scene scene);
    }
}
