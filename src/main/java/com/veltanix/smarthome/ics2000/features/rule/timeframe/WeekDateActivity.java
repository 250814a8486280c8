/*
 * Last step of the time frame flow: lets the user pick week days and months, then builds the
 * TimeFrame result. On Done it writes the checked days and selected months into the shared
 * WeekDate and pairs it with the start and end times in two Timers. It returns the TimeFrame with
 * RESULT_OK, which the type screens pass back up.
 */
package com.veltanix.smarthome.ics2000.features.rule.timeframe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.ToolBarActivity;
import com.veltanix.smarthome.commons.models.conditions.TimeFrame;
import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.commons.models.time.Day;
import com.veltanix.smarthome.commons.models.time.WeekDate;
import com.veltanix.smarthome.commons.utils.Extras;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class WeekDateActivity extends ToolBarActivity {

    private WeekDateFragment fragment;

    private TimeFrameAndroidRepository workFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Add Fragment */ {
            final FragmentManager fm = getSupportFragmentManager();
            // After recreation the fragment manager has already restored the fragment, so a second
            // one is not added.
            fragment = (WeekDateFragment) fm.findFragmentById(R.id.content);
            if(fragment == null) {
                fragment = WeekDateFragment.newInstance();
                fm.beginTransaction().add(R.id.content, fragment, null).commit();
            }
        }
        workFlow = TimeFrameAndroidRepository.getInstance(savedInstanceState);
        // Runs on every create so a restored fragment also gets the model.
        fragment.viewModel = workFlow.weekDate;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        workFlow.save(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.done:
                // The shared WeekDate is changed in place, so the repository sees the new days
                // too.
                final WeekDate weekDate = workFlow.weekDate.weekDate;
                // collect the checked days from the list
                final Set<Day> days = new TreeSet<>();
                final SparseBooleanArray checked = fragment.getListView().getCheckedItemPositions();
                // Checked positions are indexes into items; rows that are not a Day are skipped.
                for (int i = 0; i < fragment.items.size(); i++) {
                    if (checked.get(i)) {
                        final Object item = fragment.items.get(i);
                        if (item instanceof Day) {
                            days.add((Day) item);
                        }
                    }
                }
                weekDate.setDays(days);
                weekDate.setMonths(fragment.getSelectedMonths());
                // Both Timers use the same WeekDate object and the current Time objects of the two
                // models.
                final Timer start = new Timer(workFlow.weekDate.weekDate, workFlow.startTime.time);
                final Timer end = new Timer(workFlow.weekDate.weekDate, workFlow.endTime.time);
                final TimeFrame timeFrame = new TimeFrame(start, end);
                final Intent result = new Intent();
                result.putExtra("condition", timeFrame);
                // The result carries the frame alone and as a one-element list, so readers of
                // either extra get it.
                result.putExtra(Extras.EXTRA_CONDITIONS, (Serializable) Collections.singletonList(timeFrame));
                setResult(RESULT_OK, result);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
