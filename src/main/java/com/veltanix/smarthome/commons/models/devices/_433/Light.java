/*
 * Reuses the dimmer's on, off and dim behaviour in full, and overrides only the device type, the
 * connect texts and copying. The copy path goes through Dimmer's protected copy constructor, which
 * rebuilds the inner components for the new instance.
 */
package com.veltanix.smarthome.commons.models.devices._433;

import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.ConnectOptionFactory;
import com.veltanix.smarthome.commons.models.devices.DeviceType;

import java.util.Arrays;
import java.util.List;

/**
 * Implementation of the light device type.
 * <p/>
 * Behaves like the 433 MHz dimmer, but has its own device type and connect texts.
 */
public class Light extends Dimmer {

    /**
     * Dimmer's no-argument constructor runs implicitly and creates and registers the dimmer
     * component.
     */
    public Light() {

    }

    private Light(Light light) {
        super(light);
    }

    @Override
    public final DeviceType getDeviceType() {
        return DeviceType.LIGHT;
    }

    @Override
    public final String getConnectIntroduction(Context context) {
        return context.getString(R.string.connect_aled_intro);
    }

    @Override
    public final List<ConnectOption> getConnectOptions() {
        ConnectOption defaultConnectOption = ConnectOptionFactory.createDefault();

        ConnectOption cloneArc433ConnectOption = ConnectOptionFactory.createCloneArc433();
        cloneArc433ConnectOption.setInstruction(R.string.press_the_on_button_on_your_transmitter);

        return Arrays.asList(defaultConnectOption, cloneArc433ConnectOption);
    }

    /**
     * Declared to return Dimmer in order to match the superclass override, but it produces a
     * Light, so the copy keeps the LIGHT type.
     */
    @Override
    public final Dimmer copy() {
        return createCopy();
    }

    private Light createCopy() {
        return new Light(this);
    }
}
