/*
 * Lists the alarm system's states in a fixed order. Each state carries a title string resource, a
 * description resource (0 for DISARMED, ARMED and ALARM_ACTIVATED) and a Long value equal to its
 * ordinal. UNDEFINED is 0, and the values run up to ALARM_ACTIVATED at 6.
 */
package com.veltanix.smarthome.commons.models.devices.security;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.Strings;

// DO NOT CHANGE THE ORDER: the ordinal is used as the state value
public enum SecurityState {
  UNDEFINED(R.string.status_unknown, R.string.security_status_unknown_information),
  DISARMED(R.string.disarmed, 0),
  PRE_WALKOUT(R.string.checking_sensors, R.string.arming_all_sensors),
  WALKOUT(R.string.walkout, R.string.security_walkout),
  ARMED(R.string.armed, 0),
  ARM_ERROR(R.string.arm_error, R.string.security_arm_error_information),
  ALARM_ACTIVATED(R.string.alarm_activated, 0);

  public Long value;
  public int title;
  public int description;

  SecurityState(int title, int description) {
    this.title = title;
    this.description = description;
    this.value = (long) this.ordinal();
  }

  /**
   * Wrapper around values().
   *
   * @return all security states
   */
  public static SecurityState[] getValues() {
    return SecurityState.values();
  }

  @Override
  public final String toString() {
    // PRE_WALKOUT is lowercased to pre_walkout, passed to Strings.capitalizeFirstLetter, and then
    // has its underscores replaced by spaces.
    return Strings.capitalizeFirstLetter(this.name().toLowerCase()).replace('_', ' ');
  }
}
