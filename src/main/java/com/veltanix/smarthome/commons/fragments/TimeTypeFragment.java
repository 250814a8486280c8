/*
 * Lists three kinds of time (fixed time, sunrise and sunset). A tap creates a new Time of that
 * kind and passes it to the host activity, if the activity implements FragmentListener.
 */
package com.veltanix.smarthome.commons.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.time.FixedTime;
import com.veltanix.smarthome.commons.models.time.Sunrise;
import com.veltanix.smarthome.commons.models.time.Sunset;
import com.veltanix.smarthome.commons.models.time.Time;

public class TimeTypeFragment extends DebuggableListFragment {
    @Nullable
    private FragmentListener fragmentListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentListener) {
            fragmentListener = (FragmentListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order here must match the switch in onListItemClick: 0 is fixed, 1 is sunrise, 2 is
        // sunset.
        final String[] data = {getString(R.string.fixed_time), getString(R.string.sunrise), getString(R.string.sunset)};
        // ArrayAdapter writes each string into the R.id.name TextView inside each inflated
        // R.layout.list_item row.
        setListAdapter(new ArrayAdapter<>(getContext(), R.layout.list_item, R.id.name, data));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        final Time time;
        switch (position) {
            case 1:
                time = new Sunrise();
                break;
            case 2:
                time = new Sunset();
                break;
            // Position 0, and any position other than 1 or 2, yields the current fixed time.
            default:
                time = FixedTime.now();
        }

        // If the activity does not implement the interface, or after onDetach, the selection is
        // dropped.
        if (fragmentListener != null) {
            fragmentListener.onTimeTypeSelected(time);
        }
    }

    public interface FragmentListener {
        void onTimeTypeSelected(Time time);
    }
}
