/*
 * Shows a switchable device's name with on and off buttons. Each press stops the opposite button's
 * animation and then calls the caller's listener, and each sticky ISwitch event that EventBus
 * delivers on the main thread updates only the title.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.ISwitch;
import com.veltanix.smarthome.commons.views.widgets.ImageButtonWithCooldown;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SwitchControlView extends LinearLayout {

    private TextView titleTextView;
    private ImageButtonWithCooldown onButton;
    private ImageButtonWithCooldown offButton;

    public SwitchControlView(final Context context) {
        super(context);

        // With this as root, inflate returns this view, so the lookups through rootView search
        // this layout's children.
        View rootView = inflate(context, R.layout.control_switch_view, this);

        titleTextView = (TextView) rootView.findViewById(R.id.name);
        onButton = (ImageButtonWithCooldown) rootView.findViewById(R.id.on);
        offButton = (ImageButtonWithCooldown) rootView.findViewById(R.id.off);
    }

    public void setOnPressedListener(final OnClickListener onClickListener) {
        onButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The off listener below mirrors this by stopping the on button instead; the
                // listener passed in must be non-null.
                offButton.stopAnimation();
                onClickListener.onClick(v);
            }
        });
    }

    public void setOffPressedListener(final OnClickListener onClickListener) {
        offButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                onButton.stopAnimation();
                onClickListener.onClick(v);
            }
        });
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ISwitch device) {
        titleTextView.setText(device.getName());
    }
}
