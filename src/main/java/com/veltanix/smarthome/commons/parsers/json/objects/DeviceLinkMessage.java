package com.veltanix.smarthome.commons.parsers.json.objects;

import com.google.gson.annotations.SerializedName;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;

/**
 * JSON structure:
 * <pre>
 * {
 *     "action":           "account",           // type of the message [String]
 *     "device_unique_id": "xxx-xxx-xxx",       // pseudo UUID of the mobile device [String]
 *     "email":            "client@mail.example" // email of the current account [String]
 * }
 * </pre>
 */
public final class DeviceLinkMessage {

    private String action;

    @SerializedName("device_unique_id")
    private String uuid;

    private String email;

    /**
     * The uuid and email are read from the context once, here. Later changes to the account do not
     * alter this message.
     */
    public DeviceLinkMessage(SmartHomeContext context) {
        this.action = "account"; // single constant value of all messages
        this.uuid = context.mobileDevice.pseudoUUID;
        this.email = context.account.email;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (that instanceof DeviceLinkMessage) {
            DeviceLinkMessage second = (DeviceLinkMessage) that;
            // Only uuid and email are compared, because action is always "account". A null uuid or
            // email on this side throws NullPointerException.
            return (this.uuid.equals(second.uuid) && this.email.equals(second.email));
        } else {
            // Object identity was already checked above, so this returns false.
            return super.equals(that);
        }
    }

}
