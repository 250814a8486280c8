/*
 * A Category whose constructor sets the unknown icon, the scan-for-devices title and a
 * developer-only description.
 */
package com.veltanix.smarthome.ics2000.features.devices.catalog;

import com.calex.smarthome.R;

final class ZigbeeScan extends Category {

    ZigbeeScan() {
        this.icon = R.drawable.icon_unknown;
        setTitle(R.string.scan_for_devices);
        setDescription(R.string.developer_only);
    }

}
