// Stand-in for the charting library's Legend: whether and how a chart lists its data sets (a coloured
// form and the label of each); only the members this app calls.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm {
        CIRCLE
    }

    private LegendForm form = LegendForm.CIRCLE;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }
}
