/*
 * Builds a control row for a 433 actuator with open, close and stop buttons. The actuator's name
 * comes from sticky Actuator events. The owner attaches one click handler per button through the
 * setters. Each setter wraps the handler so that a press first calls stopAnimation on the other
 * two buttons and then forwards the click. The buttons are looked up once in the constructor, so
 * the setters can be called any time after it. Calling a setter again replaces the earlier
 * wrapper.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices._433.Actuator;
import com.veltanix.smarthome.commons.views.widgets.ImageButtonWithCooldown;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ActuatorControlView extends LinearLayout {

    private TextView titleTextView;
    private ImageButtonWithCooldown openButton;
    private ImageButtonWithCooldown closeButton;
    private ImageButtonWithCooldown stopButton;

    public ActuatorControlView(final Context context) {
        super(context);
        // The layout is inflated into this view, and the inflate call returns this view, so
        // findViewById on layout and on this view search the same tree.
        final View layout = inflate(context, R.layout.control_actuator_view, this);
        titleTextView = (TextView) layout.findViewById(R.id.name);
        openButton = (ImageButtonWithCooldown) findViewById(R.id.open);
        closeButton = (ImageButtonWithCooldown) findViewById(R.id.close);
        stopButton = (ImageButtonWithCooldown) findViewById(R.id.stop);
    }

    /**
     * Because delivery is sticky, the view gets the last posted Actuator as soon as it registers
     * with EventBus, and then every later one. Delivery runs on the main thread, which setText
     * requires.
     */
    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final Actuator device) {
        titleTextView.setText(device.getName());
    }

    /**
     * The wrapper keeps a reference to onClickListener, so a null handler would fail only when the
     * button is pressed.
     */
    public final void setOpenPressedListener(final View.OnClickListener onClickListener) {
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                closeButton.stopAnimation();
                stopButton.stopAnimation();
                onClickListener.onClick(v);
            }
        });
    }

    public final void setClosePressedListener(final View.OnClickListener onClickListener) {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openButton.stopAnimation();
                stopButton.stopAnimation();
                onClickListener.onClick(v);
            }
        });
    }

    public final void setStopPressedListener(final View.OnClickListener onClickListener) {
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openButton.stopAnimation();
                closeButton.stopAnimation();
                onClickListener.onClick(v);
            }
        });
    }
}
