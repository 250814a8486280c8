/*
 * Shows a security device's icon and name with a pair of arm and disarm buttons whose selected
 * state mirrors the device. Sticky events from EventBus, handled on the main thread, set the
 * buttons from isArmed and isDisarmed. A press instead selects its own button and clears the other
 * at once, then forwards the click to the caller's listener. The buttons therefore change before
 * any new device event arrives, and a later event overwrites them.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.security.SecurityDevice;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SecurityDeviceControlView extends LinearLayout {

    private ImageView iconImageView;
    private TextView titleTextView;
    private ImageButton onButton;
    private ImageButton offButton;

    public SecurityDeviceControlView(final Context context) {
        super(context);

        // With attachToRoot true, inflate returns this view itself, so the white background and
        // the lookups below apply to this layout, including the one on the off button that skips
        // rootView.
        View rootView = LayoutInflater.from(context).inflate(R.layout.control_security_device_view, this, true);
        rootView.setBackgroundColor(Color.WHITE);

        iconImageView = (ImageView) rootView.findViewById(R.id.icon);
        titleTextView = (TextView) rootView.findViewById(R.id.name);
        onButton = (ImageButton) rootView.findViewById(R.id.on);
        offButton = (ImageButton) findViewById(R.id.off);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final SecurityDevice securityDevice) {
        iconImageView.setImageResource(securityDevice.getIcon());
        titleTextView.setText(securityDevice.getName());
        updateArmButton(securityDevice.isArmed());
        updateDisarmButton(securityDevice.isDisarmed());
    }

    /**
     * The listener must be non-null because the wrapper calls it without a check. Calling this
     * again replaces the earlier wrapper, and the disarm setter below works the same way with the
     * selections reversed.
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

    private void updateArmButton(final boolean selected) {
        onButton.setSelected(selected);
    }

    private void updateDisarmButton(final boolean selected) {
        offButton.setSelected(selected);
    }
}
