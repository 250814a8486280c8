/*
 * Models a siren security device whose behaviour is split into components, each bound to one
 * numbered state slot of the device: arm/disarm at 0 (set up by SecurityDevice), panic at 1, arm
 * error at 2, alarm activation at 3, tamper at 4, battery at 5 and connection at 6. Component
 * methods build Action or Condition objects that name this siren, a slot and a value for use in
 * scenes and rules. The ...Now and is... methods write or read the slot directly through setState
 * and getState. ActionFactory and ConditionFactory expose a subset of the component methods, and
 * the IConnectible overrides supply connect-screen text and a single connect option.
 */
package com.veltanix.smarthome.commons.models.devices.security;

import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.components.BatterySensorSimple;
import com.veltanix.smarthome.commons.models.components.IAlarmActivationComponent;
import com.veltanix.smarthome.commons.models.components.IArmErrorComponent;
import com.veltanix.smarthome.commons.models.components.IConnectionComponent;
import com.veltanix.smarthome.commons.models.components.PanicButton;
import com.veltanix.smarthome.commons.models.components.TamperSwitch;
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

public class Siren extends SecurityDevice implements IConnectible {
  /**
   * Value to signal to enter the alarm state.
   */
  public static final Long VALUE_SET_ALARM = 34L;
  /**
   * Value to signal to enter the arm error state.
   */
  public static final Long VALUE_ARM_ERROR = 35L;
  /**
   * Value to signal to activate the alarm.
   */
  public static final Long VALUE_ACTIVATE_ALARM = 36L;

  /**
   * Implementation of the 'panic button' component.
   */
  private final class PanicButtonImpl implements PanicButton {
    @Override
    public final Action panic() {
      // The action writes VALUE_PANIC (21) into slot 1, the same pair that panicNow sets locally.
      return new Action(Siren.this, 1, SecurityDevice.VALUE_PANIC);
    }

    @Override
    public final Condition isPanicking() {
      final Condition condition = new Condition(Siren.this, 1, RelationalOperator.EQUAL, SecurityDevice.VALUE_PANIC);
      // Marked as a trigger, unlike the tamper condition below, which only compares slot 4 with
      // its value.
      condition.trigger = true;
      return condition;
    }
  }

  /**
   * Implementation of the 'arm error' component.
   */
  private final class ArmErrorComponent implements IArmErrorComponent {
    @Override
    public final Action armError() {
      // Arm error uses slot 2 with value 35; armErrorNow writes the same pair directly.
      return new Action(Siren.this, 2, VALUE_ARM_ERROR);
    }
  }

  /**
   * Implementation of the 'alarm activation' component.
   */
  private final class AlarmActivationComponent implements IAlarmActivationComponent {
    @Override
    public final Action activateAlarm() {
      // Alarm activation uses slot 3 with value 36, matching activateAlarmNow.
      return new Action(Siren.this, 3, VALUE_ACTIVATE_ALARM);
    }
  }

  /**
   * Implementation of the 'tamper detection' component.
   */
  private final class TamperSwitchImpl implements TamperSwitch {
    @Override
    public final Condition isTampered() {
      // Compares slot 4 with VALUE_TAMPERED (25) without setting the trigger flag.
      return new Condition(Siren.this, 4, RelationalOperator.EQUAL, SecurityDevice.VALUE_TAMPERED);
    }

    @Override
    public final boolean isTamperedState() {
      // Reads the live value of slot 4; Long.equals returns false when the slot holds null.
      return SecurityDevice.VALUE_TAMPERED.equals(getState(4));
    }
  }

  /**
   * Implementation of the 'connection' component.
   */
  private final class ConnectionComponent implements IConnectionComponent {
    @Override
    public final Condition isConnected() {
      // Slot 6 compared with 1 for connected and with 0 for disconnected; isConnected below reads
      // the same slot against 1.
      return new Condition(Siren.this, 6, RelationalOperator.EQUAL, SecurityDevice.VALUE_CONNECTED);
    }

    @Override
    public final Condition isDisconnected() {
      return new Condition(Siren.this, 6, RelationalOperator.EQUAL, SecurityDevice.VALUE_DISCONNECTED);
    }
  }

  private PanicButton panicButton = new PanicButtonImpl();
  // ALARM ACTIVATION AND ARM ERROR
  private IArmErrorComponent armErrorComponent = new ArmErrorComponent();
  private IAlarmActivationComponent alarmActivationComponent = new AlarmActivationComponent();
  private TamperSwitch tamperDetectionComponent = new TamperSwitchImpl();
  /**
   * The battery component is a static nested class, so it cannot reach Siren.this and is given
   * this siren and slot 5 explicitly.
   */
  private BatterySensorSimple batteryIndicatorComponent = new BatterySensorImpl(this, 5);
  /**
   * Implementation of the 'connection' component.
   */
  public IConnectionComponent connectionComponent = new ConnectionComponent();

  /**
   * One factory is created per siren; actions() returns this instance instead of building a new
   * one on each call as the base class does.
   */
  public ActionFactory actionFactory = new ActionFactory();
  public ConditionFactory conditionFactory = new ConditionFactory();

  public Siren() {
    super();

    // Field initializers have run by the time super() returns, so these components already exist;
    // the arm/disarm component was registered earlier by the SecurityDevice constructor.
    this.addComponent(this.panicButton);
    // ALARM ACTIVATION AND ARM ERROR
    this.addComponent(this.armErrorComponent);
    this.addComponent(this.alarmActivationComponent);
    this.addComponent(this.tamperDetectionComponent);
    this.addComponent(this.batteryIndicatorComponent);
    this.addComponent(this.connectionComponent);
  }

  /**
   * The copy's own field initializers create fresh components bound to the copy rather than to the
   * source, so they are registered here exactly as in the public constructor.
   */
  private Siren(Siren copy) {
    super(copy);

    this.addComponent(this.panicButton);
    // ALARM ACTIVATION AND ARM ERROR
    this.addComponent(this.armErrorComponent);
    this.addComponent(this.alarmActivationComponent);
    this.addComponent(this.tamperDetectionComponent);
    this.addComponent(this.batteryIndicatorComponent);
    this.addComponent(this.connectionComponent);
  }

  @Override
  public final Device copy() {
    return this.copySiren();
  }

  @Override
  public final boolean isBatteryLow() {
    // Battery slot 5 holds 0 for low; VALUE_BATTERY_LOW and VALUE_DISCONNECTED share the value 0,
    // so only the slot index tells them apart.
    return SecurityDevice.VALUE_BATTERY_LOW.equals(this.getState(5));
  }


  // Panic methods

  /**
   * Sets the panic flag.
   */
  public final void panicNow() {
    this.setState(1, SecurityDevice.VALUE_PANIC);
  }

  // Arm error methods

  /**
   * Triggers the arm error.
   */
  public final void armErrorNow() {
    this.setState(2, VALUE_ARM_ERROR);
  }


  // Alarm activation methods

  /**
   * Sets the alarm flag.
   */
  public final void activateAlarmNow() {
    this.setState(3, VALUE_ACTIVATE_ALARM);
  }

  /**
   * Same check as TamperSwitchImpl.isTamperedState, reading slot 4.
   */
  public final boolean isTampered() {
    return VALUE_TAMPERED.equals(this.getState(4));
  }

  // Connection methods

  public final boolean isConnected() {
    return SecurityDevice.VALUE_CONNECTED.equals(this.getState(6));
  }

  @Override
  public final DeviceType getDeviceType() {
    return DeviceType.ARC_SIREN;
  }

  @Override
  public final String getConnectTitle() {
    // Takes the title from the application-wide context, while getConnectIntroduction uses the
    // Context the caller passes in.
    return ApplicationContext.getInstance().getString(R.string.connect_siren);
  }

  @Override
  public final String getConnectIntroduction(Context context) {
    return context.getString(R.string.connect_alsir_2000_intro);
  }

  @Override
  public final List<ConnectOption> getConnectOptions() {
    // Returns exactly one option, built by createConnectArc868 with siren-specific instructions;
    // Collections.singletonList makes the returned list unmodifiable.
    ConnectOption connectOption = ConnectOptionFactory.createConnectArc868();
    connectOption.setInstruction(R.string.connecting_the_siren);
    return Collections.singletonList(connectOption);
  }

  @Override
  public final SecurityDevice.ActionFactory actions() {
    return this.actionFactory;
  }

  private Siren copySiren() {
    return new Siren(this);
  }

  /**
   * Extends the base factory, so its device field still refers to this siren, and adds the
   * siren-only actions.
   */
  public final class ActionFactory extends SecurityDevice.ActionFactory {
    public ActionFactory() {
      super();
    }

    public final Action panic() {
      return Siren.this.panicButton.panic();
    }

    public final Action armError() {
      return Siren.this.armErrorComponent.armError();
    }

    public final Action activateAlarm() {
      return Siren.this.alarmActivationComponent.activateAlarm();
    }
  }

  /**
   * isArmed reads slot 0 through the arm/disarm component inherited from SecurityDevice; the other
   * two conditions come from the siren's own components.
   */
  public final class ConditionFactory implements Serializable {
    public final Condition isArmed() {
      return Siren.this.armDisarmComponent.isArmed();
    }

    public final Condition isTampered() {
      return Siren.this.tamperDetectionComponent.isTampered();
    }

    public final Condition isDisconnected() {
      return Siren.this.connectionComponent.isDisconnected();
    }
  }
}
