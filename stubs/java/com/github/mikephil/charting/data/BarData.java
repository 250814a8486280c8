// Stand-in for the charting library's BarData: x labels and bar data sets, with the typeface and colour of
// all bar value labels; only the members this app calls, plus what the stand-in BarChart reads.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarData extends ChartData<IBarDataSet> {

    private Typeface valueTypeface;
    private int valueTextColor = Color.DKGRAY;

    public BarData(List<String> xVals, List<IBarDataSet> dataSets) {
        super(xVals, dataSets);
    }

    public BarData(List<String> xVals, IBarDataSet dataSet) {
        super(xVals, new ArrayList<IBarDataSet>());
        addDataSet(dataSet);
    }

    public void setValueTypeface(Typeface typeface) {
        this.valueTypeface = typeface;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
