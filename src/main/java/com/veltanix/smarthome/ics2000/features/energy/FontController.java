/*
 * Resizes the value labels of every bar data set whenever the chart is double-tapped or scaled.
 * The size comes from a LinearFunc applied to the chart's current horizontal scale. The chart
 * field must be assigned before the first gesture arrives.
 */
package com.veltanix.smarthome.ics2000.features.energy;

import android.view.MotionEvent;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public final class FontController extends ChartGestureAdapter {

  private LinearFunc func;
  BarChart chart;

  public FontController(LinearFunc func) {
    this.func = func;
  }

  @Override
  public void onChartDoubleTapped(MotionEvent me) {
    updateFontSize();
  }

  @Override
  public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
    updateFontSize();
  }

  private void updateFontSize() {
    float scale = chart.getScaleX();
    float size = func.getY(scale);
    for (IBarDataSet ds : chart.getData().getDataSets()) {
      ds.setValueTextSize(size);
    }
  }

}
