// Stand-in for the charting library's BarDataSet: bar entries with their colours and, for stacked bars,
// one label and colour per stack position; only the members this app calls, plus what the stand-in BarChart reads.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    private String[] stackLabels;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    /** Colour i goes to stack position i (repeating when there are fewer colours). */
    public void setColors(int[] colors) {
        this.colors.clear();
        for (int color : colors) {
            this.colors.add(color);
        }
    }

    public void setStackLabels(String[] labels) {
        this.stackLabels = labels;
    }

    @Override
    public String[] getStackLabels() {
        return stackLabels;
    }
}
