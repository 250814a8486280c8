/*
 * A setting that holds a list of selectable items and the index of the chosen one.
 */
package com.veltanix.smarthome.commons.models.settings;

import java.io.Serializable;
import java.util.ArrayList;

public class SpinnerSetting extends Setting {

    public ArrayList<? extends Serializable> items;

    public int selection;

    /**
     * @see Setting#Setting(int)
     */
    public SpinnerSetting(int title) {
        super(title);
    }

    public final Object getSelectedItem() {
        // An index at or past the end, or a missing list, yields null instead of throwing.
        if (items == null || selection >= items.size()) return null;
        return items.get(selection);
    }

    public final void setSelection(int selection) {
        // No range check is made here; getSelectedItem handles indexes that are too large.
        this.selection = selection;
    }

    public final void setSelectedItem(Object object) {
        if (items == null) return;
        // indexOf matches by equals and takes the first match; an unknown object leaves the
        // current selection unchanged.
        int selected = items.indexOf(object);
        if (selected != -1) selection = selected;
    }
}
