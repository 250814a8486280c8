/*
 * Shows a motion sensor's name, a status line, and tamper, motion, battery and armed icons, all
 * recomputed from each MotionSensor event that EventBus delivers on the main thread. The
 * constructor caches the widgets once. The handler then overwrites every widget it touches, so the
 * last event alone decides what is shown.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.security.MotionSensor;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SecurityMotionSensorView extends RelativeLayout {

    private TextView title;
    private TextView connection;
    private ImageView tamper;
    private ImageView motion;
    private ImageView battery;
    private ImageView armed;

    public SecurityMotionSensorView(Context context) {
        super(context);
        inflate(context, R.layout.security_motion_sensor_view, this);

        title = (TextView) findViewById(R.id.name);
        connection = (TextView) findViewById(R.id.connection);
        tamper = (ImageView) findViewById(R.id.tamper);
        motion = (ImageView) findViewById(R.id.motion);
        battery = (ImageView) findViewById(R.id.battery);
        armed = (ImageView) findViewById(R.id.armed);

        // Stays hidden until the first event decides it from the battery and connection flags.
        battery.setVisibility(View.GONE);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final MotionSensor motionSensor) {
        title.setText(motionSensor.getName());
        // One label serves two cases: the offline text wins when the sensor is disconnected,
        // otherwise the battery text is used, and the next step shows the label if either case
        // holds. For example, low battery while connected gives the battery text, visible, and
        // disconnected with low battery gives the offline text.
        connection.setText(motionSensor.isDisconnected() ?
                R.string.offline : R.string.please_replace_batteries);
        connection.setVisibility(motionSensor.isBatteryLow() ||
                motionSensor.isDisconnected() ? View.VISIBLE : View.GONE);
        tamper.setVisibility(motionSensor.isTampered() && motionSensor.isConnected() ?
                View.VISIBLE : View.GONE);
        // Motion shows only when state slot 1 equals VALUE_MOTION_DETECTED and the sensor is both
        // connected and armed.
        motion.setVisibility(MotionSensor.VALUE_MOTION_DETECTED
                .equals(motionSensor.getState(1)) && motionSensor.isConnected()
                && motionSensor.isArmed() ? View.VISIBLE : View.GONE);
        battery.setVisibility(motionSensor.isBatteryLow() && motionSensor.isConnected() ?
                View.VISIBLE : View.GONE);
        armed.setSelected(motionSensor.isArmed() && motionSensor.isConnected());
    }
}
