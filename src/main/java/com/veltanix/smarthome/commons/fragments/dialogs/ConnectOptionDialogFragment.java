/*
 * Shows a dialog that lets the user pick one way to connect a Device, which is passed in as a
 * serialized argument. newInstance stores the device, and onCreate reads its connect title,
 * introduction text and option list. onCreateDialog puts the title on the dialog, and onCreateView
 * fills up to two buttons from the list. A press hands the chosen ConnectOption to the host
 * context if it implements Callback, and then dismisses the dialog.
 */
package com.veltanix.smarthome.commons.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.Device;

import java.util.List;

import static com.veltanix.smarthome.commons.utils.Extras.EXTRA_DEVICE;

public final class ConnectOptionDialogFragment extends DebuggableDialogFragment {
    private String introduction;
    private List<ConnectOption> options;
    private String title;
    /**
     * Set only while attached, and only when the host context implements Callback; it is null
     * otherwise, so every use is null-checked.
     */
    private Callback callback;

    public interface Callback {
        void onConnectOptionPressed(final ConnectOption option);
    }

    /**
     * Arguments survive fragment recreation, so onCreate can read the device from them every time
     * it runs.
     */
    public static ConnectOptionDialogFragment newInstance(final Device device) {
        final Bundle extras = new Bundle();
        extras.putSerializable(EXTRA_DEVICE, device);

        final ConnectOptionDialogFragment fragment = new ConnectOptionDialogFragment();
        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);

        if (context instanceof Callback) {
            this.callback = (Callback) context;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        this.callback = null;
    }

    @Override
    public final void onCreate(final Bundle savedState) {
        super.onCreate(savedState);

        final Bundle arguments = getArguments();
        // Expects the Bundle set by newInstance. The title, text and options are copied into
        // fields here because the dialog and view callbacks run later.
        final Device device = (Device) arguments.getSerializable(EXTRA_DEVICE);

        this.title = device.getConnectTitle();
        this.introduction = device.getConnectIntroduction(getContext());
        this.options = device.getConnectOptions();

    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedState) {

        final Dialog dialog = super.onCreateDialog(savedState);
        dialog.setTitle(this.title);

        return dialog;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedState) {

        final View view = inflater.inflate(R.layout.choose_device_connect_method_view, container);

        ((TextView) view.findViewById(R.id.hint)).setText(this.introduction);

        final Button buttons[] = {
                (Button) view.findViewById(R.id.button_1),
                (Button) view.findViewById(R.id.button_2),
        };

        // Every button starts hidden so that one without a matching option stays gone; with one
        // option, button_2 is never shown.
        for (Button button : buttons) {
            button.setVisibility(View.GONE);
        }

        // Stops at the shorter of the two lengths: with three options only the first two get
        // buttons, and an empty list leaves only the cancel button.
        for (int i = 0; i < this.options.size() && i < buttons.length; ++i) {
            final ConnectOption option = this.options.get(i);
            final Button button = buttons[i];
            button.setText(option.name);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    if (callback != null) {
                        callback.onConnectOptionPressed(option);
                    }
                    // Dismisses even when no callback is attached, so a press always closes the
                    // dialog.
                    getDialog().dismiss();
                }
            });
            button.setVisibility(View.VISIBLE);
        }

        // Cancel only dismisses; the callback is not told.
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                getDialog().dismiss();
            }
        });

        return view;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
