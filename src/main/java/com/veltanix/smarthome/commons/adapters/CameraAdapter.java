/*
 * Presents a list of Camera objects as CameraView rows. It recycles views and hands each one its
 * camera along with one shared view listener. Callers assign the public cameras list and
 * viewListener directly.
 */
package com.veltanix.smarthome.commons.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltanix.smarthome.cameras.Camera;
import com.veltanix.smarthome.views.CameraView;

import java.util.List;

public final class CameraAdapter extends BaseAdapter
{
    private final Context context;
    /**
     * Starts null and must be assigned before the list is shown, as getCount reads its size
     * without a check.
     */
    public List< Camera > cameras;
    public CameraView.ViewListener viewListener;

    public CameraAdapter(Context context) {
        this.context = context;
        this.cameras = null;
    }

    @Override
    public int getCount() {
        return cameras.size();
    }

    private Camera getCamera(int position) {
        return cameras.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getCamera(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        CameraView cameraView;
        // Reused views are rebound rather than rebuilt: setViewListener receives the current
        // camera on every call, so a recycled view shows the camera at its new position.
        if (converView == null) {
            cameraView = new CameraView(context);
        } else {
            cameraView = (CameraView)converView;
        }
        Camera camera = getCamera(position);
        cameraView.setViewListener(camera, viewListener);
        return cameraView;
    }
}
