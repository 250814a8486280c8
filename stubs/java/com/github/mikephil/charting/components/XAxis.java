// Stand-in for the charting library's XAxis: how a chart draws its x labels, axis line and vertical grid
// lines; only the members this app calls, plus their getters.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /** The stand-in charts draw the x axis at the bottom, the one position there is. */
    private XAxisPosition position = XAxisPosition.BOTTOM;
    private boolean drawLabels = true;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }
}
