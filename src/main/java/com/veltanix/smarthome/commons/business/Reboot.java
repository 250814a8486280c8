/*
 * Empty class with no fields or methods; it performs nothing.
 */
package com.veltanix.smarthome.commons.business;

public final class Reboot {
}
