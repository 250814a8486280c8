package com.veltanix.smarthome.cameras.settings;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;

/**
 * Represents {@link IOTC_Client} connection mode.
 */

public enum ConnectionMode {

    /**
     * Indicates a p2p connection.
     */
    P2P(R.string.p2p),

    /**
     * Indicates a relay connection.
     */
    RELAY(R.string.relay),

    /**
     * Indicates a LAN connection.
     */
    LAN(R.string.lan);

    /**
     * The resource ID of the string associated to this mode.
     */
    int resourceId;

    /**
     * Each mode's position in the enum is the number used by parse. Reordering the constants
     * changes which number maps to which mode.
     */
    ConnectionMode(final int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Parses an ordinal into a {@link ConnectionMode}.
     *
     * @param mode the ordinal
     * @return the matching {@link com.veltanix.smarthome.cameras.settings.ConnectionMode}
     * or null if no matching instance is found
     */
    public static ConnectionMode parse(int mode) {

        ConnectionMode result = null;

        ConnectionMode[] values = ConnectionMode.values();
        // Numbers outside 0..2, including negative ones, give null.
        if (mode >= 0 && mode < values.length) {
            result = values[mode];
        }

        return result;
    }

    /**
     * Overwritten method to return the human readable textual representation
     * of this connection mode. Convenient for user interface components.
     *
     * @return the human readable textual format
     */
    public final String toString() {
        // This needs the ApplicationContext instance to resolve the localized string.
        return ApplicationContext.getInstance().getString(resourceId);
    }

}
