package com.veltanix.smarthome.cameras.settings;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;

import java.util.Locale;

/**
 * Represents a correlation between value in minutes and the textual
 * time representation for continuous record.
 */

public enum ContinuousRecordTime {

    /**
     * Ten minutes - default value.
     */
    TEN_MIN(10),

    /**
     * Fifteen minutes.
     */
    FIFTEEN_MIN(15),

    /**
     * Twenty minutes.
     */
    TWENTY_MIN(20),

    /**
     * Twenty five minutes.
     */
    TWENTYFIVE_MIN(25),

    /**
     * Thirty minutes.
     */
    THIRTY_MIN(30);

    /**
     * The value.
     */
    int value;

    /**
     * The constants must stay in ascending order, because valueOf returns the first one that is
     * not smaller than the input.
     */
    ContinuousRecordTime(final int value) {
        this.value = value;
    }

    /**
     * Overwritten method to return the textual format
     * of this value.
     *
     * @return textual format
     */
    @Override
    public final String toString() {
        // Locale.US keeps the digits ASCII, e.g. "15 " followed by the localized word for minutes.
        return String.format(
                Locale.US,
                "%d %s",
                value,
                ApplicationContext.getInstance().getString(R.string.minutes));
    }

    /**
     *  Parses a value in minutes into a {@link ContinuousRecordTime} instance.
     *
     * @param minutes the value in minutes
     * @return the matching {@link com.veltanix.smarthome.cameras.settings.ContinuousRecordTime}
     * or {@link #TEN_MIN} if no matching
     * instance is found for the given value.
     */
    public static ContinuousRecordTime valueOf(final int minutes) {

        // The value is rounded up to the next step: 12 gives FIFTEEN_MIN and 0 or a negative value
        // gives TEN_MIN.
        for (final ContinuousRecordTime value : ContinuousRecordTime.values()) {
            if (minutes <= value.value) {
                return value;
            }
        }

        // Values above 30 also fall back to TEN_MIN; for example, 40 gives TEN_MIN.
        return TEN_MIN;
    }
}
