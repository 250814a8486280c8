/*
 * Shows the list of homes given to newInstance through a HomeAdapter. onCreate reads the list from
 * the arguments bundle, or falls back to an empty list with a warning when there are no arguments.
 * It hands the host activity to the adapter as its view listener when the host implements
 * HomeAdapter.ViewListener.
 */
package com.veltanix.smarthome.ics2000.features.home;

import android.content.Context;
import android.os.Bundle;

import com.veltanix.smarthome.commons.adapters.HomeAdapter;
import com.veltanix.smarthome.commons.fragments.DebuggableListFragment;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This implements the list of homes.
 */
public final class HomeFragment extends DebuggableListFragment {
    /**
     * Package-private, so other classes in this package can reach the adapter directly.
     */
    HomeAdapter adapter;

    private HomeAdapter.ViewListener callback;

    public static HomeFragment newInstance(ArrayList<Home> homes) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(Extras.EXTRA_OBJECTS, homes);

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof HomeAdapter.ViewListener) {
            callback = (HomeAdapter.ViewListener) context;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read the homes passed in through the arguments
        Bundle arguments = getArguments();

        List<Home> homes;
        if (arguments != null) {
            // If the bundle exists but holds no list under EXTRA_OBJECTS, this yields null, which
            // goes to the adapter as it is.
            homes = (List<Home>) arguments.getSerializable(Extras.EXTRA_OBJECTS);
        } else {
            homes = Collections.emptyList();
            Log.w("Missing arguments");
        }

        adapter = new HomeAdapter(getContext());
        adapter.update(homes);
        // callback was set in onAttach, which runs before onCreate; it stays null when the host
        // does not implement the listener.
        adapter.viewListener = callback;

        setListAdapter(adapter);
    }
}
