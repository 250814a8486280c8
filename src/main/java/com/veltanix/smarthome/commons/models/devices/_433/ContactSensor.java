/*
 * Models a 433 MHz contact sensor that reports open as 1 and closed as 0 on channel 0. It exposes
 * no commands, only Condition objects that test channel 0 for equality. The caller chooses the
 * concrete device type, and copies carry it over unchanged. Pairing uses a single transmitter
 * option that waits for the door or window to be opened.
 */
package com.veltanix.smarthome.commons.models.devices._433;

import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.components.IContactSensorComponent;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.RelationalOperator;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.ConnectOptionFactory;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.DeviceType;

import java.util.Collections;
import java.util.List;

/**
 * Implementation of the contact sensor device type.
 * <p/>
 * The concrete device type is supplied by the creator of the sensor.
 */
public class ContactSensor extends Device {

    public static final Long VALUE_CLOSED = 0L;
    public static final Long VALUE_OPENED = 1L;

    /**
     * Fixed at construction and returned as is by getDeviceType. A null passed in would be
     * returned as null.
     */
    private final DeviceType deviceType;
    private ContactSensorComponent contactSensorComponent;

    public ContactSensor(DeviceType deviceType) {
        contactSensorComponent = new ContactSensorComponent();
        addComponent(contactSensorComponent);

        this.deviceType = deviceType;
    }

    /**
     * Copies keep the source's device type but get a new component, since the inner component is
     * bound to the sensor that created it.
     */
    private ContactSensor(ContactSensor contactSensor) {
        super(contactSensor);

        contactSensorComponent = new ContactSensorComponent();
        addComponent(contactSensorComponent);

        deviceType = contactSensor.deviceType;
    }

    @Override
    public final DeviceType getDeviceType() {
        return deviceType;
    }

    @Override
    public final String getConnectIntroduction(Context context) {
        return context.getString(R.string.connect_amst_606_intro);
    }

    @Override
    public final List<ConnectOption> getConnectOptions() {
        // This is the only pairing path, so the list holds a single, fixed-size element.
        ConnectOption connectArcTransmitter433ConnectOption =
                ConnectOptionFactory.createConnectArcTransmitter433();
        connectArcTransmitter433ConnectOption.setInstruction(R.string.open_the_door_window);
        connectArcTransmitter433ConnectOption.setMessage(R.string.waiting_for_the_door_window_to_be_opened);

        return Collections.singletonList(connectArcTransmitter433ConnectOption);
    }

    @Override
    public final Device copy() {
        return createCopy();
    }

    private ContactSensor createCopy() {
        return new ContactSensor(this);
    }

    /**
     * Both conditions compare channel 0 with RelationalOperator.EQUAL, so any value other than 0
     * or 1 satisfies neither of them.
     */
    private final class ContactSensorComponent implements IContactSensorComponent {

        @Override
        public final Condition isOpen() {
            return new Condition(ContactSensor.this, 0, RelationalOperator.EQUAL, VALUE_OPENED);
        }

        @Override
        public final Condition isClosed() {
            return new Condition(ContactSensor.this, 0, RelationalOperator.EQUAL, VALUE_CLOSED);
        }
    }
}
