/*
 * List adapter for the device selection screen. It maps each item's class to one of three row
 * types and builds rows through a `ViewFactory` per type. Each row observes the item it shows.
 * When a row is recycled, it stops observing its old item, which is stored as the view tag.
 */
package com.veltanix.smarthome.ics2000.features.devices.groups;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.veltanix.smarthome.commons.adapters.ViewFactory;
import com.veltanix.smarthome.commons.models.FutureGroup;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.SectionHeader;
import com.veltanix.smarthome.commons.models.devices.FutureDevice;
import com.veltanix.smarthome.commons.utils.Classes;
import com.veltanix.smarthome.views.ics2000.SectionHeaderView;
import com.veltanix.smarthome.views.ics2000.controls.DeviceView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DeviceSelectionAdapter extends BaseAdapter {

    /**
     * Set directly by the fragment. When null, the list is empty, but `getItem` must not be
     * called.
     */
    List<Observable> items;

    private Context context;
    /**
     * A `LinkedHashMap` keeps insertion order, so if an item matches several classes, the first
     * one put here decides its type.
     */
    private Map<Class, Integer> viewTypes;
    private Map<Integer, ViewFactory> viewFactories;

    public DeviceSelectionAdapter(Context context) {
        this.context = context;
        this.viewTypes = new LinkedHashMap<>();
        // Future devices and future groups share the plain device row. Section headers use type 1
        // and selectable devices use type 2.
        viewTypes.put(FutureDevice.class, 0);
        viewTypes.put(FutureGroup.class, 0);
        viewTypes.put(SectionHeader.class, 1);
        viewTypes.put(CheckedDeviceViewModel.class, 2);

        this.viewFactories = new HashMap<>(3);
        viewFactories.put(1, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new SectionHeaderView(context);
            }

            @Override
            public void updateView(View view, int position) {

            }
        });
        viewFactories.put(2, new ViewFactory() {
            @Override
            public View createView(Context context) {
                return new CheckedDeviceView(context);
            }

            @Override
            public void updateView(View view, int position) {
                CheckedDeviceView checkedDeviceView = (CheckedDeviceView) view;

                // Each bind installs a fresh listener that does nothing.
                // `CheckedDeviceView.updateView` reattaches this same listener after it sets the
                // checked state.
                checkedDeviceView.listener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    }
                };
                checkedDeviceView.checkBox.setOnCheckedChangeListener(checkedDeviceView.listener);
            }
        });
        viewFactories.put(0, new ViewFactory() {
            @Override
            public View createView(Context context) {
                DeviceView deviceView = new DeviceView(context);
                deviceView.setShowSubtitle(false);
                return deviceView;
            }

            @Override
            public void updateView(View view, int position) {

            }
        });
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Observable getItem(int position) {
        return items.get(position);
    }

    @Override
    public final int getItemViewType(int position) {
        Observable item = getItem(position);
        for (Class clazz : viewTypes.keySet()) {
            if (Classes.isAssignableFrom(item, clazz)) {
                return viewTypes.get(clazz);
            }
        }
        // An item matching none of the classes falls back to the plain device row.
        return 0;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        // Equals 3 from the three factories. Every value from `getItemViewType` must lie in 0 to 2
        // for the `ListView` to recycle rows correctly.
        return viewFactories.size();
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewFactory viewFactory = viewFactories.get(viewType);
        if (view == null) {
            view = viewFactory.createView(context);
        } else {
            ((Observable) view.getTag()).removeObserver(view);
        }
        Observable item = getItem(position);
        item.addObserver(view);
        view.setTag(item);
        viewFactory.updateView(view, position);
        return view;
    }
}
