/*
 * Boxed Long button values: pressed is 1, released is 0.
 */
package com.veltanix.smarthome.commons.models.devices;

@SuppressWarnings("unused")
public interface IRemoteControl {
    Long VALUE_PRESSED = 1L;
    Long VALUE_RELEASED = 0L;
}
