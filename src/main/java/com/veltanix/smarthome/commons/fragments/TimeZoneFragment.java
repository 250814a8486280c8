/*
 * Lists time zones through TimeZoneAdapter. A tap reports the chosen entry as a java.util.TimeZone
 * to the host activity, if it implements FragmentListener.
 */
package com.veltanix.smarthome.commons.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.veltanix.smarthome.commons.adapters.TimeZoneAdapter;

import java.util.TimeZone;

public final class TimeZoneFragment extends DebuggableListFragment {
    private TimeZoneAdapter adapter;
    @Nullable
    private FragmentListener fragmentListener;

    public static TimeZoneFragment newInstance() {
        return new TimeZoneFragment();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentListener) {
            fragmentListener = (FragmentListener) context;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created in onCreate, so it exists before any click can reach
        // onListItemClick.
        adapter = new TimeZoneAdapter(getContext());
        setListAdapter(adapter);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // TimeZone.getTimeZone returns GMT for an id it does not recognise, so an unknown id still
        // yields a zone.
        final TimeZone timeZone = TimeZone.getTimeZone(adapter.getItem(position).id);

        // Without a listener, whether because the activity lacks the interface or the fragment is
        // detached, the selection goes nowhere.
        if (fragmentListener != null) {
            fragmentListener.onTimeZoneSelected(timeZone);
        }
    }

    public interface FragmentListener {
        void onTimeZoneSelected(TimeZone timeZone);
    }
}
