/*
 * Converts a parsed zone record into a Zone model without consulting the EntityProvider. It copies
 * id, name and data version, and, when present, the smart-device group, group type, hidden,
 * disabled and version values.
 */
package com.veltanix.smarthome.commons.parsers.json.objects;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityProvider;
import com.veltanix.smarthome.commons.models.Zone;

public final class ZoneJson extends EntityJson {

    @Override
    public Entity toEntity(EntityProvider entityProvider) {
        Zone zone = new Zone();

        zone.id = id;
        zone.setName(name);

        zone.dataVersion = version;

        if (smartDeviceInfo != null) {
            zone.groupId = smartDeviceInfo.group;
            zone.groupType = smartDeviceInfo.groupType;
            zone.hidden = smartDeviceInfo.hidden;
            zone.disabledInUi = smartDeviceInfo.disabled;
            zone.smdVersion = smartDeviceInfo.version;
        }

        return zone;
    }

}
