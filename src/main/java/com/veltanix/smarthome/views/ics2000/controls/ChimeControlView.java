/*
 * Shows a chime's name and a single ring button. The name comes from sticky Chime events, and the
 * owner decides what ringing does through setRingPressed. The button is a plain ImageButton rather
 * than a cooldown button, so a press has no other animations to stop and the wrapper only forwards
 * the click.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices._433.Chime;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ChimeControlView extends LinearLayout {

    private TextView titleTextView;
    private ImageButton onButton;

    public ChimeControlView(Context context) {
        super(context);
        View layout = inflate(context, R.layout.control_chime_view, this);
        // The inflate call returns this view itself, so the whole control gets a white background.
        layout.setBackgroundColor(Color.WHITE);

        titleTextView = (TextView) layout.findViewById(R.id.name);
        // The button is cast to AppCompatImageButton but kept as ImageButton, since only its click
        // listener is used.
        onButton = (AppCompatImageButton) layout.findViewById(R.id.on);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Chime device) {
        titleTextView.setText(device.getName());
    }

    public void setRingPressed(final View.OnClickListener onClickListener) {
        onButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });
    }
}
