/*
 * A group whose type id is given at construction rather than taken from a device type.
 * getDeviceType reports UNKNOWN, so the icon comes from DeviceType.UNKNOWN, while getType returns
 * the stored id.
 */
package com.veltanix.smarthome.commons.models;

import com.veltanix.smarthome.commons.models.devices.DeviceType;

public class FutureGroup extends Group {

  @Override
  public final Group copy() {
    return duplicate();
  }

  public FutureGroup(int type) {
    this.type = type;
  }

  /**
   * super(group) copies the devices through consume, and the type is carried over here.
   */
  private FutureGroup(FutureGroup group) {
    super(group);
    this.type = group.type;
  }

  @Override
  public final DeviceType getDeviceType() {
    return DeviceType.UNKNOWN;
  }

  @Override
  public final int getType() {
    return type;
  }

  private FutureGroup duplicate() {
    return new FutureGroup(this);
  }

  private final int type;

}
