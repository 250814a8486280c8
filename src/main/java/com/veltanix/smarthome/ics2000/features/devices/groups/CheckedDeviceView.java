/*
 * List row that shows one device with an icon, a name, a state line and a checkbox. It implements
 * `Checkable` by delegating to the checkbox. `updateView` is annotated as a sticky EventBus
 * subscriber on the main thread. It copies a `CheckedDeviceViewModel` into the row and decides
 * whether the checkbox can be used.
 */
package com.veltanix.smarthome.ics2000.features.devices.groups;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.Device;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class CheckedDeviceView extends LinearLayout implements Checkable {

    private ImageView iconView;
    private TextView titleTextView, stateTextView;
    /**
     * Package-visible so the adapter can install the listener that `updateView` restores.
     */
    CheckBox checkBox;
    CompoundButton.OnCheckedChangeListener listener;

    public CheckedDeviceView(Context context) {
        super(context);
        View view = View.inflate(getContext(), R.layout.checked_device_item, this);
        iconView = (ImageView) findViewById(android.support.v4.R.id.icon);
        titleTextView = (TextView) view.findViewById(R.id.name);
        stateTextView = (TextView) view.findViewById(R.id.state);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
    }

    @Override
    public final void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public final boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public final void toggle() {
        setChecked(!isChecked());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void updateView(CheckedDeviceViewModel viewModel) {
        Device device = viewModel.device;

        iconView.setImageResource(device.getIcon());
        titleTextView.setText(device.getName());
        // A connected device with the state line visible can only be a full one, so it shows the
        // maximum-groups text. A disconnected device shows offline.
        stateTextView.setText(viewModel.isConnected() ?
                R.string.maximum_groups_reached : R.string.offline);
        stateTextView.setVisibility(viewModel.isConnected() &&
                !viewModel.hasReachedMaximumGroups() ? GONE : VISIBLE);

        // Detaching the listener first keeps this programmatic `setChecked` from being reported as
        // a user change. The stored listener is then reattached.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(viewModel.isChecked());
        checkBox.setOnCheckedChangeListener(listener);
        checkBox.setEnabled(viewModel.isEnabled());
    }
}
