// Stand-in for the charting library's LineChart: a Chart of LineData drawn as plain lines through the
// entries (straight or curved), optionally filled down to the base line, with optional circles and
// value labels; only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends Chart<LineData> {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        valuePaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void drawData(Canvas canvas) {
        List<LineDataSet> sets = getData().getDataSets();
        float base = yPixel(baseValue());
        for (int k = 0; k < sets.size(); k++) {
            LineDataSet set = sets.get(k);
            int count = set.getEntryCount();
            if (count == 0) {
                continue;
            }
            Path line = new Path();
            float previousX = 0f;
            float previousY = 0f;
            for (int i = 0; i < count; i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = xPixel(entry.getXIndex() + 0.5f);
                float y = yPixel(entry.getValue());
                if (i == 0) {
                    line.moveTo(x, y);
                } else if (set.isDrawCubicEnabled()) {
                    // Both control points sit at the horizontal midpoint between the two points in
                    // this stub, for example (50, 10) and (50, 50) from (0, 10) to (100, 50),
                    // unlike the charting library, which derives them from a cubic intensity and
                    // the neighbouring points.
                    float middleX = (previousX + x) / 2f;
                    line.cubicTo(middleX, previousY, middleX, y, x, y);
                } else {
                    line.lineTo(x, y);
                }
                previousX = x;
                previousY = y;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(previousX, base);
                fill.lineTo(xPixel(set.getEntryForIndex(0).getXIndex() + 0.5f), base);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            // The whole line takes colour 0 in this stub, unlike the charting library, which can
            // give each straight segment its own colour when a set has several colours.
            paint.setColor(set.getColor(0));
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(line, paint);

            valuePaint.setTextSize(dp(set.getValueTextSize()));
            valuePaint.setColor(set.getColor(0));
            paint.setStyle(Paint.Style.FILL);
            float radius = dp(set.getCircleRadius());
            for (int i = 0; i < count; i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = xPixel(entry.getXIndex() + 0.5f);
                float y = yPixel(entry.getValue());
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, radius, paint);
                    if (set.isDrawCircleHoleEnabled()) {
                        paint.setColor(set.getCircleColorHole());
                        canvas.drawCircle(x, y, radius / 2f, paint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    String text = set.getValueFormatter().getFormattedValue(entry.getValue(), entry, k, viewPortHandler);
                    canvas.drawText(text, x, y - radius - dp(2f), valuePaint);
                }
            }
        }
    }
}
