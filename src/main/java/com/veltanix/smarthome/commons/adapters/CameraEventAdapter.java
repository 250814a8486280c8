/*
 * Shows a list of camera EventInfo entries as CameraEventView rows, giving each recycled view its
 * event and one shared listener. The list comes from the constructor and can be swapped through
 * setCameraEventList or through the public field.
 */
package com.veltanix.smarthome.commons.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltanix.smarthome.cameras.EventInfo;
import com.veltanix.smarthome.views.CameraEventView;

import java.util.List;

public final class CameraEventAdapter extends BaseAdapter
{
    private final Activity context;
    public List< EventInfo > cameraEventList;
    public CameraEventView.ViewListener viewListener;

    public CameraEventAdapter(Activity context, List<EventInfo> cameraEventList) {
        this.context = context;
        this.cameraEventList = cameraEventList;
    }

    /**
     * Only replaces the reference. Nothing here calls notifyDataSetChanged, so the list redraws
     * only when the caller triggers it.
     */
    public void setCameraEventList(List<EventInfo> cameraEventList) {
        this.cameraEventList = cameraEventList;
    }

    @Override
    public int getCount() {
        // The list must be non-null here, because its size is read without a check.
        return cameraEventList.size();
    }

    private EventInfo getEvent(int position) {
        return cameraEventList.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getEvent(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CameraEventView cameraEventView;

        if (convertView == null) {
            // New rows are built from the Activity passed to the constructor.
            cameraEventView = new CameraEventView(context);
        } else {
            cameraEventView = (CameraEventView)convertView;
        }

        EventInfo event = getEvent(position);
        cameraEventView.setViewListener(event, viewListener);
        return cameraEventView;
    }
}
