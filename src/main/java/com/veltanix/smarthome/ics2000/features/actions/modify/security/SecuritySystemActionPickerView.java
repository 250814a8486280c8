/*
 * View for picking an arm or disarm action for the security system as a whole, with a checkbox, a
 * title and two buttons but no icon. Its sticky subscriber for SecurityModule mirrors the module's
 * armed state. The one for SecurityDeviceActionEdit switches the view to editing, hiding the
 * checkbox and sending taps to the model. Outside editing, listeners come from the setters, and
 * the Checkable calls drive the checkbox.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify.security;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SecuritySystemActionPickerView extends RelativeLayout implements Checkable {
    private CheckBox checkbox;

    private TextView title;

    private ImageButton armButton;
    private ImageButton disarmButton;

    public SecuritySystemActionPickerView(Context context) {
        super(context);
        inflate(context, R.layout.action_security_module_view, this);

        this.checkbox = (CheckBox) findViewById(R.id.checkbox);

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
    public final void onEventMainThread(SecurityModule module) {
        // In this subscriber the title is the fixed security-system string, not the module's name.
        // The edit subscriber below shows the name carried in the model instead.
        this.title.setText(R.string.security_system);

        this.armButton.setSelected(module.isArmed());
        this.disarmButton.setSelected(module.isDisarmed());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(final SecurityDeviceActionEdit viewModel) {
        // The model's icon field is not used, since this view holds no icon view. The listeners
        // installed here replace any set through the setters.
        checkbox.setVisibility(View.GONE);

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
        this.checkbox.setChecked(checked);
        // INVISIBLE keeps the checkbox's space when it is unchecked. Calling this after the edit
        // subscriber undoes the GONE that subscriber set.
        checkbox.setVisibility(checked ? VISIBLE : INVISIBLE);
    }

    @Override
    public final boolean isChecked() {
        return this.checkbox.isChecked();
    }

    @Override
    public final void toggle() {
        this.setChecked(!this.isChecked());
    }

}
