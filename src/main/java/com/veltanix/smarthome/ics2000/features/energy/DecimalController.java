package com.veltanix.smarthome.ics2000.features.energy;

import android.view.MotionEvent;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Listens to zoom changes to decide the amount of decimals of the bar values.
 */
public final class DecimalController extends ChartGestureAdapter {

    /**
     * Must be set, with BarData loaded, before the first double tap or pinch.
     */
    BarChart chart;
    private LinearFunc func;

    /**
     * @param func x the horizontal scale, y the number of decimals.
     */
    public DecimalController(LinearFunc func) {
        this.func = func;
    }

    @Override public void onChartDoubleTapped(MotionEvent me) {
        updateNumberOfDecimals();
    }

    @Override public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        updateNumberOfDecimals();
    }

    private void updateNumberOfDecimals(){
        float xScale = chart.getScaleX();
        float decimals = func.getY(xScale);
        for(IBarDataSet dataSet : chart.getData().getDataSets()) {
            // The cast truncates, so 2.7 from func gives two decimals. Each event installs a fresh
            // formatter on every data set.
            dataSet.setValueFormatter(ChartFactory.createValueFormatter((int) decimals));
        }
    }
}
