// Stand-in for the charting library's Chart: a View that keeps its data, x axis, two y axes and legend and
// draws them plainly with android.graphics (the data itself is drawn by BarChart and LineChart); pinch
// and double tap zoom, dragging scrolls, and the gesture listener is told. Only the members this app
// calls, plus what its two subclasses need.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the chart data and, on each data change, derives the value range and the count of x slots
 * (which also caps horizontal zoom), then on each draw fixes the y range from the left axis or the
 * data, shrinks the view to a content rectangle around the axis labels, legend and description,
 * and paints grid, clipped data, axes and legend in that order. Subclasses draw through xPixel and
 * yPixel, which map slot positions and values into that rectangle using the viewport's scale and
 * translation. Touch events go first to the scale detector, then to the gesture detector; drags
 * move the viewport, pinches and double taps zoom it, and each gesture is reported to the
 * listener.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    /** Labels along a y axis, ends included. */
    private static final int Y_LABEL_COUNT = 6;
    private static final float DOUBLE_TAP_ZOOM = 1.4f;
    /** The data gives no limit for vertical zoom. */
    private static final float MAX_SCALE_Y = 10f;

    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final DecimalFormat defaultYFormat = new DecimalFormat("0.##");
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private T data;
    private String description = "";
    private String noDataTextDescription;
    private boolean drawGridBackground;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom;
    private OnChartGestureListener gestureListener;
    /** The touch event being handled, for the scale callback (the scale detector does not pass it). */
    private MotionEvent currentEvent;

    /** Set by notifyDataSetChanged from the data. */
    private float dataMin;
    private float dataMax;
    private int xCount = 1;
    /** The value range shown when not zoomed; set on each draw from the data and the left axis. */
    private float yMin;
    private float yMax = 1f;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(dp(1f));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!dragEnabled || scaleDetector.isInProgress()) {
                    return false;
                }
                viewPortHandler.translate(distanceX, -distanceY);
                invalidate();
                if (gestureListener != null) {
                    gestureListener.onChartTranslate(e2, -distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom(DOUBLE_TAP_ZOOM, DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                if (gestureListener != null) {
                    gestureListener.onChartDoubleTapped(e);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onChartSingleTapped(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onChartLongPressed(e);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (gestureListener != null) {
                    gestureListener.onChartFling(e1, e2, velocityX, velocityY);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factorX;
                float factorY;
                if (pinchZoom) {
                    factorX = factorY = detector.getScaleFactor();
                } else {
                    // Each axis follows the fingers' spread along it.
                    factorX = spanRatio(detector.getCurrentSpanX(), detector.getPreviousSpanX());
                    factorY = spanRatio(detector.getCurrentSpanY(), detector.getPreviousSpanY());
                }
                factorX = scaleXEnabled ? factorX : 1f;
                factorY = scaleYEnabled ? factorY : 1f;
                zoom(factorX, factorY, detector.getFocusX(), detector.getFocusY());
                if (gestureListener != null) {
                    gestureListener.onChartScale(currentEvent, factorX, factorY);
                }
                return true;
            }
        });
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        notifyDataSetChanged();
        invalidate();
    }

    /** Recomputes the value range and the number of x positions from the data. */
    public void notifyDataSetChanged() {
        dataMin = 0f;
        dataMax = 0f;
        xCount = 1;
        if (data == null) {
            return;
        }
        boolean first = true;
        int maxXIndex = -1;
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                dataMin = first ? entry.getValue() : Math.min(dataMin, entry.getValue());
                dataMax = first ? entry.getValue() : Math.max(dataMax, entry.getValue());
                maxXIndex = Math.max(maxXIndex, entry.getXIndex());
                first = false;
            }
        }
        xCount = Math.max(1, Math.max(data.getXVals().size(), maxXIndex + 1));
        // Zoomed in at most until one x position fills the width.
        viewPortHandler.limitScaleX(xCount);
    }

    /**
     * The horizontal zoom factor of the chart (1 when all data fits), rather than the View property.
     */
    @Override
    public float getScaleX() {
        return viewPortHandler.getScaleX();
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Drawn at the bottom right; empty for none. */
    public void setDescription(String description) {
        this.description = description;
    }

    /** Drawn in the middle while there is no data. */
    public void setNoDataTextDescription(String text) {
        this.noDataTextDescription = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    /** True: both axes zoom by the same factor; false: each axis follows the fingers' spread along it. */
    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        this.gestureListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return super.onTouchEvent(event);
        }
        currentEvent = event;
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        currentEvent = null;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.setTextSize(dp(10f));
        // With no data or only empty sets, only the no-data description is drawn, centred, and
        // nothing at all when it is null, whereas the library's chart also draws its own default
        // no-data message.
        if (data == null || isEmpty()) {
            if (noDataTextDescription != null) {
                textPaint.setTypeface(null);
                textPaint.setColor(Color.DKGRAY);
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }
        computeYRange();
        layoutContent();
        RectF content = viewPortHandler.getContentRect();

        if (drawGridBackground) {
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, linePaint);
        }
        linePaint.setStyle(Paint.Style.STROKE);
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            linePaint.setColor(Color.LTGRAY);
            for (int i = 0; i < xCount; i++) {
                float x = xPixel(i + 0.5f);
                if (x >= content.left && x <= content.right) {
                    canvas.drawLine(x, content.top, x, content.bottom, linePaint);
                }
            }
        }

        canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restore();

        drawXAxis(canvas, content);
        drawYAxis(canvas, axisLeft, content, true);
        drawYAxis(canvas, axisRight, content, false);
        drawLegendAndDescription(canvas);
    }

    /** Draws the data sets into the content area (the canvas is clipped to it). */
    protected abstract void drawData(Canvas canvas);

    /** Adds one legend line (label and colour) per data set. */
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor(0));
        }
    }

    /** The x pixel of a position in x-index units: i is the left edge of index i's slot, i + 0.5 its middle. */
    protected float xPixel(float position) {
        RectF content = viewPortHandler.getContentRect();
        return content.left - viewPortHandler.getTransX()
                + position * content.width() * viewPortHandler.getScaleX() / xCount;
    }

    protected float yPixel(float value) {
        RectF content = viewPortHandler.getContentRect();
        return content.bottom + viewPortHandler.getTransY()
                - (value - yMin) / (yMax - yMin) * content.height() * viewPortHandler.getScaleY();
    }

    /** The value at a y pixel, the inverse of yPixel. */
    private float valueAt(float y) {
        RectF content = viewPortHandler.getContentRect();
        return yMin + (content.bottom + viewPortHandler.getTransY() - y)
                / (content.height() * viewPortHandler.getScaleY()) * (yMax - yMin);
    }

    /** The value that bars and filled lines grow from: 0, or the nearest end of the range. */
    protected float baseValue() {
        return Math.max(yMin, Math.min(yMax, 0f));
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private boolean isEmpty() {
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            if (set.getEntryCount() > 0) {
                return false;
            }
        }
        return true;
    }

    /** The left axis's fixed ends, else the data's range with 0 in it and room above for value labels. */
    private void computeYRange() {
        Float min = axisLeft.getAxisMinValue();
        Float max = axisLeft.getAxisMaxValue();
        yMin = min != null ? min : Math.min(0f, dataMin);
        yMax = max != null ? max : Math.max(0f, dataMax);
        if (max == null) {
            yMax += (yMax - yMin) * 0.1f;
        }
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
    }

    /** Sets the content area: the view less room for the axis labels, the legend and the description. */
    private void layoutContent() {
        float lineHeight = textPaint.getFontSpacing();
        float left = getPaddingLeft() + dp(4f);
        float top = getPaddingTop() + dp(8f);
        float right = getWidth() - getPaddingRight() - dp(4f);
        float bottom = getHeight() - getPaddingBottom() - dp(4f);
        if (legend.isEnabled() || !description.isEmpty()) {
            bottom -= lineHeight + dp(4f);
        }
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            bottom -= lineHeight + dp(2f);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            left += yLabelWidth(axisLeft) + dp(4f);
        }
        if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) {
            right -= yLabelWidth(axisRight) + dp(4f);
        }
        viewPortHandler.setContentRect(left, top, right, bottom);
    }

    private float yLabelWidth(YAxis axis) {
        textPaint.setTypeface(axis.getTypeface());
        return Math.max(textPaint.measureText(yLabel(axis, yMin)), textPaint.measureText(yLabel(axis, yMax)));
    }

    private String yLabel(YAxis axis, float value) {
        return axis.getValueFormatter() != null
                ? axis.getValueFormatter().getFormattedValue(value, axis)
                : defaultYFormat.format(value);
    }

    private void drawXAxis(Canvas canvas, RectF content) {
        if (!xAxis.isEnabled()) {
            return;
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            linePaint.setColor(Color.GRAY);
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, linePaint);
        }
        if (!xAxis.isDrawLabelsEnabled()) {
            return;
        }
        textPaint.setTypeface(xAxis.getTypeface());
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        List<String> labels = data.getXVals();
        float widest = 0f;
        for (String label : labels) {
            widest = Math.max(widest, textPaint.measureText(label));
        }
        // Every step-th label, so that neighbouring labels do not overlap.
        float slot = xPixel(1f) - xPixel(0f);
        int step = Math.max(1, (int) Math.ceil((widest + dp(4f)) / slot));
        float baseline = content.bottom + dp(2f) - textPaint.ascent();
        for (int i = 0; i < labels.size(); i += step) {
            float x = xPixel(i + 0.5f);
            if (x >= content.left && x <= content.right) {
                canvas.drawText(labels.get(i), x, baseline, textPaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, RectF content, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float axisX = left ? content.left : content.right;
        linePaint.setColor(Color.GRAY);
        canvas.drawLine(axisX, content.top, axisX, content.bottom, linePaint);
        if (!axis.isDrawLabelsEnabled()) {
            return;
        }
        textPaint.setTypeface(axis.getTypeface());
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? axisX - dp(4f) : axisX + dp(4f);
        float centring = -(textPaint.ascent() + textPaint.descent()) / 2f;
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float y = content.bottom - i * content.height() / (Y_LABEL_COUNT - 1);
            canvas.drawText(yLabel(axis, valueAt(y)), x, y + centring, textPaint);
        }
    }

    private void drawLegendAndDescription(Canvas canvas) {
        float baseline = getHeight() - getPaddingBottom() - dp(4f) - textPaint.descent();
        if (legend.isEnabled()) {
            List<String> labels = new ArrayList<>();
            List<Integer> colors = new ArrayList<>();
            collectLegend(labels, colors);
            textPaint.setTypeface(legend.getTypeface());
            textPaint.setColor(legend.getTextColor());
            textPaint.setTextAlign(Paint.Align.LEFT);
            float radius = textPaint.getTextSize() / 2f;
            float x = getPaddingLeft() + dp(4f);
            for (int i = 0; i < labels.size(); i++) {
                String label = labels.get(i);
                if (label == null || label.isEmpty()) {
                    continue;
                }
                if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                    linePaint.setStyle(Paint.Style.FILL);
                    linePaint.setColor(colors.get(i));
                    canvas.drawCircle(x + radius, baseline - radius * 0.7f, radius, linePaint);
                    linePaint.setStyle(Paint.Style.STROKE);
                }
                x += 2f * radius + dp(4f);
                canvas.drawText(label, x, baseline, textPaint);
                x += textPaint.measureText(label) + dp(10f);
            }
        }
        if (!description.isEmpty()) {
            textPaint.setTypeface(null);
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - dp(4f), baseline, textPaint);
        }
    }

    private void zoom(float factorX, float factorY, float focusX, float focusY) {
        viewPortHandler.zoom(scaleXEnabled ? factorX : 1f, scaleYEnabled ? factorY : 1f, focusX, focusY,
                xCount, MAX_SCALE_Y);
        invalidate();
    }

    private static float spanRatio(float current, float previous) {
        return previous > 0f ? current / previous : 1f;
    }
}
