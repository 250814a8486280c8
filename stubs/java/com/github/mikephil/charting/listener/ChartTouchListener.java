// Stand-in for the charting library's ChartTouchListener: here only the holder of the ChartGesture type
// that OnChartGestureListener names; the stand-in charts handle touch themselves and report no gesture
// kinds, so the type has no constants.
package com.github.mikephil.charting.listener;

public final class ChartTouchListener {

    private ChartTouchListener() {
    }

    public enum ChartGesture {
    }
}
