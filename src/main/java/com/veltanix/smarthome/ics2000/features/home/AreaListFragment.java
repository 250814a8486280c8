/*
 * Shows a list of areas through an AreaAdapter. The list given to newInstance travels in the
 * arguments bundle and is loaded into the adapter in onCreate, and updateView replaces it after
 * that. The host activity is handed to the adapter as its callback when it implements
 * AreaAdapter.Callback.
 */
package com.veltanix.smarthome.ics2000.features.home;

import android.content.Context;
import android.os.Bundle;

import com.veltanix.smarthome.commons.adapters.AreaAdapter;
import com.veltanix.smarthome.commons.fragments.DebuggableListFragment;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.utils.Extras;

import java.io.Serializable;
import java.util.List;

public final class AreaListFragment extends DebuggableListFragment {

    private AreaAdapter.Callback callback;
    private AreaAdapter         adapter;

    public static AreaListFragment newInstance(List<Area> areas) {
        Bundle arguments = new Bundle();
        // The cast needs a list type that is Serializable, such as ArrayList; any other list fails
        // here with ClassCastException.
        arguments.putSerializable(Extras.EXTRA_OBJECTS, (Serializable) areas);

        AreaListFragment fragment = new AreaListFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof AreaAdapter.Callback) {
            callback = (AreaAdapter.Callback) context;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new AreaAdapter(getContext());
        // onAttach runs before onCreate, so the host's callback, or null, is already known when
        // the adapter is built.
        adapter.callback = callback;

        setListAdapter(adapter);

        Bundle arguments = getArguments();
        updateView((List<Area>) arguments.getSerializable(Extras.EXTRA_OBJECTS));
        // Because the list is removed from the arguments, a re-created fragment reads null here.
        // updateView ignores null, so the list stays empty until updateView is called again.
        arguments.remove(Extras.EXTRA_OBJECTS);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    /**
     * Valid only between onCreate and onDestroy, while adapter is non-null; a null list keeps the
     * current items on screen.
     */
    public final void updateView(List<Area> areas) {
        if (areas != null) {
            adapter.areas = areas;
            adapter.notifyDataSetChanged();
        }
    }
}
