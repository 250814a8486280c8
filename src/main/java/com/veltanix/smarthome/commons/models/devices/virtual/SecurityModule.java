/*
 * Models the hidden virtual alarm module, using state 0 for the alarm state and state 15 for
 * global arm or disarm. The arm/disarm component builds Action and Condition objects over state
 * 15. ActionFactory and ConditionFactory wrap that component and add builders that work on state
 * 0. The *Now methods write the states directly. Both constructors create the component and both
 * factories fresh and register the component, so the builders of a copy target the copy.
 */
package com.veltanix.smarthome.commons.models.devices.virtual;

import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.EntityRange;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.components.ArmDisarmComponent;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.RelationalOperator;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.DeviceType;
import com.veltanix.smarthome.commons.models.devices.security.SecurityDevice;
import com.veltanix.smarthome.commons.models.devices.security.SecurityState;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class SecurityModule extends Device {

    public static final Long VALUE_ON = 1L;

    public ArmDisarmComponent armDisarmComponent;
    public ActionFactory actionFactory;
    public ConditionFactory conditionFactory;

    public SecurityModule() {
        id = EntityRange.ALARM_MODULE.MIN;
        setName("Alarm Module");
        hidden = true;
        // state 0: alarm state, state 15: global arm/disarm
        setState(0, 0);

        this.armDisarmComponent = new ArmDisarmComponentImpl();
        this.actionFactory = new ActionFactory();
        this.conditionFactory = new ConditionFactory();
        this.addComponent(this.armDisarmComponent);
    }

    /**
     * Takes a SecurityModule rather than a Device. super(other) carries over the inherited data,
     * and new inner instances are built because inner classes stay bound to the object that
     * created them.
     */
    private SecurityModule(SecurityModule other) {
        super(other);
        this.armDisarmComponent = new ArmDisarmComponentImpl();
        this.actionFactory = new ActionFactory();
        this.conditionFactory = new ConditionFactory();
        this.addComponent(this.armDisarmComponent);
    }

    @Override
    public String getName() {
        // Ignores the name set in the constructor and returns the localized label. It falls back
        // to a fixed English string when no application context instance exists.
        final ApplicationContext context = ApplicationContext.getInstance();
        return (context == null) ? "Security System" : context.getResources().getString(R.string.security_system);
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.SECURITY_MODULE;
    }

    @Override
    public List<ConnectOption> getConnectOptions() {
        return Collections.emptyList();
    }

    @Override
    public String getConnectIntroduction(Context context) {
        return null;
    }

    @Override
    public Device copy() {
        return createCopy();
    }

    private SecurityModule createCopy() {
        return new SecurityModule(this);
    }

    @Override
    public boolean isControllable() {
        return true;
    }

    //region Arming and disarming

    private final class ArmDisarmComponentImpl implements ArmDisarmComponent {

        /**
         * Arm and disarm both write state 15. The conditions compare that same state using EQUAL,
         * so a rule built from isArmed matches the value that arm() writes.
         */
        @Override
        public Action arm() {
            return new Action(SecurityModule.this, 15, SecurityDevice.VALUE_ARM);
        }

        @Override
        public Action disarm() {
            return new Action(SecurityModule.this, 15, SecurityDevice.VALUE_DISARM);
        }

        @Override
        public Condition isArmed() {
            return new Condition(SecurityModule.this, 15, RelationalOperator.EQUAL, SecurityDevice.VALUE_ARM);
        }

        @Override
        public Condition isDisarmed() {
            return new Condition(SecurityModule.this, 15, RelationalOperator.EQUAL, SecurityDevice.VALUE_DISARM);
        }

    }

    public boolean isArmed() {
        return SecurityState.ARMED.value.equals(getState(0));
    }

    public void setAlarmStateNow(SecurityState state) {
        // Stores the enum's ordinal, so reordering the SecurityState constants changes the stored
        // numbers and breaks conditions built with isState.
        this.setState(0, state.ordinal());
    }

    public void armNow() {
        // Writes both states: state 0 gets the ARMED ordinal, then state 15 gets the arm value,
        // keeping the alarm state and the global flag in step. disarmNow mirrors this with the
        // disarmed values.
        this.setState(0, SecurityState.ARMED.ordinal());
        this.setState(15, SecurityDevice.VALUE_ARM);
    }

    public boolean isDisarmed() {
        return SecurityState.DISARMED.value.equals(getState(0));
    }

    public void disarmNow() {
        this.setState(0, SecurityState.DISARMED.ordinal());
        this.setState(15, SecurityDevice.VALUE_DISARM);
    }

    /**
     * Serializable and bound to the enclosing module. Arm and disarm delegate to
     * armDisarmComponent at call time. setState builds an Action on state 0 carrying the ordinal;
     * for example, ARMED yields ARMED.ordinal().
     */
    public final class ActionFactory implements Serializable {

        public final Action arm() {
            return armDisarmComponent.arm();
        }

        public final Action disarm() {
            return armDisarmComponent.disarm();
        }

        public final Action setState(SecurityState state) {
            return new Action(SecurityModule.this, 0, state.ordinal());
        }

    }

    public final class ConditionFactory implements Serializable {

        public final Condition isArmed() {
            return armDisarmComponent.isArmed();
        }

        public final Condition isDisarmed() {
            return armDisarmComponent.isDisarmed();
        }

        public final Condition isState(SecurityState state) {
            return new Condition(SecurityModule.this, 0, RelationalOperator.EQUAL, state.ordinal());
        }

        /**
         * NOT_EQUAL counterpart of isState. Both compare state 0 with the ordinal, which matches
         * what setAlarmStateNow and ActionFactory.setState write.
         */
        public final Condition isNotState(SecurityState state) {
            return new Condition(SecurityModule.this, 0, RelationalOperator.NOT_EQUAL, state.ordinal());
        }

    }

    //endregion

}
