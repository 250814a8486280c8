/*
 * Shows the cameras in edit mode through a CameraEditAdapter. It reads its first list from the
 * serialized arguments, and the activity later swaps the list in through update. Row events go to
 * the hosting context when it implements CameraEditView.ViewListener.
 */
package com.veltanix.smarthome.cameras;

import android.content.Context;
import android.os.Bundle;

import com.veltanix.smarthome.commons.adapters.CameraEditAdapter;
import com.veltanix.smarthome.commons.fragments.DebuggableListFragment;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.views.CameraEditView;

import java.io.Serializable;
import java.util.List;

public final class CameraListEditFragment extends DebuggableListFragment {

    private CameraEditAdapter adapter;
    private CameraEditView.ViewListener callback;

    public static CameraListEditFragment newInstance(List<Camera> cameras) {
        Bundle arguments = new Bundle();
        // The cast requires the given List to be Serializable, such as an ArrayList; any other
        // list fails here.
        arguments.putSerializable(Extras.EXTRA_OBJECTS, (Serializable) cameras);

        CameraListEditFragment fragment = new CameraListEditFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof CameraEditView.ViewListener) {
            callback = (CameraEditView.ViewListener) context;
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

        adapter = new CameraEditAdapter(getContext());
        // onAttach runs before onCreate, so the callback is already set when the adapter takes it.
        // Clearing the field in onDetach does not clear the adapter's copy.
        adapter.callback = callback;
        update(cameras);

        setListAdapter(adapter);
    }

    /**
     * Updates the list fragment with the given camera list.
     *
     * @param cameras the camera list.
     */
    public final void update(List<Camera> cameras) {
        // A null list is ignored and the adapter keeps the list it had.
        if (cameras != null) {
            adapter.cameras = cameras;
            adapter.notifyDataSetChanged();
        }
    }
}
