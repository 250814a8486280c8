package com.veltanix.smarthome.commons.utils;

import android.content.Context;

public final class Dimensions
{
    /**
     * Returns the default spacing of 10dp in pixels.
     *
     * @param context Context holder
     * @return Spacing in pixels
     */
    public static int getSpaces(Context context)
    {
        // The result truncates toward zero: at density 1.33 this gives 13 pixels, not 13.3.
        return (int)(10 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Converts DP to pixels.
     *
     * @param context Context holder
     * @param dp DP
     * @return Pixels
     */
    public static int dpToPixels(Context context, int dp)
    {
        // The result truncates: 3dp at density 1.33 is 3.99, which becomes 3 pixels.
        return (int)(dp * context.getResources().getDisplayMetrics().density);
    }
}
