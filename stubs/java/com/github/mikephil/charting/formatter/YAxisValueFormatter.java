// Stand-in for the charting library's YAxisValueFormatter: turns a y-axis value into its label; only the
// member this app implements.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {

    String getFormattedValue(float value, YAxis yAxis);
}
