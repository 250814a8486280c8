// Stand-in for the charting library's IBarDataSet: a data set of bars; only what this app calls (through
// IDataSet) and the stack labels the stand-in BarChart shows in its legend.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {

    /** One label per stack position, or null for plain bars. */
    String[] getStackLabels();
}
