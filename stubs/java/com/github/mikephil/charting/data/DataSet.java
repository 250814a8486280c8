// Stand-in for the charting library's DataSet: the entries, label, colours and value-label settings that
// BarDataSet and LineDataSet share; only the members this app calls on them, plus what the stand-in charts read.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    /** Used for value labels while no formatter is set: up to two decimals. */
    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {
        private final DecimalFormat format = new DecimalFormat("0.##");

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return format.format(value);
        }
    };

    protected final List<T> entries;
    protected final List<Integer> colors = new ArrayList<>();
    private final String label;
    private boolean drawValues = true;
    private ValueFormatter valueFormatter;
    private float valueTextSize = 10f;
    /** Kept as set; the stand-in charts select nothing, so nothing is highlighted. */
    private boolean highlightEnabled = true;
    private int highLightColor = Color.GRAY;

    protected DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(Color.GRAY);
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    @Override
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    @Override
    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    @Override
    public ValueFormatter getValueFormatter() {
        return valueFormatter != null ? valueFormatter : DEFAULT_FORMATTER;
    }

    /** In dp. */
    @Override
    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }

    public void setHighLightColor(int color) {
        this.highLightColor = color;
    }
}
