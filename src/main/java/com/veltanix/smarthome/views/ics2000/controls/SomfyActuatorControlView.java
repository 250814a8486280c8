/*
 * Shows an actuator's name with open, close and stop buttons that each forward presses to a
 * listener set by the caller. The title comes from each sticky SomfyActuator event that EventBus
 * delivers on the main thread. The buttons carry no model state, and a press on one only stops the
 * other two buttons' animations before the click goes on.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.somfy.SomfyActuator;
import com.veltanix.smarthome.commons.views.widgets.ImageButtonWithCooldown;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SomfyActuatorControlView extends LinearLayout {

    private TextView titleTextView;
    private ImageButtonWithCooldown openButton;
    private ImageButtonWithCooldown closeButton;
    private ImageButtonWithCooldown stopButton;

    public SomfyActuatorControlView(Context context) {
        super(context);
        inflate(context, R.layout.control_somfy_actuator_view, this);

        titleTextView = (TextView) findViewById(R.id.name);
        openButton = (ImageButtonWithCooldown) findViewById(R.id.open);
        closeButton = (ImageButtonWithCooldown) findViewById(R.id.close);
        stopButton = (ImageButtonWithCooldown) findViewById(R.id.stop);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final SomfyActuator somfyActuator) {
        // Only the name is taken from the event; no button state is derived from the actuator.
        titleTextView.setText(somfyActuator.getName());
    }

    public void setOpenPressedListener(final OnClickListener onClickListener) {
        openButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the other two buttons' animations before the caller's listener runs; close
                // and stop below follow the same order with their own pair. The listener must be
                // non-null.
                closeButton.stopAnimation();
                stopButton.stopAnimation();
                onClickListener.onClick(v);
            }
        });
    }

    public void setClosePressedListener(final OnClickListener onClickListener) {
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openButton.stopAnimation();
                stopButton.stopAnimation();
                onClickListener.onClick(v);
            }
        });
    }

    public void setStopPressedListener(final OnClickListener onClickListener) {
        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openButton.stopAnimation();
                closeButton.stopAnimation();
                onClickListener.onClick(v);
            }
        });
    }
}
