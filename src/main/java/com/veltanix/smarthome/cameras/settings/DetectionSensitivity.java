package com.veltanix.smarthome.cameras.settings;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;

/**
 * Represents a relation between a human readable textual sensitivity
 * format for motion detection and the actual value that is transmitted
 * to a camera.
 */

public enum DetectionSensitivity {

    /**
     * The constants must stay in ascending value order, because valueOf returns the first one that
     * is not smaller than the input.
     */
    OFF(R.string.off, 0),
    MINIMAL(R.string.minimal, 1),
    EXTRA_LOW(R.string.extra_low, 2),
    VERY_LOW(R.string.very_low, 3),
    LOW(R.string.low, 5),
    MEDIUM(R.string.medium, 8),
    HIGH(R.string.high, 11),
    VERY_HIGH(R.string.very_high, 15),
    EXTRA_HIGH(R.string.extra_high, 20),
    MAX(R.string.maximal, 50);

    private int resourceId;

    /**
     * The value of the sensitivity in range [0, 50].
     */
    public int value;

    DetectionSensitivity(final int resourceId, final int value) {
        this.resourceId = resourceId;
        this.value = value;
    }

    @Override
    public final String toString() {
        return ApplicationContext.getInstance().getString(resourceId);
    }

    /**
     * Parses a value and returns a matching instance of {@link DetectionSensitivity}.
     *
     * @param value the sensitivity value
     * @return the {@link DetectionSensitivity}.
     */
    public static DetectionSensitivity valueOf(final int value) {

        for (final DetectionSensitivity sensitivity : DetectionSensitivity.values()) {
            // The value is rounded up: 4 gives LOW(5), and 0 or a negative value gives OFF.
            if (value <= sensitivity.value) {
                return sensitivity;
            }
        }

        // Values above 50 give MAX.
        return MAX;
    }
}
