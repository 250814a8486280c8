/*
 * View for picking a scene action, with a checkbox, the scene name and play, pause and stop
 * buttons. A sticky subscriber for Scene mirrors the live scene state. A second one, for
 * SceneActionEdit, switches the view to editing, hiding the checkbox and sending button clicks to
 * the model. Outside editing, callers attach listeners through the setters, and the Checkable
 * calls show or hide the checkbox along with its checked state.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify.scene;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Scene;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SceneActionPickerView extends RelativeLayout implements Checkable {
    private CheckBox checkbox;

    private TextView title;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    public SceneActionPickerView(Context context) {
        super(context);

        final View root = View.inflate(getContext(), R.layout.action_scene_view, this);

        this.checkbox = (CheckBox) root.findViewById(R.id.checkbox);
        this.title =  (TextView) root.findViewById(R.id.name);
        // Play is bound to the button with id close and pause to the one with id open. The pause
        // button is set GONE here and nothing in this class shows it again, but both subscribers
        // still set its selected state and listener.
        this.playButton = (ImageButton) root.findViewById(R.id.close);
        this.pauseButton = (ImageButton) root.findViewById(R.id.open);
        pauseButton.setVisibility(View.GONE);
        this.stopButton = (ImageButton) root.findViewById(R.id.stop);
    }

    public final void setStopAction(OnClickListener listener) {
        stopButton.setOnClickListener(listener);
    }

    public final void setPlayAction(OnClickListener listener) {
        playButton.setOnClickListener(listener);
    }

    public final void setPauseAction(OnClickListener listener) {
        pauseButton.setOnClickListener(listener);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(final Scene scene) {
        this.title.setText(scene.getName());
        // Stop and pause compare state index 0 with their constants, whereas play asks
        // scene.isPlaying(), so play's selection follows whatever test the Scene model applies.
        this.stopButton.setSelected(Scene.VALUE_STOP.equals(scene.getState(0)));
        this.playButton.setSelected(scene.isPlaying());
        this.pauseButton.setSelected(Scene.VALUE_PAUSE.equals(scene.getState(0)));
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(final SceneActionEdit viewModel) {
        // GONE removes the checkbox from the layout entirely. A later setChecked call sets it back
        // to VISIBLE or INVISIBLE. The listeners below replace any passed to the setters.
        checkbox.setVisibility(View.GONE);
        this.title.setText(viewModel.name);

        this.playButton.setSelected(viewModel.isPlaying());
        this.playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onPlay();
            }
        });
        this.pauseButton.setSelected(viewModel.isPaused());
        this.pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onPause();
            }
        });
        this.stopButton.setSelected(viewModel.isStopped());
        this.stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onStop();
            }
        });
    }

    @Override
    public final void setChecked(boolean checked) {
        checkbox.setChecked(checked);
        checkbox.setVisibility(checked ? VISIBLE : INVISIBLE);
    }

    @Override
    public final boolean isChecked() {
        return checkbox.isChecked();
    }

    @Override
    public final void toggle() {
        this.setChecked(!this.isChecked());
    }
}
