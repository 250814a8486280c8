/*
 * List fragment that shows the help items through an adapter that builds one ItemView per row, and
 * passes pull-to-refresh on to the host context when that context is an OnRefreshListener. The
 * first list arrives in the arguments bundle and later lists through update. The adapter exists
 * only from onAttach to onDetach, so update works only while the fragment is attached.
 */
package com.veltanix.smarthome.ics2000.features.security.help;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltanix.smarthome.commons.fragments.SwipeRefreshListFragment;
import com.veltanix.smarthome.commons.models.SimpleObservable;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Log;

import java.io.Serializable;
import java.util.List;

public final class SecurityHelpFragment extends SwipeRefreshListFragment {

    private HelpAdapter helpAdapter;
    private SwipeRefreshLayout.OnRefreshListener callback;

    public static SecurityHelpFragment newInstance(List<SimpleObservable> items) {
        Bundle bundle = new Bundle();
        // The cast requires the list passed in to be Serializable; the activity passes an
        // ArrayList.
        bundle.putSerializable(Extras.EXTRA_OBJECTS, (Serializable) items);

        SecurityHelpFragment listFragment = new SecurityHelpFragment();
        listFragment.setArguments(bundle);
        return listFragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SwipeRefreshLayout.OnRefreshListener) {
            callback = (SwipeRefreshLayout.OnRefreshListener) context;
        }
        // The adapter is created here, before onCreate, which fills it and installs it.
        helpAdapter = new HelpAdapter(context);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        helpAdapter = null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The cast is unchecked; the bundle is expected to hold the list stored by
            // newInstance.
            List<SimpleObservable> items = (List<SimpleObservable>) bundle.getSerializable(Extras.EXTRA_OBJECTS);
            helpAdapter.update(items);
        }
        setListAdapter(helpAdapter);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        // Read again here because onDestroyView clears callback, so a recreated view gets the
        // listener back. If the host is not a listener, callback can be null here.
        if (context instanceof SwipeRefreshLayout.OnRefreshListener) {
            callback = (SwipeRefreshLayout.OnRefreshListener) context;
        }
        mSwipeRefreshLayout.setOnRefreshListener(callback);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        callback = null;
    }

    public final void update(List<SimpleObservable> items) {
        if (helpAdapter == null) {
            // Before attach or after detach the list is logged as an error and dropped; the next
            // update or a new attach has to supply it again.
            Log.e("Not attached to a context yet!");
        } else {
            helpAdapter.update(items);
        }
    }

    //Inner classes
    private static final class HelpAdapter extends BaseAdapter {

        List<SimpleObservable> items;

        Context context;

        HelpAdapter(Context context) {
            this.context = context;
        }

        public final void update(List<SimpleObservable> items) {
            // The adapter keeps the caller's list, not a copy, so changes made to that list appear
            // after the next notifyDataSetChanged.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            // The list is null until the first update, and it counts as empty then.
            return items == null ? 0 : items.size();
        }

        @Override
        public final SimpleObservable getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row still observes the item it showed before. That item, kept in the tag,
            // is unregistered first, so one row never follows two items.
            if (convertView == null) {
                convertView = new ItemView(context);
            } else {
                ((SimpleObservable) convertView.getTag()).removeObserver(convertView);
            }
            SimpleObservable item = getItem(position);
            // The row observes its item, which is stored in the tag so the next recycle can
            // unregister it.
            item.addObserver(convertView);
            convertView.setTag(item);
            return convertView;
        }
    }

}
