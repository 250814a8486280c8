/*
 * Maps a recording length in seconds to one of a fixed set of choices and shows each choice as its
 * number followed by the app's localised seconds text.
 */
package com.veltanix.smarthome.cameras.settings;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;

import java.util.Locale;

public enum MotionRecordTime {
    ONE_SEC(1), TWO_SEC(2), THREE_SEC(3), FOUR_SEC(4), FIVE_SEC(5), SIX_SEC(6), TEN_SEC(10), FIFTEEN_SEC(15),
    TWENTY_SEC(20), TWENTYFIVE_SEC(25);

    int value;

    MotionRecordTime(int val) {
        value = val;
    }

    @Override
    public final String toString() {
        // Locale.US keeps the number in ASCII digits; only the unit text is localised.
        return String.format(Locale.US, "%d %s", value, ApplicationContext.getInstance().getString(R.string.seconds));
    }

    /**
     * Rounds up to the first constant, in declaration order, whose value is at least secs: 7 gives
     * TEN_SEC, and 0 or negative gives ONE_SEC. Anything above 25 falls through to FIVE_SEC.
     */
    public static MotionRecordTime valueOf(int secs) {
        for(MotionRecordTime recordTime : MotionRecordTime.values()) {
            if(secs <= recordTime.value)
                return recordTime;
        }

        return FIVE_SEC;
    }
}
