// Stand-in for the charting library's Entry: one value at an x-index; only the members this app calls,
// plus the getters the stand-in charts draw from.
package com.github.mikephil.charting.data;

public class Entry {

    private final float value;
    private final int xIndex;

    public Entry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }

    public float getValue() {
        return value;
    }

    public int getXIndex() {
        return xIndex;
    }
}
