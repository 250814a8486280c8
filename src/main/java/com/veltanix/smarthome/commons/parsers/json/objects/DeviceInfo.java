/*
 * Holds a device's hardware and firmware identifiers, read from a JSON object whose keys the
 * SerializedName annotations map onto fields, such as "SN" to serialNumber. Every field is a
 * String, and any key missing from the input leaves its field null.
 */
package com.veltanix.smarthome.commons.parsers.json.objects;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class DeviceInfo {

    @SerializedName("product_name")
    public String productName;

    @SerializedName("PN")
    public String productNumber;

    @SerializedName("SN")
    public String serialNumber;

    @SerializedName("article_number")
    public String articleNumber;

    @SerializedName("HW_revision")
    public String hardwareVersion;

    @SerializedName("SW_revision")
    public String firmwareVersion;

    @SerializedName("BTL_revision")
    public String bootloaderVersion;

    @SerializedName("ZigBee_firmware_version")
    public String zigbeeVersion;

    @SerializedName("ZigBee_firmware_secondary_version")
    public String zigbeeVersionSecondary;

    @SerializedName("device_type_version")
    public String deviceTypeVersion;

    /**
     * Creates a fresh Gson instance on each call.
     */
    public static DeviceInfo parse(String json) {
        return new Gson().fromJson(json, DeviceInfo.class);
    }

}
