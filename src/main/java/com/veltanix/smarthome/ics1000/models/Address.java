/*
 * Empty type with no fields or methods; Home keeps one in a static field.
 */
package com.veltanix.smarthome.ics1000.models;

public final class Address {

}
