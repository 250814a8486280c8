/*
 * Shows one Zigbee device as a named row with a check box, and exposes the box's state through
 * Checkable so that a list can check, clear or flip the row. A sticky EventBus Device event sets
 * the row's name.
 */
package com.veltanix.smarthome.views.ics2000;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.Device;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class CheckedZigbeeView
extends LinearLayout
implements Checkable {

    private CheckBox checkBox;
    private TextView title;

    {
        View view = View.inflate(getContext(), R.layout.checked_zigbee_item, this);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        title = (TextView) view.findViewById(R.id.name);
    }

    public CheckedZigbeeView(Context context) {
        super(context);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(Device device) {
        title.setText(device.getName());
    }

    /**
     * The check box alone holds the state; the row keeps no copy of it.
     */
    public final void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    public final boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * Flips the state by reading the check box and writing back the opposite, so true becomes
     * false and false becomes true.
     */
    public final void toggle() {
        setChecked(!isChecked());
    }
}
