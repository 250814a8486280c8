/*
 * Orders Zigbee devices by name using String.compareTo. That comparison is case-sensitive, so
 * "Zone" sorts before "attic". Because the comparator is raw, both arguments are cast, and any
 * other type throws ClassCastException.
 */
package com.veltanix.smarthome.ics2000.features.devices.catalog;

import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeDevice;

import java.util.Comparator;

final class ZigbeeDeviceNameComparator implements Comparator {

    final ZigbeeActivity activity;

    ZigbeeDeviceNameComparator(ZigbeeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(final Object lhs, final Object rhs) {
        final ZigbeeDevice lhsDev = ((ZigbeeDevice) lhs), rhsDev = ((ZigbeeDevice) rhs);
        return lhsDev.getName().compareTo(rhsDev.getName());
    }

}
