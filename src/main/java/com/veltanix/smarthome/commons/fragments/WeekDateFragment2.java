/*
 * A settings list where the user ticks weekdays and months, kept in a WeekDate. The WeekDate comes
 * from saved state or, on first creation, from the fragment arguments. Each click adds or removes
 * the tapped Day or Month. The fragment observes the WeekDate only between onStart and onStop. A
 * sticky WeekDate event re-applies the check marks to every non-header row.
 */
package com.veltanix.smarthome.commons.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.adapters.DayAdapter;
import com.veltanix.smarthome.commons.adapters.MonthAdapter;
import com.veltanix.smarthome.commons.adapters.SectionAdapter;
import com.veltanix.smarthome.commons.models.time.Day;
import com.veltanix.smarthome.commons.models.time.Month;
import com.veltanix.smarthome.commons.models.time.Week;
import com.veltanix.smarthome.commons.models.time.WeekDate;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.views.ics2000.SectionHeaderView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class WeekDateFragment2 extends DebuggableListFragment{

    private SectionAdapter adapter;

    private WeekDate date;

    /**
     * A null date is replaced by an empty WeekDate, so onCreate always finds a value under the key
     * when arguments are used; a non-null date is passed to its own post call before being
     * bundled.
     */
    public static WeekDateFragment2 newInstance(WeekDate date) {
        if (date == null) {
            date = new WeekDate();
        } else {
            date.post(date);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable(Extras.EXTRA_WEEK_DATE, date);

        WeekDateFragment2 fragment = new WeekDateFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();

        DayAdapter dayAdapter = new DayAdapter(context);
        MonthAdapter monthAdapter = new MonthAdapter(context);

        // Saved state wins over the arguments, so a recreated fragment keeps the user's edits
        // instead of the initial date; with neither bundle present a fresh WeekDate is used.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        date = bundle == null ? new WeekDate() : (WeekDate) bundle.getSerializable(Extras.EXTRA_WEEK_DATE);

        // Section order matters: the weekday header and items come first, then the month header
        // and items, and onEventMainThread relies on this header-then-items layout to find header
        // positions.
        adapter = new SectionAdapter();
        adapter.addSection(new SectionHeaderView(context).setTitle(R.string.select_weekdays), dayAdapter);
        adapter.addSection(new SectionHeaderView(context).setTitle(R.string.select_months), monthAdapter);

        setListAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the edited date under the same key onCreate reads, so the recreated fragment
        // restores it.
        outState.putSerializable(Extras.EXTRA_WEEK_DATE, date);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Multiple-choice mode makes the list keep a checked state per row, which onListItemClick
        // reads to decide between add and remove.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard covers a date cleared by onDestroy or a bundle that held no WeekDate under the
        // key.
        if (date != null) {
            date.addObserver(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (date != null) {
            date.removeObserver(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both references are dropped here, so onListItemClick and onEventMainThread must not run
        // after destruction.
        date = null;
        adapter = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Object item = adapter.getItem(position);
        // The list has already toggled the row by the time this callback runs, so this is the new
        // state: checked means add, unchecked means remove.
        boolean checked = getListView().isItemChecked(position);

        // Header rows and any other item types fall through both branches and leave the date
        // unchanged.
        if (item instanceof Day) {
            Day day = (Day) item;
            if (checked) {
                date.add(day);
            } else {
                date.remove(day);
            }
        } else if (item instanceof Month) {
            Month month = (Month) item;
            if (checked) {
                date.add(month);
            } else {
                date.remove(month);
            }
        }
    }

    /**
     * Being sticky, the last posted WeekDate is delivered as soon as this subscriber registers, on
     * the main thread where the list view may be changed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WeekDate date) {
        // Check marks come from the posted WeekDate parameter, which shadows the field. For
        // example, with 7 day rows and 12 month rows, headers sit at 0 and 8 (0 + 1 + 7), and the
        // count is 21.
        for (int position = 0, count = adapter.getCount() ; position < count ; position++) {

            boolean isHeader = false;

            int sectionStart = 0;
            for (int sectionIndex = 0, sectionCount = adapter.adapters.size() ; sectionIndex < sectionCount ; sectionIndex++) {
                if (position == sectionStart) {
                    // position is the start of section/header
                    isHeader = true;
                    break;
                }
                // Each section occupies its header plus its adapter's rows, so the next header
                // starts that many positions later.
                sectionStart += 1 + adapter.adapters.get(sectionIndex).getCount();
            }

            if (isHeader == false) {

                boolean isItemChecked = false;

                Object item = adapter.getItem(position);
                if (item instanceof Day) {
                    Day day = (Day) item;
                    isItemChecked = date.contains(day);
                } else if (item instanceof Week) {
                    Week week = (Week) item;
                    isItemChecked = date.contains(week);
                } else if (item instanceof Month) {
                    Month month = (Month) item;
                    isItemChecked = date.contains(month);
                }

                // Only item rows are set; header rows keep whatever check state they had.
                getListView().setItemChecked(position, isItemChecked);
            }
        }
    }
    
}
