/*
 * Models an ARC contact sensor as three state slots: slot 1 holds the open or closed contact
 * value, slot 2 the battery level and slot 3 the connection status. Each slot has a registered
 * component that builds Condition objects comparing that slot for equality, and the boolean
 * getters read the same slots from the current state. The public ConditionFactory hands off to the
 * contact component so both give identical conditions. Copies go through the private constructor,
 * which registers fresh components bound to the copy.
 */
package com.veltanix.smarthome.commons.models.devices.security;

import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.components.BatterySensorSimple;
import com.veltanix.smarthome.commons.models.components.IConnectionComponent;
import com.veltanix.smarthome.commons.models.components.IContactSensorComponent;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.RelationalOperator;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.ConnectOptionFactory;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.DeviceType;
import com.veltanix.smarthome.commons.models.devices.IConnectible;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Represents an <b>ARC Almst 2000</b>
 */
public class ContactSensor extends SecurityDevice implements IConnectible {
    /**
     * Open and closed are distinct codes (22 and 23) in slot 1, so a slot holding neither value is
     * reported as neither open nor closed.
     */
    public static final Long VALUE_OPENED = 22L;
    public static final Long VALUE_CLOSED = 23L;

    private ContactSensorComponent contactSensorComponent = new ContactSensorComponent();
    /**
     * The 2 passed here matches the slot isBatteryLow reads, so moving the battery slot means
     * changing both.
     */
    private BatterySensorSimple batteryIndicatorComponent = new BatterySensorImpl(this, 2);
    private IConnectionComponent connectionComponent = new ConnectionComponent();

    public ConditionFactory conditionFactory = new ConditionFactory();

    /**
     * Creates a new ARC Almst-2000 contact sensor
     */
    public ContactSensor() {
        addComponent(contactSensorComponent);
        addComponent(batteryIndicatorComponent);
        addComponent(connectionComponent);
    }

    /**
     * Field initializers run again for the copy, so the three components registered here are new
     * inner instances tied to the copy.
     */
    private ContactSensor(ContactSensor sourceDevice) {
        super(sourceDevice);
        addComponent(contactSensorComponent);
        addComponent(batteryIndicatorComponent);
        addComponent(connectionComponent);
    }

    public final boolean isOpen() {
        // True only for exactly 22; a null or any other state gives false, so a false result does
        // not by itself mean closed.
        return VALUE_OPENED.equals(getState(1));
    }

    public final boolean isBatteryLow() {
        // VALUE_BATTERY_LOW and VALUE_CONNECTED are not declared in this class and come from its
        // supertypes.
        return VALUE_BATTERY_LOW.equals(getState(2));
    }

    public final boolean isConnected() {
        return VALUE_CONNECTED.equals(getState(3));
    }

    public final DeviceType getDeviceType() {
        return DeviceType.ARC_CONTACT_SENSOR;
    }

    public final String getConnectIntroduction(Context context) {
        return context.getString(R.string.connect_almst_2000_intro);
    }

    public final List<ConnectOption> getConnectOptions() {
        // Pairs over the ARC 868 option with a contact-sensor specific instruction; one option
        // only.
        ConnectOption option = ConnectOptionFactory.createConnectArc868();
        option.setInstruction(R.string.connecting_contact_sensor);
        return Collections.singletonList(option);
    }

    private ContactSensor copyInstance() {
        return new ContactSensor(this);
    }

    public final Device copy() {
        return copyInstance();
    }

    @SuppressWarnings("unused")
    public final class ConditionFactory implements IContactSensorComponent, Serializable {

        @Override
        public final Condition isOpen() {
            // Returns whatever the private component builds, so the public factory and the
            // registered component never disagree on slot or value.
            return contactSensorComponent.isOpen();
        }

        @Override
        public final Condition isClosed() {
            return contactSensorComponent.isClosed();
        }
    }

    private final class ContactSensorComponent implements IContactSensorComponent {

        @Override
        public final Condition isOpen() {
            return new Condition(ContactSensor.this, 1, RelationalOperator.EQUAL, VALUE_OPENED);
        }

        @Override
        public final Condition isClosed() {
            return new Condition(ContactSensor.this, 1, RelationalOperator.EQUAL, VALUE_CLOSED);
        }
    }

    private final class ConnectionComponent implements IConnectionComponent {
        @Override
        public final Condition isConnected() {
            // Connection conditions compare slot 3, the same slot isConnected reads.
            return new Condition(ContactSensor.this, 3, RelationalOperator.EQUAL, VALUE_CONNECTED);
        }

        @Override
        public final Condition isDisconnected() {
            return new Condition(ContactSensor.this, 3, RelationalOperator.EQUAL, VALUE_DISCONNECTED);
        }
    }
}
