/*
 * Shows a device's icon and name next to a connect button. The icon and name are filled from
 * sticky Device events on the main thread. The owner's handler is attached to the button exactly
 * as given, without a wrapper.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.Device;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ConnectDeviceView extends RelativeLayout {

    private ImageView iconView;
    private TextView nameView;
    private Button connectButton;

    public ConnectDeviceView(Context context) {
        super(context);

        // Passing true attaches the inflated layout to this view, which makes its children
        // findable by the findViewById calls below.
        LayoutInflater.from(context).inflate(R.layout.connect_view, this, true);

        iconView = (ImageView) findViewById(android.support.v4.R.id.icon);
        nameView = (TextView) findViewById(R.id.name);
        connectButton = (Button) findViewById(R.id.connect);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Device device) {
        // getIcon supplies a drawable resource id, which setImageResource takes as is.
        iconView.setImageResource(device.getIcon());
        nameView.setText(device.getName());
    }

    public void setConnectPressListener(final View.OnClickListener clickListener) {
        connectButton.setOnClickListener(clickListener);
    }
}
