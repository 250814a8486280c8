/*
 * Builds the learn message serialized to the JSON shape shown below, naming the sending device by
 * its id together with a type, a method and an optional link id or channel. The public
 * constructors set the link id and leave the channel null. The Brel factory fixes type and method
 * to 1 and sets only the channel. equals requires all five fields to match and counts two nulls as
 * a match.
 */
package com.veltanix.smarthome.commons.parsers.json.objects;

import com.google.gson.annotations.SerializedName;
import com.veltanix.smarthome.commons.models.devices.Device;

/**
 * JSON structure:
 * <pre>
 * {
 *     "id":      100010,  // ID of the device [long]
 *     "type":    1,       // [int]
 *     "method":  1,       // [int]
 *     "link_id": 2,       // local link ID [Integer], optional
 *     "channel": 0        // [Integer], optional
 * }
 * </pre>
 */
public final class LearnMessage {

    private long id;

    private int type;

    private int method;

    @SerializedName("link_id")
    private Integer localId;

    private Integer channel;

    public static LearnMessage createBrelLearnMessage(Device sender, int channel) {
        LearnMessage message = new LearnMessage();

        message.id = sender.id;
        message.type = 1;
        message.method = 1;
        message.channel = channel;

        return message;
    }

    /**
     * Used by createBrelLearnMessage, which fills the fields itself and leaves localId null.
     */
    protected LearnMessage() {
    }

    public LearnMessage(Device sender, int type, int method) {
        this(sender, type, method, null);
    }

    public LearnMessage(Device sender, int type, int method, Integer localId) {
        this.id = sender.id;
        this.type = type;
        this.method = method;
        this.localId = localId;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof LearnMessage)) {
            return false;
        }

        LearnMessage second = (LearnMessage) that;
        return (this.id == second.id
            && this.type == second.type
            && this.method == second.method
            && (this.localId == null && second.localId == null
            || (this.localId != null && this.localId.equals(second.localId)))
            && (this.channel == null && second.channel == null
            || (this.channel != null && this.channel.equals(second.channel))));
    }

}
