/*
 * Empty marker that Device.isControllable counts only in developer mode.
 */
package com.veltanix.smarthome.commons.models.devices;

@SuppressWarnings("unused")
public interface IConnectible {
}
