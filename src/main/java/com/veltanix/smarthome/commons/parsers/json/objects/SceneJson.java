/*
 * Creates a Scene from a parsed scene record by copying the inherited id, name and data version,
 * then the five smart-device settings only if that block was sent; otherwise those fields keep
 * whatever values a new Scene starts with.
 */
package com.veltanix.smarthome.commons.parsers.json.objects;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityProvider;
import com.veltanix.smarthome.commons.models.Scene;

public final class SceneJson extends EntityJson {

    @Override
    public Entity toEntity(EntityProvider entityProvider) {
        Scene scene = new Scene();

        scene.id = id;
        scene.setName(name);

        scene.dataVersion = version;

        if (smartDeviceInfo != null) {
            scene.groupId = smartDeviceInfo.group;
            scene.groupType = smartDeviceInfo.groupType;
            scene.hidden = smartDeviceInfo.hidden;
            scene.disabledInUi = smartDeviceInfo.disabled;
            scene.smdVersion = smartDeviceInfo.version;
        }

        return scene;
    }

}
