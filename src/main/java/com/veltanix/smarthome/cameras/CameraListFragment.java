package com.veltanix.smarthome.cameras;

import android.content.Context;
import android.os.Bundle;

import com.veltanix.smarthome.commons.adapters.CameraAdapter;
import com.veltanix.smarthome.commons.fragments.DebuggableListFragment;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.views.CameraView;

import java.io.Serializable;
import java.util.List;

/**
 * Shows the camera list in normal mode and passes camera taps to the host that implements
 * CameraView.ViewListener.
 */
public final class CameraListFragment extends DebuggableListFragment {

    private CameraView.ViewListener callback;

    /**
     * The adapter used for handling camera views.
     */
    private CameraAdapter adapter;

    /**
     * Creates a fragment that keeps the given camera list.
     *
     * @param cameraList list to keep.
     * @return the created fragment with the given arguments.
     */
    public static CameraListFragment newInstance(List<Camera> cameraList) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(Extras.EXTRA_OBJECTS, (Serializable) cameraList);

        CameraListFragment fragment = new CameraListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof CameraView.ViewListener) {
            callback = (CameraView.ViewListener) context;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        callback = null;
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);

        @SuppressWarnings("unchecked")
        List<Camera> cameras = (List<Camera>) getArguments().getSerializable(Extras.EXTRA_OBJECTS);

        // Set up the CameraAdapter
        adapter = new CameraAdapter(getContext());
        // The callback from onAttach is already set here, or null if the host does not implement
        // the listener.
        adapter.viewListener = callback;
        update(cameras);
    }

    /**
     * Updates the list fragment with the given camera list.
     *
     * @param cameras the camera list.
     */
    public final void update(List<Camera> cameras) {
        // A null list leaves the adapter unchanged and, on first use, not yet attached to the
        // list.
        if (cameras != null) {
            adapter.cameras = cameras;
            adapter.notifyDataSetChanged();

            // Sets the CameraAdapter in this list
            if (getListAdapter() == null){
                this.setListAdapter(adapter);
            }
        }
    }
}
