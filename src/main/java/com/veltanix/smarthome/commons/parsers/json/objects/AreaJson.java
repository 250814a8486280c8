/*
 * Converts a parsed room record into an Area model by copying the inherited id, name and data
 * version, then the smart-device settings if that block was sent; the EntityProvider is not used.
 */
package com.veltanix.smarthome.commons.parsers.json.objects;

import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityProvider;

public final class AreaJson extends EntityJson {

    @Override
    public Entity toEntity(EntityProvider entityProvider) {
        Area area = new Area();

        area.id = id;
        area.setName(name);

        area.dataVersion = version;

        // Without the block, the five group, visibility and version fields on the Area are left
        // untouched.
        if (smartDeviceInfo != null) {
            area.groupId = smartDeviceInfo.group;
            area.groupType = smartDeviceInfo.groupType;
            area.hidden = smartDeviceInfo.hidden;
            area.disabledInUi = smartDeviceInfo.disabled;
            area.smdVersion = smartDeviceInfo.version;
        }

        return area;
    }
}
