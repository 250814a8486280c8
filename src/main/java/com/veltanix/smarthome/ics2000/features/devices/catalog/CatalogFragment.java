package com.veltanix.smarthome.ics2000.features.devices.catalog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.veltanix.smarthome.commons.fragments.DebuggableListFragment;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.utils.Extras;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class CatalogFragment extends DebuggableListFragment implements AbsListView.OnScrollListener {

    public CatalogFragment() {
    }

    private ItemAdapter.Callback callback;
    public interface Callback extends ItemAdapter.Callback {}


    /**
     * Creates a fragment that shows the given items,
     * passed to it in its arguments bundle
     * @param items the items to show
     * @return the new fragment
     */

    public static CatalogFragment newInstance(List<Observable> items) {
        final Bundle arguments = new Bundle();
        // The list must be Serializable, and onCreate casts it back to an ArrayList, so callers
        // should pass an ArrayList.
        arguments.putSerializable(Extras.EXTRA_OBJECTS, (Serializable) items);
        final CatalogFragment catalogFragment = new CatalogFragment();
        catalogFragment.setArguments(arguments);
        return catalogFragment;
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        // The callback is only taken from a host that implements ItemAdapter.Callback; otherwise
        // it stays null and the adapter gets null.
        if (context instanceof ItemAdapter.Callback) {
            this.callback = (ItemAdapter.Callback) context;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding on to the detached host.
        this.callback = null;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set an adapter
        final ItemAdapter adapter = new ItemAdapter(getContext());
        // onAttach runs before onCreate, so the host's callback is already known here.
        adapter.callback = callback;
        setListAdapter(adapter);

        //Handle the arguments given to this fragment
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // Expects the list stored by newInstance under EXTRA_OBJECTS.
            final ArrayList<Observable> items = (ArrayList<Observable>) arguments.getSerializable(Extras.EXTRA_OBJECTS);
            for (Observable item: items) {
                item.notifyDataChanged();
            }
            final ListAdapter listAdapter = getListAdapter();
            if (listAdapter instanceof ItemAdapter) {
                ((ItemAdapter) listAdapter).items = items;
            }
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        //Save current view position in the list, so we can return to it when the user returns to this screen
        //at a later point
        outState.putInt(Extras.EXTRA_TOP, top);
        outState.putInt(Extras.EXTRA_INDEX, index);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnScrollListener(this);
    }

    //View position
    private int top;
    private int index;

    //keep track as scrolling through the listview
    public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
    }

    public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        //Save position
        index = getListView().getFirstVisiblePosition();
        final View firstVisibleChild = getListView().getChildAt(0);
        // Offset of the first visible row from the list's content area, so setSelectionFromTop can
        // restore the exact pixel position. A row scrolled partly out has a negative top, e.g.
        // getTop() -30 with padding 8 gives -38. With no child rows the offset is 0.
        top = (firstVisibleChild == null) ? 0 : firstVisibleChild.getTop() - getListView().getPaddingTop();
    }

    //When the fragment resumes
    @Override
    public final void onResume() {
        super.onResume();

        final Bundle arguments = getArguments();
        if (arguments != null) {
            //Restore last state for index and top position
            top = arguments.getInt(Extras.EXTRA_TOP, 0);
            index = arguments.getInt(Extras.EXTRA_INDEX, 0);
            //Return to the restored view position
            getListView().setSelectionFromTop(index, top);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        //save last index/top position
        final Bundle arguments = getArguments();
        // The arguments bundle stays with the fragment across this pause, so onResume reads these
        // values back from it.
        if (arguments != null) {
            arguments.putInt(Extras.EXTRA_TOP, top);
            arguments.putInt(Extras.EXTRA_INDEX, index);
        }
    }
}
