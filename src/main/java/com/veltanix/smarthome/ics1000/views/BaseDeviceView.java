/*
 * Base for device rows: it takes the LightwaveRF controller from the application object and writes
 * an edited name back to the device when editing ends. It chooses between the subclass's
 * startPairing and endPairing from the device's pairing flags.
 */
package com.veltanix.smarthome.ics1000.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.ics1000.models.Device;

public abstract class BaseDeviceView extends LinearLayout implements EditableView {

    protected Device device;
    protected LightwaveRFController controller;
    protected boolean editing = false;
    protected ImageView moveUpButton;
    protected Context context;

    public BaseDeviceView(Context context) {
        super(context);

        this.context = context;

        // The application object must be an ApplicationContext.
        controller = ((ApplicationContext) context.getApplicationContext()).getLightwave();
    }

    @Override
    public void endEdit() {
        String currentName = ((TextView) findViewById(R.id.name)).getText().toString();

        if (!currentName.equals(device.name)) {
            device.setName(currentName);
        }
    }

    @Override
    public final void checkPairing() {
        // Does nothing while device is null or locked. Since && binds before ||, a mood device
        // counts as paired when its mood is paired, and any device counts as paired when its own
        // flag is set.
        if (device != null && !device.locked) {
            if (!(device.isMood() && device.mood.paired || device.paired)) {
                startPairing();
            } else {
                endPairing();
            }
        }
    }

    public Device getDevice() {
        return device;
    }
}
