package com.veltanix.smarthome.commons.parsers.json.objects;

import com.google.gson.annotations.SerializedName;

public final class StateUpdateJson {

    public long id;

    /**
     * The version number of the state
     */
    @SerializedName("status_version")
    public int version;

    /**
     * base64-encoded payload
     */
    @SerializedName("status")
    public String base64EncodedJson;

}
