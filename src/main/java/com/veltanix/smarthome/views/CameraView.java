/*
 * Builds one camera row for a list and binds a Camera to it.
 */
package com.veltanix.smarthome.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.cameras.Camera;

/**
 * Camera row that inflates list_item into itself. setViewListener fills nameView and wires
 * clicks through CameraClickListener.
 */
public final class CameraView extends RelativeLayout {

    public TextView nameView;

    public CameraView(Context context) {
        super(context);
        init();
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        // Both the code constructor and XML inflation end in init, so nameView is bound either way
        // before setViewListener runs.
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.list_item, this);
        nameView = (TextView) findViewById(R.id.name);
    }

    public void setViewListener(Camera camera, ViewListener viewListener) {
        nameView.setText(camera.m_name);
        // A new click listener per call replaces the old one, so a reused row forwards the camera
        // it was last given.
        setOnClickListener(new CameraClickListener(this, viewListener, camera));
    }

    public interface ViewListener {
        void onCameraPressed(Camera camera);
    }

}
