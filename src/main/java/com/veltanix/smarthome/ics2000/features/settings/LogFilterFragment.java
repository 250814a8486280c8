package com.veltanix.smarthome.ics2000.features.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veltanix.smarthome.commons.fragments.DebuggableListFragment;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.LogFilter;

/**
 * Lists every log category with a check mark; a checked category is written to the log. A change
 * goes through the app's log filter, which stores it for the next run.
 */
public final class LogFilterFragment extends DebuggableListFragment {

    public static LogFilterFragment newInstance() {
        return new LogFilterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setListAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, Log.Category.values()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = getListView();
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The stored choices are loaded into the shared LogFilter when the app starts.
        Log.Category[] categories = Log.Category.values();
        for (int i = 0; i < categories.length; i++) {
            listView.setItemChecked(i, LogFilter.getInstance().filter(categories[i]));
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Log.Category category = (Log.Category) l.getItemAtPosition(position);
        Log.getFilter().setEnabled(category, l.isItemChecked(position));
    }
}
