/*
 * The zones of the current home are read once, at construction, from the database by the home's
 * id. Their names are listed in that order, so getSelectedZone maps the checked position straight
 * back to a Zone.
 */
package com.veltanix.smarthome.views.ics2000.dialogs;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.Zone;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list of the current home's zones, read from the database. The first zone starts
 * selected.
 */
public final class SelectZoneDialogView extends ListView {

    private final List<Zone> zones;

    public SelectZoneDialogView(Context context) {
        super(context);
        ApplicationContext applicationContext = ApplicationContext.getInstance();
        // This needs a smart-home context with a home set. Later changes to the zones are not seen
        // by this view.
        long homeId = applicationContext.getSmartHomeContext().home.id;
        this.zones = applicationContext.database.zoneDao.getZones(homeId);

        List<String> names = new ArrayList<>();
        for (Zone zone : zones) {
            names.add(zone.getName());
        }
        setChoiceMode(CHOICE_MODE_SINGLE);
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        setItemChecked(0, true);
    }

    public Zone getSelectedZone() {
        int position = getCheckedItemPosition();
        // getCheckedItemPosition gives INVALID_POSITION (-1) when no row is checked, and this
        // gives null in that case instead of calling zones.get(-1).
        return position == INVALID_POSITION ? null : zones.get(position);
    }
}
