/*
 * View for picking an arm or disarm action for a security device, showing an icon, the device
 * name, a checkbox and arm and disarm buttons. A sticky EventBus subscriber for SecurityDevice
 * reflects the device's live armed state. One for SecurityDeviceActionEdit switches the view to
 * editing, hiding the checkbox and sending button taps to the model. In picking mode, listeners
 * come from setArmAction and setDisarmAction, and the Checkable calls drive the checkbox.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify.security;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.security.SecurityDevice;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SecurityActionPickerView extends RelativeLayout implements Checkable {
    private CheckBox checkBox;

    private ImageView iconImageView;
    private TextView title;
    private ImageButton armButton;
    private ImageButton disarmButton;

    public SecurityActionPickerView(Context context) {
        super(context);
        inflate(context, R.layout.action_security_view, this);

        this.checkBox = (CheckBox) findViewById(R.id.checkbox);

        this.iconImageView = (ImageView) findViewById(R.id.icon);
        this.title = (TextView) findViewById(R.id.name);
        this.armButton = (ImageButton) findViewById(R.id.on);
        this.disarmButton = (ImageButton) findViewById(R.id.off);
    }

    public final void setArmAction(OnClickListener listener) {
        this.armButton.setOnClickListener(listener);
    }

    public final void setDisarmAction(OnClickListener listener) {
        this.disarmButton.setOnClickListener(listener);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(SecurityDevice device) {
        this.iconImageView.setImageResource(device.getIcon());
        this.title.setText(device.getName());

        // The two buttons are set from separate queries, so a device that reports neither armed
        // nor disarmed leaves both unselected.
        this.armButton.setSelected(device.isArmed());
        this.disarmButton.setSelected(device.isDisarmed());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(final SecurityDeviceActionEdit viewModel) {
        // The icon here is the drawable resource id that the model copied from the device or
        // module when it was built. The button listeners installed below replace any set through
        // the setters.
        checkBox.setVisibility(View.GONE);

        this.iconImageView.setImageResource(viewModel.icon);
        this.title.setText(viewModel.name);

        this.armButton.setSelected(viewModel.isArmed());
        this.armButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onArm();
            }
        });

        this.disarmButton.setSelected(viewModel.isDisarmed());
        this.disarmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onDisarm();
            }
        });
    }

    @Override
    public final void setChecked(boolean checked) {
        this.checkBox.setChecked(checked);
        // INVISIBLE keeps the checkbox's space when it is unchecked. Calling this after the edit
        // subscriber undoes the GONE that subscriber set.
        checkBox.setVisibility(checked ? VISIBLE : INVISIBLE);
    }

    @Override
    public final boolean isChecked() {
        return this.checkBox.isChecked();
    }

    @Override
    public final void toggle() {
        this.setChecked(!this.isChecked());
    }

}
