/*
 * Builds a control row for a Brel actuator with open, close, favourite and stop buttons. The title
 * comes from sticky BrelActuator events. Every setter wraps the owner's handler so that a press
 * first calls stopAnimation on the three other buttons and only then forwards the click. All four
 * setters repeat this pattern. A new button added to this row must be stopped in each existing
 * wrapper, and its own wrapper must stop the others. The buttons are resolved once in the
 * constructor, so the setters can be called any time after it.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.brel.BrelActuator;
import com.veltanix.smarthome.commons.views.widgets.ImageButtonWithCooldown;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class BrelActuatorControlView extends LinearLayout {

    private TextView titleTextView;
    private ImageButtonWithCooldown openButton;
    private ImageButtonWithCooldown closeButton;
    private ImageButtonWithCooldown favouriteButton;
    private ImageButtonWithCooldown stopButton;

    public BrelActuatorControlView(final Context context) {
        super(context);
        // This layout uses different ids from the plain actuator layout, such as open_button
        // rather than open, so the two views cannot share lookup code.
        inflate(context, R.layout.control_brel_actuator_view, this);
        titleTextView = (TextView) findViewById(R.id.name);
        openButton = (ImageButtonWithCooldown) findViewById(R.id.open_button);
        closeButton = (ImageButtonWithCooldown) findViewById(R.id.close_button);
        favouriteButton = (ImageButtonWithCooldown) findViewById(R.id.favourite_button);
        stopButton = (ImageButtonWithCooldown) findViewById(R.id.stop_button);
    }

    /**
     * This runs on the main thread because it changes a TextView. Sticky delivery replays the
     * latest BrelActuator as soon as the view registers.
     */
    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final BrelActuator device) {
        titleTextView.setText(device.getName());
    }

    public final void setOpenPressedListener(final View.OnClickListener onClickListener) {
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                closeButton.stopAnimation();
                favouriteButton.stopAnimation();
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
                favouriteButton.stopAnimation();
                stopButton.stopAnimation();
                onClickListener.onClick(v);
            }
        });
    }

    /**
     * The favourite button follows the same rule as the others: it stops open, close and stop
     * before it forwards the click.
     */
    public final void setFavouritePressedListener(final View.OnClickListener onClickListener) {
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openButton.stopAnimation();
                closeButton.stopAnimation();
                stopButton.stopAnimation();
                onClickListener.onClick(v);
            }
        });
    }

    /**
     * The stop wrapper leaves stopButton's own animation alone and stops only the other three.
     */
    public final void setStopPressedListener(final View.OnClickListener onClickListener) {
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openButton.stopAnimation();
                closeButton.stopAnimation();
                favouriteButton.stopAnimation();
                onClickListener.onClick(v);
            }
        });
    }
}
