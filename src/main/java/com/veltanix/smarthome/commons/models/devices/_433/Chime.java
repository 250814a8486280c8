/*
 * Models a 433 MHz chime with a single command: ring, written as value 1 on channel 0. The
 * ChimeComponent is registered with the device and produces that same write as an Action, while
 * ring() applies it directly. For pairing, the chime offers a default option and a clone option
 * that waits for a button press. Its connect title is read from the application-wide context
 * rather than from a passed-in one.
 */
package com.veltanix.smarthome.commons.models.devices._433;

import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.components.IChimeComponent;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.ConnectOptionFactory;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.DeviceType;

import java.util.Arrays;
import java.util.List;

/**
 * Implementation of the chime device type.
 */
public class Chime extends Device {

    /**
     * Written to channel 0 both by ring() and by the component's ring action.
     */
    public static final Long VALUE_RING = 1L;

    public ChimeComponent chimeComponent;

    public Chime() {
        chimeComponent = new ChimeComponent();
        addComponent(chimeComponent);
    }

    /**
     * Creates a new component so that its actions refer to the copy, because an inner-class
     * instance stays tied to the chime that created it.
     */
    private Chime(Chime chime) {
        super(chime);

        chimeComponent = new ChimeComponent();
        addComponent(chimeComponent);
    }

    public final void ring() {
        setState(0, VALUE_RING);
    }

    @Override
    public final DeviceType getDeviceType() {
        return DeviceType.CHIME;
    }

    @Override
    public final String getConnectTitle() {
        // No Context parameter is available here, so the string comes from the ApplicationContext
        // singleton. That singleton must therefore be set up before this method is called.
        return ApplicationContext.getInstance().getString(R.string.clone_device);
    }

    @Override
    public final String getConnectIntroduction(Context context) {
        return context.getString(R.string.connect_chime_intro);
    }

    @Override
    public final List<ConnectOption> getConnectOptions() {
        ConnectOption defaultConnectOption = ConnectOptionFactory.createDefault();

        ConnectOption cloneArc433ConnectOption = ConnectOptionFactory.createCloneArc433();
        cloneArc433ConnectOption.setInstruction(R.string.connect_chime_instruction);
        cloneArc433ConnectOption.setMessage(R.string.waiting_for_button_press);

        return Arrays.asList(
                defaultConnectOption,
                cloneArc433ConnectOption);
    }

    @Override
    public final boolean isControllable() {
        // Returns true unconditionally, so every chime is reported as controllable.
        return true;
    }

    @Override
    public final Device copy() {
        return createCopy();
    }

    private Chime createCopy() {
        return new Chime(this);
    }

    /**
     * Actions built here always target channel 0 with VALUE_RING, and they are bound to the
     * enclosing chime.
     */
    public final class ChimeComponent implements IChimeComponent {

        @Override
        public final Action ring() {
            return new Action(Chime.this, 0, VALUE_RING);
        }
    }
}
