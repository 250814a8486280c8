// Stand-in for the charting library's ChartData: the x-axis labels and the data sets of one chart; only
// the members this app calls, plus the getters the stand-in charts draw from.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    /** Label i belongs to x-index i. */
    private final List<String> xVals;
    private final List<T> dataSets;

    protected ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public void addDataSet(T dataSet) {
        dataSets.add(dataSet);
    }
}
