/*
 * A Category subtype with no members of its own, told apart only by its type.
 */
package com.veltanix.smarthome.ics2000.features.devices.catalog;

final class ZigbeeIntro extends Category {
}
