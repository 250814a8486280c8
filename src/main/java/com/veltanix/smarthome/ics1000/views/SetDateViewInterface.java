/*
 * Callback type that a SetDateView stores through setParent; it declares no methods.
 */
package com.veltanix.smarthome.ics1000.views;

public interface SetDateViewInterface {
}
