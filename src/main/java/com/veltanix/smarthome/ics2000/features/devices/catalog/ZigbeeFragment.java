/*
 * Shows Zigbee devices in a multi-choice list and reports each tap to its host. The adapter starts
 * with an empty list in onCreate. The host then pushes devices and their check states through
 * updateView. onListItemClick reads the list's check state after a tap and passes the device and
 * that state to the Callback. Each row view observes the device it shows, and the adapter moves
 * that observer when a row is recycled.
 */
package com.veltanix.smarthome.ics2000.features.devices.catalog;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.veltanix.smarthome.commons.fragments.DebuggableListFragment;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeDevice;
import com.veltanix.smarthome.views.ics2000.CheckedZigbeeView;

import java.util.ArrayList;
import java.util.List;

public final class ZigbeeFragment extends DebuggableListFragment {

    private DeviceAdapter adapter;

    private Callback callback;

    public static ZigbeeFragment newInstance() {
        return new ZigbeeFragment();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // If the host does not implement Callback, this field stays null.
        if (context instanceof Callback) this.callback = (Callback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment stops holding the host once it is detached.
        this.callback = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adapter = new DeviceAdapter(getContext());
        // Starts with an empty list so getCount has a list to measure before the first updateView.
        this.adapter.update(new ArrayList<ZigbeeDevice>());
        setListAdapter(this.adapter);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        final ListView listView = getListView();
        // Multiple-choice mode makes the ListView keep a checked flag for each position, which
        // onListItemClick and updateView rely on.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        super.onViewCreated(view, savedInstanceState);
    }

    public void updateView(final List<ZigbeeDevice> devices, SparseBooleanArray checked) {
        // The list is copied, so later changes to the caller's list do not reach the adapter until
        // the next update.
        this.adapter.update(new ArrayList<>(devices));
        final ListView listView = getListView();
        // Every position is set both ways, so checks left from the previous contents are cleared.
        // For example, with 3 devices and only key 1 true, row 1 ends up checked and rows 0 and 2
        // unchecked. This needs the list view, so it must run after onViewCreated.
        for (int i = 0; i < devices.size(); i++) {
            // Rows are looked up by position as keys in checked; a row with no entry is
            // unchecked.
            if (checked.get(i)) {
                listView.setItemChecked(i, true);
            } else {
                listView.setItemChecked(i, false);
            }
        }
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);
        final ZigbeeDevice device = this.adapter.getItem(position);
        // In multiple-choice mode the ListView has already toggled the tapped row, so
        // isItemChecked returns the new state.
        callback.onCheckChanged(device, getListView().isItemChecked(position));
    }

    public final class DeviceAdapter extends BaseAdapter {
        private List<ZigbeeDevice> devices;
        private final Context context;

        public DeviceAdapter(final Context context) {
            this.context = context;
        }

        /**
         * Replaces the list reference and notifies the ListView so it rebuilds its rows from the
         * new data.
         */
        public void update(final List<ZigbeeDevice> updated) {
            this.devices = updated;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public ZigbeeDevice getItem(final int i) {
            return devices.get(i);
        }

        @Override
        public long getItemId(final int i) {
            // The position doubles as the id, so ids are not stable across updates.
            return i;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            CheckedZigbeeView zigbeeView;
            if (view == null) {
                zigbeeView = new CheckedZigbeeView(this.context);
            } else {
                zigbeeView = (CheckedZigbeeView) view;
                final ZigbeeDevice device = (ZigbeeDevice) zigbeeView.getTag();
                // A recycled view is still tagged with the device it last showed. Unsubscribing it
                // here stops that device from repainting a row that now shows another device.
                device.removeObserver(zigbeeView); // Old observer
            }

            final ZigbeeDevice device = getItem(position);
            device.addObserver(zigbeeView); // New observer
            // The tag records which device to unsubscribe from the next time this view is
            // recycled.
            zigbeeView.setTag(device);
            return zigbeeView;
        }

    }

    public interface Callback {
        void onCheckChanged(ZigbeeDevice device, boolean isChecked);
    }

}
