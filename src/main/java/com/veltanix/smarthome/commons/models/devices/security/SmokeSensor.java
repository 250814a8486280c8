/*
 * Models a smoke sensor that adds no components beyond the arm/disarm component registered by
 * SecurityDevice, and reads its battery state from slot 2. It reports the ARC smoke sensor device
 * type and offers one connect option, built by createConnectArc868, with smoke-sensor
 * instructions. copy builds a new instance through the private copy constructor.
 */
package com.veltanix.smarthome.commons.models.devices.security;

import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.ConnectOptionFactory;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.DeviceType;
import com.veltanix.smarthome.commons.models.devices.IConnectible;

import java.util.Collections;
import java.util.List;

public final class SmokeSensor extends SecurityDevice implements IConnectible {

  public SmokeSensor() {
    super();
  }

  private SmokeSensor(SmokeSensor copy) {
    super(copy);
  }

  @Override
  public final Device copy() {
    return this.copySmokeSensor();
  }

  @Override
  public final boolean isBatteryLow() {
    // On this device slot 2 holds the battery level, not slot 5 as on a siren; 0 means low, and a
    // null slot counts as not low.
    return SecurityDevice.VALUE_BATTERY_LOW.equals(this.getState(2));
  }

  @Override
  public final DeviceType getDeviceType() {
    return DeviceType.ARC_SMOKE_SENSOR;
  }

  @Override
  public final String getConnectIntroduction(Context context) {
    return context.getString(R.string.connect_security_smoke_sensor_intro);
  }

  @Override
  public final List<ConnectOption> getConnectOptions() {
    ConnectOption connectOption = ConnectOptionFactory.createConnectArc868();
    connectOption.setInstruction(R.string.connecting_smoke_sensor);
    // Collections.singletonList returns an unmodifiable list with exactly this one option.
    return Collections.singletonList(connectOption);
  }

  private SmokeSensor copySmokeSensor() {
    return new SmokeSensor(this);
  }
}
