package com.veltanix.smarthome.cameras.settings;

import com.veltanix.smarthome.commons.models.SimpleObservable;

/**
 * Represents generic camera option. The CameraOption
 * models allow views for the viewer to subscribe and listen to changes
 * in the actual value and perform data binding.
 */

public class CameraOption extends SimpleObservable {

    /**
     * The icon associated to this option.
     */
    int icon;

    /**
     * Indicates if this option is disabled or not.
     */
    boolean disabled;

    /**
     * Creates a new CameraOption.
     *
     * @param resourceId the resource id of the icon that represents the option.
     */
    public CameraOption(final int resourceId) {
        // The option starts enabled, because disabled defaults to false.
        this.icon = resourceId;
    }

    /**
     * Enables the option.
     *
     * @param enabled true to enable the option
     */
    public final void setEnabled(boolean enabled) {
        // The flag is stored inverted, so passing false marks the option disabled.
        this.disabled = !enabled;
    }
}
