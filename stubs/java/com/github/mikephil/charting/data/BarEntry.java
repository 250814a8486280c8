// Stand-in for the charting library's BarEntry: a bar's value, or the values of a stacked bar (its value
// is then their sum); only the members this app calls, plus the getter the stand-in BarChart draws from.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    /** The stacked values bottom to top, or null for a plain bar. */
    private final float[] values;

    public BarEntry(float value, int xIndex) {
        super(value, xIndex);
        this.values = null;
    }

    public BarEntry(float[] values, int xIndex) {
        super(sum(values), xIndex);
        this.values = values;
    }

    public float[] getValues() {
        return values;
    }

    private static float sum(float[] values) {
        float sum = 0f;
        for (float value : values) {
            sum += value;
        }
        return sum;
    }
}
