/*
 * List fragment where the user picks devices for a group. Its arguments carry the items to show
 * and a cap on how many may be selected. The host activity, when it implements `Callback`, hears
 * about clicks and about going over the cap. The `ListView`'s multiple-choice state is kept in
 * step with each `CheckedDeviceViewModel`: it is set from the models in `updateView` and written
 * back to them on click.
 */
package com.veltanix.smarthome.ics2000.features.devices.groups;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.fragments.SwipeRefreshListFragment;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.views.items.FooterView;

import java.io.Serializable;
import java.util.List;

public final class DeviceSelectionFragment extends SwipeRefreshListFragment {

    DeviceSelectionAdapter adapter;

    private Callback callback;

    private Integer maximumNumberOfSelectedDevices;

    public static DeviceSelectionFragment newInstance(List<Observable> observables) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Extras.EXTRA_OBJECTS, (Serializable) observables);
        // The cap is always 20 for fragments made here.
        bundle.putInt(FragmentArgs.MAXIMUM_NUMBER_OF_SELECTED_DEVICES, 20);
        DeviceSelectionFragment fragment = new DeviceSelectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // The cap is read only when the host implements `Callback`; otherwise it stays null and
        // selection is unlimited.
        if (context instanceof Callback) {
            callback = (Callback) context;

            Bundle arguments = getArguments();

            maximumNumberOfSelectedDevices = null;
            if (arguments != null
                    && arguments.containsKey(FragmentArgs.MAXIMUM_NUMBER_OF_SELECTED_DEVICES)) {
                maximumNumberOfSelectedDevices = arguments.getInt(FragmentArgs.MAXIMUM_NUMBER_OF_SELECTED_DEVICES, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = getListView();
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The footer is passed as not selectable, so clicks land only on adapter rows and
        // positions match adapter indices.
        listView.addFooterView(new FooterView(getContext(), R.string.pull_down_to_refresh_devices), null, false);

        adapter = new DeviceSelectionAdapter(getContext());
        setListAdapter(adapter);

        List<Observable> observables = (List<Observable>) getArguments().getSerializable(Extras.EXTRA_OBJECTS);
        updateView(observables);
    }

    /**
     * Needs a non-null list. Called before `onViewCreated` has made the adapter, it only logs and
     * drops the items.
     */
    public final void updateView(List<Observable> items) {
        if (adapter != null) {
            adapter.items = items;
            adapter.notifyDataSetChanged();

            for (int i = 0; i < items.size(); i++) {
                Observable item = items.get(i);
                if (item instanceof CheckedDeviceViewModel) {
                    CheckedDeviceViewModel viewModel = (CheckedDeviceViewModel) item;
                    // Copies each model's choice into the list, because the `ListView` tracks its
                    // own checked positions separately from the models.
                    getListView().setItemChecked(i, viewModel.isChecked());
                }
            }
        } else {
            Log.e("NullPointerException: adapter is null!");
        }
    }

    @Override
    public final void onListItemClick(ListView listView, View view, int position, long id) {
        // The `ListView` has already toggled the row by the time this runs. `checked` is therefore
        // the new state, and the count includes it. With a cap of 20 and 20 rows checked, checking
        // a 21st makes the count 21, which is over 20, so that row is unchecked again.
        boolean checked = listView.isItemChecked(position);
        boolean isMaximumReached = maximumNumberOfSelectedDevices != null
                && listView.getCheckedItemCount() > maximumNumberOfSelectedDevices;
        if (isMaximumReached && checked) {
            listView.setItemChecked(position, false);

            if (callback != null) {
                callback.onMaximumNumberOfSelectedDevicesReached();
            }
        } else {
            Observable observable = adapter.getItem(position);
            if (observable instanceof CheckedDeviceViewModel) {
                CheckedDeviceViewModel viewModel = (CheckedDeviceViewModel) observable;
                // Disabled rows undo the list's toggle, so a disconnected or full device keeps its
                // state.
                if (viewModel.isEnabled()) {
                    viewModel.checked = checked;
                } else {
                    listView.setItemChecked(position, !checked);
                }
            }

            // Reached for every item type, not only selectable devices.
            if (callback != null) {
                callback.onDeviceClicked(observable);
            }
        }
    }

    public interface FragmentArgs {
        String MAXIMUM_NUMBER_OF_SELECTED_DEVICES =
                "EXTRA_MAXIMUM_NUMBER_OF_SELECTED_DEVICES";
    }

    public interface Callback {
        void onMaximumNumberOfSelectedDevicesReached();

        void onDeviceClicked(Object clickedObject);
    }
}
