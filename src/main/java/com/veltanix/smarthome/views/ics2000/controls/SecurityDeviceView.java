/*
 * Shows only the name of an entity: each Entity event that EventBus delivers on the main thread
 * sets the title, and the sticky flag means the latest sticky Entity event is delivered as soon as
 * the view is registered.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Entity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SecurityDeviceView extends RelativeLayout {

    private TextView title;

    public SecurityDeviceView(final Context context) {
        super(context);
        inflate(context, R.layout.security_device_view, this);

        title = (TextView) findViewById(R.id.name);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final Entity entity) {
        title.setText(entity.getName());
    }
}
