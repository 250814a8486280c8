/*
 * Holds the optional smart-device settings. Boxed types keep absent keys null, and the entity
 * converters copy those nulls unchanged.
 */
package com.veltanix.smarthome.commons.parsers.json.objects;

import com.google.gson.annotations.SerializedName;

public final class SmartDeviceInfoJson {

    public Integer group;

    @SerializedName("group-type")
    public Integer groupType;

    public Boolean hidden;

    public Boolean disabled;

    @SerializedName("smd_version")
    public Integer version;

}
