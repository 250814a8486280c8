/*
 * A Message whose constructor fills in frame number 1, a random magic number and the LEARN_MODULE
 * type. The nested class describes the JSON body: a group ID plus the IDs of its devices.
 */
package com.veltanix.smarthome.commons.models.messages;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityUtil;

import java.util.List;

/**
 * Message that is used to update/set the devices in group.
 */
public final class UpdateDevicesInGroup extends Message {

    public UpdateDevicesInGroup() {
        setFrameNumber(1);
        setMagicNumber();
        setMessageType(MessageType.LEARN_MODULE);
    }

    /**
     * The json object.
     */
    public final class UpdateDevicesInGroupJson {
        int type;
        int method;
        long id;
        List<Long> modules;

        /**
         * Always writes type 8 and method 1, and collects the device IDs through
         * EntityUtil.createIdList.
         */
        public UpdateDevicesInGroupJson(Entity group, List<? extends Entity> devices) {
            this.type = 8;
            this.method = 1;
            this.id = group.id;
            this.modules = EntityUtil.createIdList(devices);
        }
    }
}
