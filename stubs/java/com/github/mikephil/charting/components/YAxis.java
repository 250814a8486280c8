// Stand-in for the charting library's YAxis: the value range a chart shows (fixed ends or taken from the
// data) and how its labels are drawn and formatted; only the members this app calls, plus their getters.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends ComponentBase {

    private boolean drawLabels = true;
    private YAxisValueFormatter valueFormatter;
    /** Null while the end follows the data. */
    private Float axisMinValue;
    private Float axisMaxValue;

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** Null while none is set. */
    public YAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setAxisMinValue(float min) {
        this.axisMinValue = min;
    }

    public Float getAxisMinValue() {
        return axisMinValue;
    }

    public void setAxisMaxValue(float max) {
        this.axisMaxValue = max;
    }

    public Float getAxisMaxValue() {
        return axisMaxValue;
    }
}
