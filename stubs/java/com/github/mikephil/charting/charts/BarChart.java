// Stand-in for the charting library's BarChart: a Chart of BarData drawn as plain bars, the data sets
// side by side in each x slot, stacked entries as coloured segments, value labels through each data
// set's formatter; only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarChart extends Chart<BarData> {

    /** Part of an x slot the bars of all data sets take together. */
    private static final float GROUP_WIDTH = 0.8f;

    private final Paint barPaint = new Paint();
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.FILL);
        valuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public BarData getBarData() {
        return getData();
    }

    @Override
    protected void drawData(Canvas canvas) {
        BarData data = getData();
        List<IBarDataSet> sets = data.getDataSets();
        float slot = xPixel(1f) - xPixel(0f);
        float barWidth = slot * GROUP_WIDTH / sets.size();
        float base = baseValue();
        valuePaint.setTypeface(data.getValueTypeface());
        valuePaint.setColor(data.getValueTextColor());
        for (int k = 0; k < sets.size(); k++) {
            IBarDataSet set = sets.get(k);
            valuePaint.setTextSize(dp(set.getValueTextSize()));
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float left = xPixel(entry.getXIndex()) + slot * (1f - GROUP_WIDTH) / 2f + k * barWidth;
                float right = left + barWidth;
                float[] stack = entry.getValues();
                if (stack == null) {
                    float top = yPixel(entry.getValue());
                    float bottom = yPixel(base);
                    barPaint.setColor(set.getColor(0));
                    canvas.drawRect(left, Math.min(top, bottom), right, Math.max(top, bottom), barPaint);
                    if (set.isDrawValuesEnabled()) {
                        // Above a bar that grows up, below one that grows down.
                        float y = top <= bottom ? top - dp(2f) : top - valuePaint.ascent() + dp(2f);
                        drawValue(canvas, set, k, entry, entry.getValue(), (left + right) / 2f, y);
                    }
                } else {
                    float from = 0f;
                    for (int j = 0; j < stack.length; j++) {
                        float top = yPixel(from + stack[j]);
                        float bottom = yPixel(from);
                        barPaint.setColor(set.getColor(j));
                        canvas.drawRect(left, Math.min(top, bottom), right, Math.max(top, bottom), barPaint);
                        if (set.isDrawValuesEnabled()) {
                            // In the middle of its segment.
                            float y = (top + bottom) / 2f - (valuePaint.ascent() + valuePaint.descent()) / 2f;
                            drawValue(canvas, set, k, entry, stack[j], (left + right) / 2f, y);
                        }
                        from += stack[j];
                    }
                }
            }
        }
    }

    /** One legend line per stack position for stacked sets, else one per set. */
    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (IBarDataSet set : getData().getDataSets()) {
            String[] stackLabels = set.getStackLabels();
            if (stackLabels == null) {
                labels.add(set.getLabel());
                colors.add(set.getColor(0));
            } else {
                for (int j = 0; j < stackLabels.length; j++) {
                    labels.add(stackLabels[j]);
                    colors.add(set.getColor(j));
                }
            }
        }
    }

    private void drawValue(Canvas canvas, IBarDataSet set, int dataSetIndex, BarEntry entry, float value, float x, float y) {
        String text = set.getValueFormatter().getFormattedValue(value, entry, dataSetIndex, viewPortHandler);
        canvas.drawText(text, x, y, valuePaint);
    }
}
