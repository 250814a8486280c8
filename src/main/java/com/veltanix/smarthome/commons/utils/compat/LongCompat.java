package com.veltanix.smarthome.commons.utils.compat;

import android.os.Build;

public final class LongCompat {
    /** Uses the same formula as Long.hashCode on devices below API 24 **/
    public static int hashCode(long value) {
        // The static Long.hashCode exists from API 24; older devices XOR the high 32 bits into the
        // low 32 bits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return java.lang.Long.hashCode(value);
        } else {
            return (int)(value ^ (value >>> 32));
        }
    }
}
