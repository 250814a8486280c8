// Stand-in for the charting library's LineDataSet: line entries with the line, fill and circle settings
// the stand-in LineChart draws with; only the members this app calls, plus their getters.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    private float lineWidth = 1f;
    private boolean drawFilled;
    private int fillColor = Color.GRAY;
    private int fillAlpha = 85;
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private float circleRadius = 4f;
    private int circleColor = Color.GRAY;
    private int circleColorHole = Color.WHITE;
    private boolean drawCubic;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /** Entries are expected in x order. */
    public void addEntry(Entry entry) {
        entries.add(entry);
    }

    /** In dp. */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }

    /** 0 (clear) to 255 (opaque). */
    public void setFillAlpha(int alpha) {
        this.fillAlpha = alpha;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public void setDrawCircles(boolean enabled) {
        this.drawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawCircleHole(boolean enabled) {
        this.drawCircleHole = enabled;
    }

    public boolean isDrawCircleHoleEnabled() {
        return drawCircleHole;
    }

    /** In dp. */
    public void setCircleRadius(float radius) {
        this.circleRadius = radius;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColorHole(int color) {
        this.circleColorHole = color;
    }

    public int getCircleColorHole() {
        return circleColorHole;
    }

    /** Curves between the points instead of straight segments. */
    public void setDrawCubic(boolean enabled) {
        this.drawCubic = enabled;
    }

    public boolean isDrawCubicEnabled() {
        return drawCubic;
    }
}
