/*
 * Shows a siren's icon and name with arm and disarm buttons whose selection mirrors the siren,
 * plus three plain buttons for panic, arm-error and activate actions. Sticky Siren events from
 * EventBus, handled on the main thread, set the two selections from isArmed and isDisarmed. An arm
 * or disarm press selects its own button and clears the other immediately, then calls the caller's
 * listener, and a later event overwrites that choice.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.security.Siren;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SirenControlView extends LinearLayout {

    private ImageView iconImageView;
    private TextView titleTextView;
    private ImageButton onButton;
    private ImageButton offButton;
    private Button armErrorButton;
    private Button panicButton;
    private Button activateButton;

    public SirenControlView(final Context context) {
        super(context);

        // View.inflate with a non-null root returns that root, so rootView is this view, and the
        // later lookups made on this instead of rootView find the same children.
        View rootView = inflate(context, R.layout.control_siren, this);
        rootView.setBackgroundColor(Color.WHITE);

        iconImageView = (ImageView) rootView.findViewById(R.id.icon);
        titleTextView = (TextView) rootView.findViewById(R.id.name);
        onButton = (ImageButton) rootView.findViewById(R.id.on);
        offButton = (ImageButton) findViewById(R.id.off);
        // These ids map to the panic, arm-error and activate buttons, in that order.
        panicButton = (Button) findViewById(R.id.button3);
        armErrorButton = (Button) findViewById(R.id.button4);
        activateButton = (Button) findViewById(R.id.button5);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final Siren siren) {
        iconImageView.setImageResource(siren.getIcon());
        titleTextView.setText(siren.getName());
        updateArmButton(siren.isArmed());
        updateDisarmButton(siren.isDisarmed());
    }

    /**
     * The listener must be non-null; the wrapper calls it after updating both selections.
     */
    public void setArmPressed(final View.OnClickListener onClickListener) {
        onButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateArmButton(true);
                updateDisarmButton(false);
                onClickListener.onClick(v);
            }
        });
    }

    public void setDisarmPressed(final View.OnClickListener onClickListener) {
        offButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateArmButton(false);
                updateDisarmButton(true);
                onClickListener.onClick(v);
            }
        });
    }

    /**
     * Unlike the arm and disarm setters, these three hand the listener straight to their button
     * and change no selection.
     */
    public void setPanicPressed(final OnClickListener onClickListener) {
        panicButton.setOnClickListener(onClickListener);
    }

    public void setArmErrorPressed(final OnClickListener onClickListener) {
        armErrorButton.setOnClickListener(onClickListener);
    }

    public void setActivatePressed(final OnClickListener onClickListener) {
        activateButton.setOnClickListener(onClickListener);
    }

    private void updateArmButton(final boolean selected) {
        onButton.setSelected(selected);
    }

    private void updateDisarmButton(final boolean selected) {
        offButton.setSelected(selected);
    }
}
