/*
 * Hosts a bar chart whose settings can be given before or after its views exist. Each setter
 * stores its value in a field and applies it only when the chart is present, and onViewCreated
 * replays the stored axis texts, minimum and data once the layout is inflated. Font and decimal
 * controllers are bound to the chart and registered in a ChartGestureListenerContainer, which is
 * set as the chart's gesture listener. setData also styles the legend, axes and values with the
 * theme's primary text colour and a bundled font, and swaps the progress bar for the chart.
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
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.veltanix.smarthome.commons.fragments.DebuggableFragment;

import java.text.DecimalFormat;

/**
 * A fragment that shows chart data in the form of a bar chart.
 */
public final class BarChartFragment extends DebuggableFragment {

	//region Fields

	private ProgressBar progressBar;
	private BarChart chart;

	private TextView unitXAxisTextView;
	private TextView unitYAxisTextView;

	// Kept for when the views get inflated (after setting parameters)
	private String unitXAxis;
	private String unitYAxis;

	/**
	 * Boxed so that null means the bound was never set; onViewCreated applies a bound only when it
	 * is non-null.
	 */
	private Float minimum;
	private Float maximum;

	private BarData data;

	private ChartZoomController zoomController;
	private FontController fontSizeController;
	private DecimalController decimalController;

	/**
	 * Created with the fragment so the controller setters can call removeListener and addListener
	 * on it whether or not the view exists yet.
	 */
	private ChartGestureListenerContainer container = new ChartGestureListenerContainer();

	//endregion

	//region Constructor & public methods

	public BarChartFragment() {
	}

	/**
	 * The argument bundle stays empty; all configuration arrives later through the setters.
	 */
	public static BarChartFragment newInstance() {
		Bundle args = new Bundle();
		BarChartFragment fragment = new BarChartFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public void setXAxisText(String unitDescriptionXAxis) {
		this.unitXAxis = unitDescriptionXAxis;
		// Before onViewCreated the text view is null, so only the field is kept; onViewCreated
		// calls this method again to show the stored text.
		if (this.unitXAxisTextView != null) {
			this.unitXAxisTextView.setText(unitDescriptionXAxis);
			this.unitXAxisTextView.setVisibility(View.VISIBLE);
		}
	}

	public void setYAxisText(String unitDescriptionYAxis) {
		this.unitYAxis = unitDescriptionYAxis;
		if (this.unitYAxisTextView != null) {
			this.unitYAxisTextView.setText(unitDescriptionYAxis);
			this.unitYAxisTextView.setVisibility(View.VISIBLE);
		}
	}

//endregion

	//region Services

	public void setFontSizeController(FontController fontSizeController) {
		// The old controller is taken out of the container before the new one is stored. The new
		// one is bound to the chart and registered only when the chart exists; otherwise
		// onViewCreated does both steps.
		this.container.removeListener(this.fontSizeController);
		this.fontSizeController = fontSizeController;
		if (this.chart != null) {
			this.fontSizeController.chart = this.chart;
			this.container.addListener(fontSizeController);
		}
	}

	/**
	 * Follows the same remove, store, then bind order as setFontSizeController, here for the
	 * decimal controller.
	 */
	public void setDecimalController(DecimalController decimalController) {
		this.container.removeListener(this.decimalController);
		this.decimalController = decimalController;
		if (this.chart != null) {
			this.decimalController.chart = this.chart;
			this.container.addListener(decimalController);
		}
	}

	//endregion

	//region Data

	public void setData(BarData data) {
		this.data = data;
		// Needs both the chart and a context; before the view exists, or while detached, the data
		// is only stored and onViewCreated replays this call.
		if (this.chart != null && getContext() != null) {
			this.progressBar.setVisibility(View.GONE);
			this.chart.setData(data);

			// Reads the theme's textColorPrimary, falling back to GreyBoulder when the theme lacks
			// it; the TypedArray is recycled right after the single read.
			TypedArray themeColor = getContext().obtainStyledAttributes(new int[]{ android.R.attr.textColorPrimary });
			int color = themeColor.getColor(0, ContextCompat.getColor(this.getContext(), R.color.GreyBoulder));
			themeColor.recycle();

			// The font is loaded from assets on each call that reaches this branch.
			Typeface typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/OpenSans-Regular.ttf");

			Legend legend = this.chart.getLegend();
			legend.setEnabled(true);
			legend.setForm(Legend.LegendForm.CIRCLE);
			legend.setTypeface(typeface);
			legend.setTextColor(color);

			// Goes through getBarData after chart.setData, so the font and colour land on the data
			// just set.
			this.chart.getBarData().setValueTypeface(typeface);
			this.chart.getBarData().setValueTextColor(color);

			this.chart.getAxisLeft().setTypeface(typeface);
			this.chart.getAxisLeft().setTextColor(color);
			this.chart.getAxisLeft().setEnabled(true);
			this.chart.getAxisLeft().setDrawLabels(true);
			this.chart.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
				// Prints at most three decimals without trailing zeros, e.g. 2.5 gives "2.5", 3.0
				// gives "3" and 1.23456 gives "1.235".
				DecimalFormat decimal = new DecimalFormat("0.###");

				@Override
				public String getFormattedValue(float value, YAxis yAxis) {
					return decimal.format(value);
				}
			});

			YAxis axisRight = this.chart.getAxisRight();
			axisRight.setEnabled(false);

			XAxis xAxis = this.chart.getXAxis();
			xAxis.setEnabled(true);
			xAxis.setDrawLabels(true);
			xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
			xAxis.setDrawAxisLine(true);
			xAxis.setDrawGridLines(false);
			xAxis.setTypeface(typeface);
			xAxis.setTextColor(color);

			this.chart.setVisibility(View.VISIBLE);

			// Makes the chart recompute from the new data and then redraw, so the new values and
			// styling appear.
			this.chart.notifyDataSetChanged();
			this.chart.invalidate();
		}
	}

	/**
	 * Stores the bound for replay and, once the chart exists, fixes the left axis minimum to it.
	 */
	public void setAxisMinValue(float minimalValue) {
		this.minimum = minimalValue;
		if (this.chart != null) {
			this.chart.getAxisLeft().setAxisMinValue(minimalValue);
		}
	}

//endregion

	//region Overrides

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bar_chart_view, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		this.chart = (BarChart) view.findViewById(R.id.chart);

		this.unitXAxisTextView = (TextView) view.findViewById(R.id.unit_description_x_axis);
		this.unitYAxisTextView = (TextView) view.findViewById(R.id.unit_description_y_axis);

		this.chart.setDescription("");
		this.chart.setNoDataTextDescription("You need to provide data for the chart.");

		this.chart.setDrawGridBackground(false);
		this.chart.setTouchEnabled(true);
		this.chart.setDragEnabled(true);
		this.chart.setScaleXEnabled(true); // Zooming only on x-axis
		this.chart.setScaleYEnabled(false);
		this.chart.setPinchZoom(false);

		// Controllers set before the view existed are bound and registered here, matching the
		// chart != null branch of their setters.
		if (this.fontSizeController != null) {
			this.fontSizeController.chart = this.chart;
			this.container.addListener(this.fontSizeController);
		}

		if (this.decimalController != null) {
			this.decimalController.chart = this.chart;
			this.container.addListener(this.decimalController);
		}

		// The container becomes the chart's gesture listener, so the controllers registered above
		// are reached through it.
		this.chart.setOnChartGestureListener(this.container);

		// Setup gesture listener
		if (this.zoomController != null) {
			this.zoomController.chart = this.chart;
			this.chart.setOnChartGestureListener(this.zoomController);
		}

		// Set axis descriptions (if already available)
		if (!TextUtils.isEmpty(this.unitXAxis)) {
			this.setXAxisText(this.unitXAxis);
		}
		if (!TextUtils.isEmpty(this.unitYAxis)) {
			this.setYAxisText(this.unitYAxis);
		}

		if (this.minimum != null) {
			this.setAxisMinValue(this.minimum);
		}
		if (this.maximum != null) {
			if (this.chart != null) {
				this.chart.getAxisLeft().setAxisMaxValue(this.maximum);
			}
		}

		// Data is replayed last, after the axis texts and minimum; setData then hides the progress
		// bar and shows the styled chart.
		if (this.data != null) {
			this.setData(this.data);
		}
	}

	//endregion
}
