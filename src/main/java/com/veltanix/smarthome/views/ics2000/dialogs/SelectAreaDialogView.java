/*
 * The names are added in the same order as the given list, so the checked row position indexes
 * straight into areas.
 */
package com.veltanix.smarthome.views.ics2000.dialogs;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veltanix.smarthome.commons.models.Area;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list of rooms for a move dialog. The first room starts selected.
 */
public final class SelectAreaDialogView extends ListView {

    private final List<Area> areas;

    public SelectAreaDialogView(Context context, List<Area> areas) {
        super(context);
        // Kept so a checked position can be turned back into its Area.
        this.areas = areas;

        List<String> names = new ArrayList<>();
        for (Area area : areas) {
            names.add(area.getName());
        }
        setChoiceMode(CHOICE_MODE_SINGLE);
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        // Row 0 is checked so the dialog opens with a choice already made.
        setItemChecked(0, true);
    }

    public Area getSelectedArea() {
        return areas.get(getCheckedItemPosition());
    }
}
