package com.veltanix.smarthome.commons.models.devices.security;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.components.ArmDisarmComponent;
import com.veltanix.smarthome.commons.models.components.BatterySensorSimple;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.RelationalOperator;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.ISecurityDevice;

import java.io.Serializable;

/**
 * Function index 0 carries the arm/disarm state for every subclass. The battery values reuse 0 and
 * 1, the same numbers as disconnected and connected, so a value only means something together with
 * the function index it is read from.
 */
abstract public class SecurityDevice extends Device implements ISecurityDevice {

  /**
   * Value to use to signal that a security device has detected a panic situation.
   */
  public static final Long VALUE_PANIC = 21L;
  /**
   * Value to use to signal that a security device is arming.
   */
  public static final Long VALUE_ARM = 38L;
  /**
   * Value to use to signal that a security device is disarming.
   */
  public static final Long VALUE_DISARM = 39L;

  /* Sensor states */

  /**
   * Value to use to signal the a security device is successfully connected.
   */
  public static final Long VALUE_CONNECTED = 1L;

  /**
   * Value to use to signal a security device lost its connection.
   */
  public static final Long VALUE_DISCONNECTED = 0L;

  /**
   * Value to use to signal an intrusion that was detected by a security device.
   */
  public static final Long VALUE_TAMPERED = 25L;

  /**
   * Value to use to signal that a devices battery is low.
   */
  public static final Long VALUE_BATTERY_LOW = 0L;

  /**
   * Value to use to signal that a devices battery is good.
   */
  public static final Long VALUE_BATTERY_OK = 1L;

  /**
   * Implementation of the 'arm disarm security' component.
   */
  final class ArmDisarmComponentImpl implements ArmDisarmComponent {
    @Override
    public final Condition isArmed() {
      // Builds a new Condition on each call, bound to the enclosing device at function index 0.
      return new Condition(SecurityDevice.this, 0, RelationalOperator.EQUAL, VALUE_ARM);
    }

    @Override
    public final Condition isDisarmed() {
      return new Condition(SecurityDevice.this, 0, RelationalOperator.EQUAL, VALUE_DISARM);
    }

    @Override
    public final Action arm() {
      return new Action(SecurityDevice.this, 0, VALUE_ARM);
    }

    @Override
    public final Action disarm() {
      return new Action(SecurityDevice.this, 0, VALUE_DISARM);
    }
  }

  /**
   * Implementation of the 'battery indicator' component.
   */
  final static class BatterySensorImpl implements BatterySensorSimple {
    /**
     * Static, so the owning entity is passed in explicitly. The index varies per device: Siren
     * passes 5.
     */
    private Entity entity;

    private int batteryFunctionIndex;

    BatterySensorImpl(Entity entity, int batteryFunctionIndex) {
      this.entity = entity;
      this.batteryFunctionIndex = batteryFunctionIndex;
    }

    @Override
    public final Condition isBatteryLow() {
      return new Condition(this.entity, this.batteryFunctionIndex, RelationalOperator.EQUAL, VALUE_BATTERY_LOW);
    }

    @Override
    public final Condition becomesBatteryLow() {
      // Same comparison as isBatteryLow with trigger set. A fresh Condition is built each time, so
      // setting the flag never alters another caller's condition.
      final Condition condition = this.isBatteryLow();
      condition.trigger = true;
      return condition;
    }

    @Override
    public final Condition isBatteryOk() {
      return new Condition(this.entity, this.batteryFunctionIndex, RelationalOperator.EQUAL, VALUE_BATTERY_OK);
    }

    @Override
    public final Condition becomesBatteryOk() {
      final Condition condition = isBatteryOk();
      condition.trigger = true;
      return condition;
    }
  }

  /**
   * Field initializers run after Device's constructor returns, so Device's constructor must not
   * rely on this component. Each instance, including copies, gets its own component bound to
   * itself.
   */
  protected ArmDisarmComponent armDisarmComponent = new ArmDisarmComponentImpl();

  protected SecurityDevice() {
    super();
    this.addComponent(this.armDisarmComponent);
  }

  /**
   * The copy gets a new arm/disarm component bound to the copy, not to the source device.
   */
  protected SecurityDevice(Device device) {
    super(device);
    this.addComponent(this.armDisarmComponent);
  }

  // Arm/disarm methods

  public final boolean isArmed() {
    // Reads the current state instead of building a Condition. A null or non-Long state gives
    // false.
    return VALUE_ARM.equals(this.getState(0));
  }

  @Override
  public final Condition isArmedCondition() {
    return this.armDisarmComponent.isArmed();
  }

  @Override
  public final Action arm() {
    return this.armDisarmComponent.arm();
  }

  public final void armNow() {
    // Changes local state at once, whereas arm() only returns an Action to be run later.
    this.setState(0, VALUE_ARM);
  }

  public final boolean isDisarmed() {
    return VALUE_DISARM.equals(this.getState(0));
  }

  @Override
  public final Condition isDisarmedCondition() {
    return this.armDisarmComponent.isDisarmed();
  }

  @Override
  public final Action disarm() {
    return this.armDisarmComponent.disarm();
  }

  public final void disarmNow() {
    this.setState(0, VALUE_DISARM);
  }

  /**
   * Factory for the actions of a security device, for use when creating scenes.
   */
  public class ActionFactory implements Serializable {
    public final SecurityDevice device = SecurityDevice.this;
  }

  /**
   * Use this method to get an instance of an ActionFactory.
   *
   * @return An ActionFactory.
   */
  public ActionFactory actions() {
    // Returns a new, empty factory on each call. Siren overrides this to return its own cached
    // factory.
    return new ActionFactory();
  }
}
