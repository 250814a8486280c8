package com.veltanix.smarthome.commons.models.cloud;

/**
 * State of something the cloud tracks: a relayed command (command.php hex-check) or the
 * registration of an account, gateway or mobile device (account.php check). In the cloud's JSON
 * the value is the constant's name, e.g. "CONFIRMED".
 */
public enum Status {
    PENDING,
    SUCCES,
    CONFIRMED,
    REJECTED,
    TIMEOUT;

    /**
     * @return the status named by the string, or null for null or an unknown name.
     */
    static Status parse(String name) {
        if (name != null) {
            for (Status status : values()) {
                if (status.name().equals(name)) {
                    return status;
                }
            }
        }
        return null;
    }
}
