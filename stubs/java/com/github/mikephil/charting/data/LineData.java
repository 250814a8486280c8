// Stand-in for the charting library's LineData: x labels and the line data sets added to it; only the
// members this app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData extends ChartData<LineDataSet> {

    public LineData(List<String> xVals) {
        super(xVals, new ArrayList<LineDataSet>());
    }
}
