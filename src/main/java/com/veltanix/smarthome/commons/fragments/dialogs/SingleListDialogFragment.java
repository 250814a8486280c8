/*
 * Shows a titled list dialog and reports item taps, plus an optional negative button, to the
 * hosting context. The three texts travel in the arguments bundle. They are read back in onCreate
 * and written again in onSaveInstanceState, so a recreated fragment rebuilds the same dialog.
 * Listeners are never saved: onAttach takes them from the context, which must itself implement the
 * listener interfaces for clicks or cancels to reach it.
 */
package com.veltanix.smarthome.commons.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.veltanix.smarthome.commons.utils.Extras;

/***
 * DialogFragment which shows a Dialog with a list of items.
 * A negative button with the given text is shown when the
 * host listens for clicks.
 */
public final class SingleListDialogFragment extends DebuggableDialogFragment {
    private CharSequence titleText;
    private CharSequence[] items;
    private CharSequence cancelText;
    private DialogInterface.OnClickListener onClickListener;
    private DialogInterface.OnCancelListener onCancelListener;

    public static SingleListDialogFragment newInstance(final CharSequence title, final CharSequence cancelText, final CharSequence[] items) {
        final Bundle args = new Bundle();
        args.putCharSequence(Extras.EXTRA_DIALOG_TITLE, title);
        args.putCharSequence(Extras.EXTRA_DIALOG_NEGATIVE_BUTTON_TEXT, cancelText);
        args.putCharSequenceArray(Extras.EXTRA_DIALOG_ITEMS, items);

        final SingleListDialogFragment fragment = new SingleListDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // One listener gets both item taps (which is the item index) and the negative button
        // (which is DialogInterface.BUTTON_NEGATIVE), so the host tells them apart by that
        // argument.
        if (context instanceof DialogInterface.OnClickListener) {
            onClickListener = (DialogInterface.OnClickListener) context;
        }
        // The dialog is made cancelable only when the host can hear the cancel, which onCancel
        // forwards to it.
        if (context instanceof DialogInterface.OnCancelListener) {
            onCancelListener = (DialogInterface.OnCancelListener) context;
            setCancelable(true);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments; both use the same three keys, so either
        // source fills every field.
        final Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (args != null) {
            titleText = args.getCharSequence(Extras.EXTRA_DIALOG_TITLE);
            items = args.getCharSequenceArray(Extras.EXTRA_DIALOG_ITEMS);
            cancelText = args.getCharSequence(Extras.EXTRA_DIALOG_NEGATIVE_BUTTON_TEXT);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence(Extras.EXTRA_DIALOG_TITLE, titleText);
        outState.putCharSequenceArray(Extras.EXTRA_DIALOG_ITEMS, items);
        outState.putCharSequence(Extras.EXTRA_DIALOG_NEGATIVE_BUTTON_TEXT, cancelText);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(titleText);
        builder.setItems(items, onClickListener);
        if (onClickListener != null) {
            // With no click listener there is nothing to report the button to, so it is left out
            // and the dialog shows only its list.
            builder.setNegativeButton(cancelText, onClickListener);
        }
        return builder.create();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }
}
