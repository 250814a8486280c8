/*
 * Displays a device row with an icon, a title and an area subtitle. The row can be filled directly
 * through update or by sticky Device events. Only the event handler reads the showSubtitle flag,
 * so changing the flag affects the next Device event and not what is already shown.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.Device;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class DeviceView extends LinearLayout {

    private boolean showSubtitle = true;

    protected ImageView iconView;
    protected TextView titleTextView;
    protected TextView subtitleTextView;

    public DeviceView(Context context) {
        super(context);

        View layout = inflate(getContext(), R.layout.device_item, this);

        iconView = (ImageView) findViewById(android.support.v4.R.id.icon);
        titleTextView = (TextView) layout.findViewById(R.id.name);
        subtitleTextView = (TextView) layout.findViewById(R.id.area);
    }

    public void setShowSubtitle(boolean showSubtitle) {
        this.showSubtitle = showSubtitle;
    }

    public void update(int icon, String title, String subtitle) {
        iconView.setImageResource(icon);
        titleTextView.setText(title);
        subtitleTextView.setText(subtitle);
        // update always hides the subtitle, whatever showSubtitle says, even though it sets the
        // subtitle text first.
        subtitleTextView.setVisibility(GONE);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Device device) {
        iconView.setImageResource(device.getIcon());
        titleTextView.setText(device.getName());
        // A device without an area yields null here. setText shows null as an empty field, and the
        // next line treats it as empty.
        String areaName = device.area != null ? device.area.getName() : null;
        subtitleTextView.setText(areaName);
        // The subtitle is shown only when both conditions hold. For example, area "Kitchen" with
        // showSubtitle true gives VISIBLE, while an empty area name or showSubtitle false gives
        // GONE.
        subtitleTextView.setVisibility(!TextUtils.isEmpty(areaName) && showSubtitle ? VISIBLE : GONE);
    }
}
