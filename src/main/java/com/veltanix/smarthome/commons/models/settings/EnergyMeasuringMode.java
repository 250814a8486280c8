/*
 * Three energy measuring modes, each turned into display text by looking up its string resource in
 * the application-wide context when toString is called.
 */
package com.veltanix.smarthome.commons.models.settings;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;

public enum EnergyMeasuringMode {
    DISABLED(R.string.disconnected),
    ENABLED(R.string.connected),
    PUBLISHING(R.string.recognized);

    private int resourceId;

    EnergyMeasuringMode(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public final String toString() {
        // ApplicationContext.getInstance() must be ready before any mode is printed or
        // concatenated.
        return ApplicationContext.getInstance().getString(resourceId);
    }
}
