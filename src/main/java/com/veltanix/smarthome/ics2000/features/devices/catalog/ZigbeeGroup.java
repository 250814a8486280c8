/*
 * A catalog item whose constructor sets the bulbs icon and the Zigbee group title.
 */
package com.veltanix.smarthome.ics2000.features.devices.catalog;

import com.calex.smarthome.R;

final class ZigbeeGroup extends Item {
    ZigbeeGroup() {
        this.icon = R.drawable.icon_bulbs;
        setTitle(R.string.zigbee_group);
    }
}
