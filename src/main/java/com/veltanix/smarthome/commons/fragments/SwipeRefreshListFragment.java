/*
 * Wraps the standard ListFragment view tree in a SwipeRefreshLayout to add pull-to-refresh. The
 * refresh listener is the host activity when it implements OnRefreshListener; it is captured in
 * onAttach, handed to the layout in onCreateView and dropped in onDetach. The layout's direct
 * child is ListFragment's outer view rather than the ListView, so an inner subclass asks the
 * ListView itself whether it can scroll up. Subclasses stop the indicator and toggle swiping
 * through the two final methods.
 */
package com.veltanix.smarthome.commons.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class SwipeRefreshListFragment extends DebuggableListFragment {
    /**
     * This stays null when the activity does not implement OnRefreshListener; the layout then gets
     * a null listener, and a swipe shows the indicator but notifies no one.
     */
    @Nullable
    private SwipeRefreshLayout.OnRefreshListener callback;
    /**
     * It is set in onCreateView; until then stopRefreshing and setEnabled throw
     * NullPointerException.
     */
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // In onAttach the context is the host activity, and it is the only place a listener can
        // come from.
        if (context instanceof SwipeRefreshLayout.OnRefreshListener) {
            callback = (SwipeRefreshLayout.OnRefreshListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super builds ListFragment's own tree containing the list; it is then moved in as the
        // refresh layout's single child.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // container must not be null, so the fragment has to be added into a view container;
        // otherwise this dereference throws.
        mSwipeRefreshLayout = new ListFragmentSwipeRefreshLayout(container.getContext());
        mSwipeRefreshLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSwipeRefreshLayout.setOnRefreshListener(callback);

        return mSwipeRefreshLayout;
    }

    /**
     * Call it and setEnabled only after onCreateView, when the layout exists.
     */
    public final void stopRefreshing() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public final void setEnabled(boolean enabled) {
        mSwipeRefreshLayout.setEnabled(enabled);
    }

    private final class ListFragmentSwipeRefreshLayout extends SwipeRefreshLayout {
        public ListFragmentSwipeRefreshLayout(Context context) {
            super(context);
        }

        @SuppressLint("ObsoleteSdkInt")
        @Override
        public final boolean canChildScrollUp() {
            final ListView listView = getListView();
            if (listView.getVisibility() == View.VISIBLE) {
                // On API 14 and later, ViewCompat checks scrolling toward the top (direction -1).
                // On older versions the list can scroll up if it has children and either the first
                // visible position is above 0 or the first child's top is above the top padding.
                // For example, position 0 with a top of -12 and a padding of 0 gives true.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? ViewCompat.canScrollVertically(listView, -1)
                        : listView.getChildCount() > 0
                        && (listView.getFirstVisiblePosition() > 0 || listView.getChildAt(0).getTop() < listView.getPaddingTop());
            }
            // A list that is not VISIBLE reports that it cannot scroll, so a downward swipe starts
            // a refresh.
            return false;
        }
    }
}
