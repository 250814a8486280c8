/*
 * The host activity is captured in onAttach and passed to a SettingsAdapter created in onCreate.
 * The adapter draws the rows from the list in the arguments and calls the callback itself. update
 * swaps the list in the adapter and also writes it to the arguments, so a recreated fragment
 * rebuilds with the latest rows. onDetach clears both references to the host.
 */
package com.veltanix.smarthome.ics2000.features.settings;

import android.content.Context;
import android.os.Bundle;

import com.veltanix.smarthome.commons.adapters.SettingsAdapter;
import com.veltanix.smarthome.commons.fragments.DebuggableListFragment;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.settings.ButtonSetting;
import com.veltanix.smarthome.commons.models.settings.Setting;
import com.veltanix.smarthome.commons.models.settings.SpinnerSetting;
import com.veltanix.smarthome.commons.models.settings.SwitchSetting;
import com.veltanix.smarthome.commons.utils.Extras;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a whole list of settings rows (section headers and settings). Presses, switches and
 * spinner choices are reported to the host activity when it implements {@link Callback}.
 */
public final class SettingsFragment extends DebuggableListFragment {

    private SettingsAdapter adapter;

    private Callback callback;

    /**
     * An ArrayList is Serializable, so the rows survive in the arguments Bundle.
     */
    public static SettingsFragment newInstance(ArrayList<Observable> settings) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(Extras.EXTRA_OBJECTS, settings);

        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // When the host does not implement Callback, the field stays null and the adapter gets
        // null as well.
        if (context instanceof Callback) {
            callback = (Callback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
        // The adapter holds its own reference to the host, so it is cleared as well.
        if (adapter != null) {
            adapter.callback = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new SettingsAdapter(getContext());
        // onAttach runs before onCreate, so the host is already known here.
        adapter.callback = callback;

        Bundle arguments = getArguments();
        if (arguments != null) {
            adapter.items = (List<Observable>) arguments.getSerializable(Extras.EXTRA_OBJECTS);
        }

        setListAdapter(adapter);
    }

    /**
     * Replaces the shown rows with the given list.
     */
    public final void update(ArrayList<Observable> settings) {
        // This needs arguments to be set, as newInstance does; otherwise getArguments() is null.
        // The adapter is still null before onCreate, and then only the arguments are updated.
        getArguments().putSerializable(Extras.EXTRA_OBJECTS, settings);
        if (adapter != null) {
            adapter.items = settings;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * There is one method for each kind of row interaction: a plain press, a button, a switch and
     * a spinner choice.
     */
    public interface Callback {

        void onSettingPressed(Setting setting);

        void onButtonPressed(ButtonSetting setting);

        void onCheckedChanged(SwitchSetting setting, boolean isChecked);

        void onItemSelected(SpinnerSetting setting, int position);
    }
}
