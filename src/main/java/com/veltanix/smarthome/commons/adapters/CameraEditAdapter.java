/*
 * Binds Camera objects to inflated CameraEditView rows where each camera can be renamed or
 * deleted. Both actions are forwarded to the callback together with the camera object itself. Each
 * bound row observes its camera and is tagged with it, so a recycled row is first detached from
 * the camera it showed before. getCount treats an unset list as empty.
 */
package com.veltanix.smarthome.commons.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calex.smarthome.R;
import com.veltanix.smarthome.cameras.Camera;
import com.veltanix.smarthome.views.CameraEditView;

import java.util.List;

public final class CameraEditAdapter extends BaseAdapter
{
    public List< Camera > cameras;
    public CameraEditView.ViewListener callback;
    private final Context context;

    public CameraEditAdapter(Context context) { this.context = context; this.cameras = null; }

    @Override
    public int getCount() {
        if (cameras == null) {
            return 0;
        } else {
            return cameras.size();
        }
    }

    private Camera getCamera(int position) {
        return cameras.get(position) ;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        CameraEditView cameraView;


        if (convertView == null) {
            // The layout's root view must be a CameraEditView, or this cast fails.
            cameraView = (CameraEditView)View.inflate(context, R.layout.camera_edit_item, null);
        } else {
            cameraView = (CameraEditView)convertView;
            // The tag set at the end of the previous bind names the camera this view was
            // observing. Removing the observer stops updates from that camera from reaching a row
            // that now shows a different one.
            Camera oldCam = (Camera)cameraView.getTag();
            oldCam.removeObserver(cameraView);
        }

        // Captured as final so the listeners below report this camera object instead of a position
        // that may later point at another item.
        final Camera camera = getCamera(position);

        cameraView.setTextWatcher(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            // Each change is forwarded only while a callback is set, and the whole Editable is
            // passed on every change.
            @Override
            public void afterTextChanged(Editable s) { if (callback != null) { callback.onNameChanged(camera, s); }
            }
        });

        cameraView.setDeleteAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) { if (callback != null) { callback.onDeletePressed(camera); } }
        });

        // adds the view as an observer to that camera object
        camera.addObserver(cameraView);
        // register the view and tag it with the camera
        cameraView.setTag(camera);

        return cameraView;
    }
}
