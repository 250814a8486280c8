package com.veltanix.smarthome.cameras.settings;

/**
 * Represents an environment mode that is transmitted to the camera module.
 */

public enum EnvironmentMode {

    /**
     * Indicates that a camera is placed inside a 50 Hz environment.
     */
    INSIDE_50(0),

    /**
     * Indicates that a camera is placed inside a 60 Hz environment.
     */
    INSIDE_60(1),

    /**
     * Indicates that a camera is placed outside.
     */
    OUTSIDE(2),

    /**
     * Indicates that a camera operates in night vision mode.
     */
    NIGHT_VISION(3);

    public int value;

    /**
     * The value is the number exchanged with the camera module, not the ordinal.
     */
    EnvironmentMode(final int value) {
        this.value = value;
    }

    /**
     * Creates an instance of {@link EnvironmentMode} for a given value from
     * the module.
     *
     * @param value the environment mode value
     * @return {@link EnvironmentMode} instance.
     */
    public static EnvironmentMode valueOf(final int value) {

        for (final EnvironmentMode mode : EnvironmentMode.values()) {
            // Only an exact match counts. Any other number, e.g. 4, gives null.
            if (value == mode.value) {
                return mode;
            }
        }

        return null;
    }
}
