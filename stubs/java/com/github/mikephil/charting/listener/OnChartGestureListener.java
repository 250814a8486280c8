// Stand-in for the charting library's OnChartGestureListener: what a chart tells about the touch gestures
// on it; only the members this app implements.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

public interface OnChartGestureListener {

    void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void onChartLongPressed(MotionEvent me);

    void onChartDoubleTapped(MotionEvent me);

    void onChartSingleTapped(MotionEvent me);

    void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    /** scaleX and scaleY are this step's zoom factors. */
    void onChartScale(MotionEvent me, float scaleX, float scaleY);

    /** dX and dY are how far the content moved in this step, in pixels. */
    void onChartTranslate(MotionEvent me, float dX, float dY);
}
