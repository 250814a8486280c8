/*
 * Extends the 433 MHz switch with a dim level kept on channel 1 in the range 0 to 15. The
 * ActionFactory returned by actions() combines the inherited switch component for on and off with
 * a private DimmerComponent for dimming. getLevel clamps the stored level, and the percentage is
 * derived from that clamped value. Light reuses all of this through the protected copy constructor
 * and by overriding copy.
 */
package com.veltanix.smarthome.commons.models.devices._433;

import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.ConnectOptionFactory;
import com.veltanix.smarthome.commons.models.devices.DeviceType;
import com.veltanix.smarthome.commons.models.devices.IDimmer;
import com.veltanix.smarthome.commons.models.devices.ISwitch;

import java.util.Arrays;
import java.util.List;

/**
 * Implementation of the dimmer device type.
 */
public class Dimmer extends Switch implements IDimmer {

    private DimmerComponent dimmerComponent;
    /**
     * Public and returned by actions(). Only dimmerComponent is registered with the device; this
     * factory only delegates.
     */
    public ActionFactory actionFactory;

    public Dimmer() {
        dimmerComponent = new DimmerComponent();
        actionFactory = new ActionFactory();
        addComponent(dimmerComponent);
    }

    /**
     * Protected so that subclasses can copy through it. It builds new inner components so they
     * refer to the copy rather than to the source dimmer.
     */
    protected Dimmer(Dimmer dimmer) {
        super(dimmer);

        dimmerComponent = new DimmerComponent();
        actionFactory = new ActionFactory();
        addComponent(dimmerComponent);
    }

    @Override
    public final int getLevel() {
        // Reads channel 1 and falls back to VALUE_OFF when no value is stored. A stored 20 is
        // returned as 15, and anything below VALUE_OFF is returned as VALUE_OFF.
        int level = getState(1, VALUE_OFF).intValue();
        if (level > 15) {
            return 15;
        } else if (level < VALUE_OFF) {
            return VALUE_OFF.intValue();
        } else {
            return level;
        }
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.DIMMER;
    }

    @Override
    public String getConnectIntroduction(Context context) {
        return context.getString(R.string.connect_dimmer_intro);
    }

    @Override
    public List<ConnectOption> getConnectOptions() {
        ConnectOption defaultConnectOption = ConnectOptionFactory.createDefault();

        ConnectOption cloneArc433ConnectOption = ConnectOptionFactory.createCloneArc433();
        // Unlike the actuator and chime, the clone option here gets an instruction but no waiting
        // message.
        cloneArc433ConnectOption.setInstruction(R.string.press_the_on_button_on_your_transmitter);

        return Arrays.asList(
                defaultConnectOption,
                cloneArc433ConnectOption);
    }

    @Override
    public Dimmer copy() {
        return new Dimmer(this);
    }

    @Override
    public final int getMaxLevel() {
        return 15;
    }

    @Override
    public final ISwitch.IActionFactory actions() {
        return actionFactory;
    }

    /**
     * Implements both the components DimmerComponent and IDimmer.IActionFactory, so callers get
     * on, off and dim from one object. On and off come from the inherited switchComponent.
     */
    public final class ActionFactory implements com.veltanix.smarthome.commons.models.components.DimmerComponent,
            IDimmer.IActionFactory {

        @Override
        public final Action turnOn() {
            return switchComponent.turnOn();
        }

        @Override
        public final Action turnOff() {
            return switchComponent.turnOff();
        }

        @Override
        public final Action dim(int level) {
            return dimmerComponent.dim(level);
        }

        @Override
        public final int getMaxDimLevel() {
            return dimmerComponent.getMaxDimLevel();
        }

        @Override
        public final int getDimLevelInPercent() {
            return dimmerComponent.getDimLevelInPercent();
        }
    }

    private final class DimmerComponent implements com.veltanix.smarthome.commons.models.components.DimmerComponent {

        @Override
        public final Action dim(int level) {
            // The level is passed through without clamping, so an out-of-range level is stored as
            // given. It is capped only on read by getLevel.
            return new Action(Dimmer.this, 1, level);
        }

        @Override
        public final int getMaxDimLevel() {
            return 15;
        }

        @Override
        public final int getDimLevelInPercent() {
            // Maps the 16 levels onto percentages in steps of 6.25. For example, level 0 gives
            // round(6.25) = 6, level 7 gives 50, and level 15 gives 100.
            return Math.round((getLevel() + 1) * 6.25f);
        }
    }
}
