/*
 * Shows a contact sensor's name and status icons, refreshed from each ContactSensor event that
 * EventBus delivers to the handler on the main thread. The constructor inflates the layout into
 * this view and caches its children. The handler then sets every visibility and the armed icon's
 * selection from the sensor, so the view keeps no state of its own beyond those widget references.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.security.ContactSensor;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SecurityContactSensorView extends RelativeLayout {

    private TextView title;
    private TextView connection;
    private ImageView opened;
    private ImageView battery;
    private ImageView armed;

    public SecurityContactSensorView(Context context) {
        super(context);
        inflate(context, R.layout.security_contact_sensor_view, this);

        title = (TextView) findViewById(R.id.name);
        connection = (TextView) findViewById(R.id.connection);
        opened = (ImageView) findViewById(R.id.opened);
        battery = (ImageView) findViewById(R.id.battery);
        armed = (ImageView) findViewById(R.id.armed);

        // The battery icon starts hidden, so nothing shows before the first event sets it.
        battery.setVisibility(View.GONE);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ContactSensor contactSensor) {
        title.setText(contactSensor.getName());
        // The offline label follows state slot 3 alone, compared with VALUE_DISCONNECTED, while
        // the icons below each require isConnected, so a disconnected sensor shows no open,
        // battery or armed indication.
        connection.setVisibility(ContactSensor.VALUE_DISCONNECTED
                .equals(contactSensor.getState(3)) ? View.VISIBLE : View.GONE);
        opened.setVisibility(contactSensor.isOpen() && contactSensor.isConnected() &&
                contactSensor.isArmed() ? View.VISIBLE : View.GONE);
        battery.setVisibility(contactSensor.isBatteryLow() && contactSensor.isConnected() ?
                View.VISIBLE : View.GONE);
        armed.setSelected(contactSensor.isArmed() && contactSensor.isConnected());
    }
}
