package com.veltanix.smarthome.ics1000.views;

import android.content.Context;
import android.view.View;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.ics1000.models.Device;

/**
 * Connect button of an unpaired device row. A receiver in learn mode links to the first on command
 * it hears, so the button sends one for the device, marks the device paired and turns the row to
 * its control layout.
 */
public final class PairingOnClickListener implements View.OnClickListener {

    private final Context context;
    private final Device device;
    private final BaseDeviceView view;

    public PairingOnClickListener(Context context, Device device, BaseDeviceView view) {
        this.context = context;
        this.device = device;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        LightwaveRFController controller = ((ApplicationContext) context.getApplicationContext()).getLightwave();
        controller.gateway.getMessageTransmitter().turnOn(device);
        device.paired = true;
        view.checkPairing();
    }
}
