/*
 * Shows a single-choice list of gateway MAC addresses and reports the user's choice to the host
 * activity. Row 0 is always a custom entry holding either a prompt or a typed address, and the
 * remaining rows are rebuilt from each gateway set passed to update. The macAddresses list backs
 * the adapter directly, so it is edited in place and then notifyDataSetChanged is called. Every
 * pick, rejection or cancel goes through gatewaySelectionChanged, which records the chosen MAC and
 * passes a Gateway or null to the Callback. The header text and the chosen MAC survive recreation
 * through the saved state bundle.
 */
package com.veltanix.smarthome.ics2000.registration;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.fragments.DebuggableListFragment;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Keyboard;
import com.veltanix.smarthome.commons.utils.ViewUtils;
import com.veltanix.smarthome.commons.views.input.CharacterInputFilter;
import com.veltanix.smarthome.commons.views.input.MacAddressWatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A list fragment where users can manually enter a gateway MAC address or select a discovered gateway.
 */
public final class ManualLinkFragment extends DebuggableListFragment {
    /**
     * Implemented by the host activity, which receives the chosen gateway, or null when the
     * selection is cleared.
     */
    public interface Callback {
        void onGatewayChanged(Gateway gateway);
    }

    /**
     * Index 0 is the custom row and is never removed; entries from index 1 on mirror the latest
     * scan result.
     */
    List<String> macAddresses;

    ArrayAdapter<String> adapter;

    /**
     * Kept so that update can find and re-check the same gateway after the scan list is rebuilt.
     */
    private String selectedMacAddress;

    private Callback callback;

    public static ManualLinkFragment newInstance() {
        return new ManualLinkFragment();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // If the host does not implement Callback, selections are still tracked but never
        // reported.
        if (context instanceof Callback) {
            callback = (Callback) context;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        callback = null;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Row 0 always exists because onCreate adds it, so this saves the typed address or the
        // prompt.
        outState.putString("EXTRA_CUSTOM_ADDRESS", macAddresses.get(0));
        outState.putString(Extras.EXTRA_MAC_ADDRESS, selectedMacAddress);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            selectedMacAddress = savedInstanceState.getString(Extras.EXTRA_MAC_ADDRESS);
        }

        macAddresses = new ArrayList<>();
        // On a fresh start row 0 shows the prompt; after recreation it shows whatever was saved in
        // onSaveInstanceState.
        macAddresses.add(
                savedInstanceState == null
                        ? getString(R.string.enter_a_mac_address)
                        : savedInstanceState.getString("EXTRA_CUSTOM_ADDRESS")
        );

        adapter = new ArrayAdapter<>(getContext(), R.layout.checkable_list_item, macAddresses);
        setListAdapter(adapter);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Make available entries centered on the screen.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getListView()
                .getLayoutParams();
        // Fixed 400 dp width, converted to pixels, so the centred list does not stretch across
        // wide screens.
        layoutParams.width = ViewUtils.getPixels(400.0F, getContext());
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public final void onResume() {
        // The scanner registration lasts only from onResume to onPause, so scan results are not
        // handled while the fragment is in the background.
        super.onResume();

        ((LinkGatewayActivity) getActivity()).scanner.addObserver(this);
    }

    @Override
    public final void onPause() {
        super.onPause();

        ((LinkGatewayActivity) getActivity()).scanner.removeObserver(this);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public final void update(Set<Gateway> availableGateways) {
        // Read before clearing, because the adapter shares this list and clearing it would lose
        // the header text.
        String customGatewayName = adapter.getItem(0);
        macAddresses.clear();
        macAddresses.add(customGatewayName);

        // Update the available entries.
        int index = 0, position = -1;
        Gateway selected = null;

        for (Gateway gateway : availableGateways) {
            String macAddressString = gateway.getMacAddressString();
            macAddresses.add(macAddressString);

            if (macAddressString.equals(selectedMacAddress)) {
                // For example, if the saved MAC matches the third gateway in the set (index 2), it
                // sits at list row 3.
                position = index + 1; // +1 for the header entry
                selected = gateway;
            }

            index++;
        }

        // Restore the checked state and fire a selection event if necessary.
        if (getListView().getCheckedItemPosition() != 0) {
            if (selected == null) {
                // Moves the single check off every real row because the previously chosen gateway
                // has left the scan results, then reports null.
                getListView().setItemChecked(AdapterView.INVALID_POSITION, true);
                notifyGatewayChanged(null);
            } else {
                getListView().setItemChecked(position, true);
                notifyGatewayChanged(selected);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onListItemClick(ListView listView, View itemView, int position, long id) {
        // Row 0 opens an editor for a custom address. Any other row is a scanned gateway and is
        // selected directly.
        if (position == 0) {
            String macAddress = adapter.getItem(0);
            if (macAddress.equals(getString(R.string.enter_a_mac_address))) {
                // When the row still shows the prompt, the editor is prefilled with the required
                // prefix, and the cursor is placed after it.
                macAddress = "00:12:A3:";
            }

            View dialogView = View.inflate(getContext(), R.layout.enter_mac_address_view, null);
            final EditText text = (EditText) dialogView.findViewById(R.id.name);
            text.onEditorAction(EditorInfo.IME_ACTION_DONE);
            text.setText(macAddress);
            text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            text.setSelection(macAddress.length());
            text.addTextChangedListener(new MacAddressWatcher(text));

            List<InputFilter> filters = new ArrayList<>(Arrays.asList(text.getFilters()));
            // Limits typing to colons and hex digits on top of any filters the layout already
            // defines.
            filters.add(new CharacterInputFilter(":0123456789ABCDEFabcdef", (byte) 0));
            text.setFilters(filters.toArray(new InputFilter[filters.size()]));

            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.enter_your_mac_address)
                    .setView(dialogView)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String input = text.getText().toString();
                            // Needs six hex pairs, each separator ':' or '-' or none, plus the
                            // literal colon prefix. "00:12:A3:0B:1C:2D" passes, but "0012A30B1C2D"
                            // matches the pattern and still fails the prefix check.
                            if (input.matches("^([0-9A-Fa-f]{2}[:-]?){5}([0-9A-Fa-f]{2})$") &&
                                    input.startsWith("00:12:A3:")) {
                                // A valid address replaces the header text in place, so it is
                                // shown and saved as row 0.
                                macAddresses.set(0, input);
                                adapter.notifyDataSetChanged();

                                gatewaySelectionChanged(Gateway.getInstance(input));
                                Keyboard.forceHide(getActivity());
                            } else {
                                // An invalid entry puts the prompt back and clears the selection,
                                // the same as cancelling.
                                macAddresses.set(0, getString(R.string.enter_a_mac_address));
                                adapter.notifyDataSetChanged();

                                getListView().setItemChecked(AdapterView.INVALID_POSITION, true);
                                gatewaySelectionChanged(null);
                                Keyboard.forceHide(getActivity());
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Negative button and back/outside cancel both clear the check and
                            // report null, so the host never keeps a stale choice.
                            getListView().setItemChecked(AdapterView.INVALID_POSITION, true);
                            gatewaySelectionChanged(null);
                            Keyboard.forceHide(getActivity());
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            getListView().setItemChecked(AdapterView.INVALID_POSITION, true);
                            gatewaySelectionChanged(null);
                            Keyboard.forceHide(getActivity());
                        }
                    })
                    .setCancelable(true)
                    .show();

            text.requestFocus();
        } else {
            // The row text is a scanned MAC string, so it is turned back into a Gateway here.
            gatewaySelectionChanged(Gateway.getInstance(adapter.getItem(position)));
        }
    }

    final void gatewaySelectionChanged(Gateway gateway) {
        // A null gateway clears the remembered MAC, so a later update will not re-select anything.
        selectedMacAddress = gateway == null ? null : gateway.getMacAddressString();
        notifyGatewayChanged(gateway);
    }

    private void notifyGatewayChanged(Gateway gateway) {
        if (callback != null) {
            callback.onGatewayChanged(gateway);
        }
    }
}
