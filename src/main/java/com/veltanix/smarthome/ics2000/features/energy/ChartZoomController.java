/*
 * Swaps a chart's data between prepared ChartData objects according to its horizontal zoom. Each
 * entry is keyed by the minimal scale at which its data applies. Double-tap and pinch-scale
 * gestures both re-run the lookup with the chart's current scale, and the other gestures are
 * ignored. The chart field has to be assigned before any of these gestures arrive.
 */
package com.veltanix.smarthome.ics2000.features.energy;

import android.view.MotionEvent;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Listens to zoom gestures and shows the chart data that belongs to the current zoom level.
 */
public final class ChartZoomController< T extends ChartData<? extends IDataSet<? extends Entry>> > implements OnChartGestureListener {

    /**
     * Descending order makes iteration start at the highest threshold, so the first key not above
     * the scale is the largest one that fits.
     */
    private static final Comparator<Integer> DESCENDING = Collections.reverseOrder();

    private SortedMap<Integer, T> chartDataMap = new TreeMap<>(DESCENDING);
    Chart<T> chart;
    /**
     * Shows the data of the first entry whose key (the minimal scale for that data) is not above the scale,
     * or the data of the last entry if there is none.
     */
    private void onScaleChanged(float scale) {
        if(chart == null)
            return;
        if(!chartDataMap.isEmpty()) {
            Iterator<Map.Entry<Integer, T>> iterator = chartDataMap.entrySet().iterator();
            Map.Entry<Integer, T> entry;
            T chartData;
            // With keys 4, 2 and 1, a scale of 3 passes 4 and stops at 2, a scale of 0.5 ends at 1
            // because no entry is left, and a scale of 5 takes 4 at once.
            do {
                entry = iterator.next();
                chartData = entry.getValue();
            } while (iterator.hasNext() && scale < entry.getKey());
            // The reference comparison skips resetting and redrawing while the chosen data is
            // already shown, which is the case as long as the scale stays within one band.
            if(chartData != chart.getData()) {
                chart.setData(chartData);
                chart.notifyDataSetChanged();
                chart.invalidate();
            }
        }
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {}

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {}

    @Override
    public void onChartLongPressed(MotionEvent me) {}

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        // Re-runs the lookup with the chart's current horizontal scale after a double tap.
        onScaleChanged(chart.getScaleX());
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {}

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {}

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        onScaleChanged(chart.getScaleX());
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {}
}
