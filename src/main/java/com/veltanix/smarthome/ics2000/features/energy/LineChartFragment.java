/*
 * Hosts a line chart whose data, axis unit labels and left-axis minimum can be supplied before or
 * after its view exists. Each setter stores its value in a field and applies it at once only if
 * the view is already there. onViewCreated configures the chart's touch behaviour and then replays
 * every stored value through the same setters. Until data arrives, the progress bar keeps the
 * visibility the layout gives it.
 */
package com.veltanix.smarthome.ics2000.features.energy;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineData;
import com.veltanix.smarthome.commons.fragments.DebuggableFragment;

public final class LineChartFragment extends DebuggableFragment {

  /**
   * The last data passed to setData, kept so that onViewCreated can apply it when the view is
   * created later.
   */
  private LineData data;

  private ProgressBar progressBar;
  private LineChart chart;
  private TextView unitXAxisTextView;
  private TextView unitYAxisTextView;
  private String unitXAxis;
  private String unitYAxis;
  /**
   * Boxed so that null means no limit was set, as distinct from a limit of zero.
   */
  private Float minimum;
  private Float maximum;
  private ChartZoomController zoomController;

  public static LineChartFragment newInstance() {
    Bundle args = new Bundle();

    LineChartFragment fragment = new LineChartFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Before the view exists this only stores the text; the label is made visible only when a text
   * is actually applied.
   */
  public void setXAxisText(String text) {
    this.unitXAxis = text;
    if (unitXAxisTextView != null) {
      unitXAxisTextView.setText(text);
      unitXAxisTextView.setVisibility(View.VISIBLE);
    }
  }

  public void setYAxisText(String text) {
    this.unitYAxis = text;
    if (unitYAxisTextView != null) {
      unitYAxisTextView.setText(text);
      unitYAxisTextView.setVisibility(View.VISIBLE);
    }
  }

  public void setData(LineData data) {
    this.data = data;
    // Needs both the view and an attached context, since the theme colour and the font asset come
    // from the context; otherwise the data waits in the field.
    if (chart != null && getContext() != null) {
      progressBar.setVisibility(View.GONE);
      chart.setData(data);

      // Reads the theme's primary text colour and falls back to GreyBoulder when the theme does
      // not define it. The TypedArray is recycled right after this read.
      TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
      int defaultColor = ContextCompat.getColor(getContext(), R.color.GreyBoulder);
      int textColor = a.getColor(0, defaultColor);
      a.recycle();

      // The same typeface and colour are applied to the legend and to both visible axes; the right
      // axis is turned off.
      Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
      Legend legend = chart.getLegend();
      legend.setEnabled(true);
      legend.setForm(Legend.LegendForm.CIRCLE);
      legend.setTypeface(typeface);
      legend.setTextColor(textColor);

      chart.getAxisLeft().setEnabled(true);
      chart.getAxisLeft().setTypeface(typeface);
      chart.getAxisLeft().setTextColor(textColor);
      chart.getAxisRight().setEnabled(false);

      chart.getXAxis().setEnabled(true);
      chart.getXAxis().setDrawLabels(true);
      chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
      chart.getXAxis().setDrawAxisLine(true);
      chart.getXAxis().setDrawGridLines(false);
      chart.getXAxis().setTypeface(typeface);
      chart.getXAxis().setTextColor(textColor);

      chart.setVisibility(View.VISIBLE);

      // notifyDataSetChanged makes the chart recompute its ranges for the new data, and invalidate
      // triggers a redraw.
      chart.notifyDataSetChanged();
      chart.invalidate();
    }
  }

  public void setAxisMinValue(float min) {
    this.minimum = min;
    if (chart != null) {
      chart.getAxisLeft().setAxisMinValue(min);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.line_chart_view, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    chart = (LineChart) view.findViewById(R.id.chart);
    unitXAxisTextView = (TextView) view.findViewById(R.id.unit_description_x_axis);
    unitYAxisTextView = (TextView) view.findViewById(R.id.unit_description_y_axis);

    chart.setDescription("");
    chart.setNoDataTextDescription("You need to provide data for the chart.");
    chart.setDrawGridBackground(false);
    chart.setTouchEnabled(true);
    chart.setDragEnabled(true);
    chart.setScaleXEnabled(true);
    // Zooming and scaling are limited to the X axis, while dragging stays enabled.
    chart.setScaleYEnabled(false);
    chart.setPinchZoom(false);

    // The zoom controller gets the chart reference before it is registered, so its gesture
    // callbacks can reach the chart.
    if (zoomController != null) {
      zoomController.chart = chart;
      chart.setOnChartGestureListener(zoomController);
    }

    // Null or empty texts are skipped, which leaves those label views as the layout defines them.
    if (!TextUtils.isEmpty(unitXAxis)) {
      setXAxisText(unitXAxis);
    }
    if (!TextUtils.isEmpty(unitYAxis)) {
      setYAxisText(unitYAxis);
    }
    if (minimum != null) {
      setAxisMinValue(minimum);
    }
    if (maximum != null) {
      if (chart != null) {
        chart.getAxisLeft().setAxisMaxValue(maximum);
      }
    }
    // Data is applied last, so the chart becomes visible only after its other settings are in
    // place.
    if (data != null) {
      setData(data);
    }
  }

}
