/*
 * Shows a siren's name, an offline label, a tamper icon and an armed indicator, all set from each
 * Siren event that EventBus delivers on the main thread.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.security.Siren;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SecuritySirenView extends RelativeLayout {

    private TextView title;
    private TextView connection;
    private ImageView tamper;
    private ImageView battery;
    private ImageView armed;

    public SecuritySirenView(Context context) {
        super(context);
        inflate(context, R.layout.security_siren_view, this);

        title = (TextView) findViewById(R.id.name);
        connection = (TextView) findViewById(R.id.connection);
        tamper = (ImageView) findViewById(R.id.tamper);
        battery = (ImageView) findViewById(R.id.battery);
        armed = (ImageView) findViewById(R.id.armed);

        // The handler below does not touch the battery icon, so it stays hidden after this.
        battery.setVisibility(View.GONE);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final Siren siren) {
        title.setText(siren.getName());
        // The offline label follows state slot 6 compared with VALUE_DISCONNECTED, while tamper
        // and armed use isConnected, so a disconnected siren shows neither the tamper icon nor the
        // armed selection.
        connection.setVisibility(Siren.VALUE_DISCONNECTED
                .equals(siren.getState(6)) ? View.VISIBLE : View.GONE);
        tamper.setVisibility(siren.isTampered() && siren.isConnected() ? View.VISIBLE : View.GONE);
        armed.setSelected(siren.isArmed() && siren.isConnected());
    }
}
