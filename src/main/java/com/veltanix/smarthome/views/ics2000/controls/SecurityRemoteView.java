/*
 * Shows a remote control's name from each RemoteControl event that EventBus delivers on the main
 * thread; the layout also holds battery and armed icons.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.security.RemoteControl;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SecurityRemoteView extends RelativeLayout {

    private TextView title;
    private ImageView battery;
    private ImageView armed;

    public SecurityRemoteView(Context context) {
        super(context);
        inflate(context, R.layout.security_remote_view, this);

        title = (TextView) findViewById(R.id.name);
        battery = (ImageView) findViewById(R.id.battery);
        armed = (ImageView) findViewById(R.id.armed);

        // Both icons are hidden here, and the handler below sets only the title, so they stay
        // hidden for the life of this view.
        battery.setVisibility(View.GONE);
        armed.setVisibility(View.GONE);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final RemoteControl remote) {
        title.setText(remote.getName());
    }
}
