/*
 * Joins several adapters into one list, placing a fixed header view before each adapter's rows.
 * Position, view type and item lookups all walk the sections in order, keeping a running offset
 * where each section starts. One shared observer is registered on each added adapter and forwards
 * its change and invalidation events as a change of the whole list, so the ListView refreshes when
 * any part does.
 */
package com.veltanix.smarthome.commons.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public final class SectionAdapter extends BaseAdapter {

    private final DataSetObserver observer = new DataSetObserver() {
        public void onChanged() {
            notifyDataSetChanged();
        };

        public void onInvalidated() {
            notifyDataSetChanged();
        };
    };

    private List<View> sections;
    public List<Adapter> adapters;

    public SectionAdapter() {
        super();
        this.sections = new ArrayList<View>();
        this.adapters = new ArrayList<Adapter>();
    }

    /**
     * Header and adapter are stored at the same index in the two lists, and every lookup relies on
     * that pairing; returns itself so calls can be chained.
     */
    public SectionAdapter addSection(View section, Adapter adapter) {
        sections.add(section);
        adapters.add(adapter);
        adapter.registerDataSetObserver(observer);
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        // type counts every type used by earlier sections, one per header plus each adapter's own
        // types. Example: adapter A with one type and B with two give header A type 0, A's rows 1,
        // header B 2, and B's rows 3 and 4.
        int type = 0, offset = 0;
        for (int i = 0; i < adapters.size(); i++) {
            if (position == offset)
                return type;
            type++;
            Adapter adapter = adapters.get(i);
            // size is the first position past this section. With A of 2 rows and B of 3: header A
            // at 0, A's rows 1 to 2, header B at 3, B's rows 4 to 6.
            int size = offset + adapter.getCount() + 1;
            if (position < size)
                return type + adapter.getItemViewType(position - offset - 1);
            type += adapter.getViewTypeCount();
            offset = size;
        }
        // ListView does not recycle these rows.
        return Adapter.IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs at least one view type, so an adapter with no sections still reports 1.
        if (sections.isEmpty())
            return 1;
        int total = sections.size();
        for (Adapter adapter : adapters)
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getCount() {
        // Each section adds one row for its header.
        int total = sections.size();
        for (Adapter adapter : adapters)
            total += adapter.getCount();
        return total;
    }

    @Override
    public Object getItem(int position) {
        int offset = 0;
        for (int i = 0; i < adapters.size(); i++) {
            if (position == offset)
                return sections.get(i);
            Adapter adapter = adapters.get(i);
            int size = offset + adapter.getCount() + 1;
            if (position < size)
                return adapter.getItem(position - offset - 1);
            offset = size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int offset = 0;
        for (int i = 0; i < adapters.size(); i++) {
            // Header views are returned as stored and convertView is ignored, so the same header
            // object is shown each time; positions past the end give null.
            if (position == offset)
                return sections.get(i);
            Adapter adapter = adapters.get(i);
            int size = offset + adapter.getCount() + 1;
            if (position < size)
                return adapter.getView(position - offset - 1, convertView,
                        parent);
            offset = size;
        }
        return null;
    }
}
