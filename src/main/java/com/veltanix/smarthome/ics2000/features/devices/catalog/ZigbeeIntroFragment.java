/*
 * Shows the Zigbee introduction screen. When its continue button is pressed, it passes the first
 * item of the list given to newInstance to the host as a pressed category. The list travels as a
 * serializable fragment argument, so the framework restores it when the fragment is recreated. The
 * host must implement ItemAdapter.Callback to receive the press.
 */
package com.veltanix.smarthome.ics2000.features.devices.catalog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Log;

import java.io.Serializable;
import java.util.List;

public final class ZigbeeIntroFragment extends Fragment {

    public static ZigbeeIntroFragment newInstance(final List<Observable> items) {
        final Bundle args = new Bundle();
        // The cast requires the given list to be Serializable, such as an ArrayList; any other
        // list type throws ClassCastException here.
        args.putSerializable(Extras.EXTRA_OBJECTS, (Serializable) items);

        final ZigbeeIntroFragment fragment = new ZigbeeIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    ItemAdapter.Callback callback;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof ItemAdapter.Callback) callback = (ItemAdapter.Callback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zigbee_intro, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Button button = (Button) view.findViewById(R.id.button_continue);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Arguments are read at click time, so a fragment without arguments does nothing
                // on press.
                final Bundle arguments = getArguments();
                if (arguments == null) return;

                final List<Item> items = (List<Item>) arguments.getSerializable(Extras.EXTRA_OBJECTS);
                // A missing or empty list is logged and the press is ignored.
                if (items == null || items.size() <= 0) {
                    Log.e("No items found!");
                    return;
                }
                final Item item = items.get(0);
                // Only the first item is checked; if it is not a Category, the press is only
                // logged.
                if (item instanceof Category) {
                    callback.onCategoryPressed((Category) item);
                } else Log.e("No category found!");
            }
        });
    }


}
