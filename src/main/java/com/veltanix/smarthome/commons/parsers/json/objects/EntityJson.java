package com.veltanix.smarthome.commons.parsers.json.objects;

import com.google.gson.annotations.SerializedName;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityProvider;

/**
 * The fields every entity object of the gateway's JSON shares, e.g.
 * {"id": 5, "name": "Kitchen", "version": 3, "smd_info": {...}}. Subclasses build the matching
 * {@link Entity}.
 */
public abstract class EntityJson {

    public long id;

    public String name;

    public int version;

    @SerializedName("smd_info")
    public SmartDeviceInfoJson smartDeviceInfo;

    /**
     * Builds the entity; the provider resolves the entities this one refers to.
     */
    public abstract Entity toEntity(EntityProvider entityProvider);
}
