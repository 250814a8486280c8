// Stand-in for the charting library's IDataSet: what a chart reads from any data set; only what this
// app's types need and the stand-in charts draw from.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IDataSet<T extends Entry> {

    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    /** Colour for position index (stack position for stacked bars), repeating the set's colours. */
    int getColor(int index);

    boolean isDrawValuesEnabled();

    void setValueFormatter(ValueFormatter formatter);

    ValueFormatter getValueFormatter();

    /** In dp. */
    void setValueTextSize(float size);

    float getValueTextSize();
}
