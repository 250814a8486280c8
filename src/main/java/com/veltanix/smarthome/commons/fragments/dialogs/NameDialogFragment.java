/*
 * Shows an alert dialog with one text field for entering or editing a name, built from the title,
 * hint, initial name and button labels passed to newInstance. onCreate loads those texts from the
 * saved state if there is one, and otherwise from the arguments; onSaveInstanceState writes them
 * back under the same keys. Edits are reported to the host's Callback as they happen, and the
 * positive button reports the final text. A cancel is forwarded to the host if it implements
 * OnCancelListener. onStart forces the soft keyboard open.
 */
package com.veltanix.smarthome.commons.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.ViewUtils;

import static com.veltanix.smarthome.commons.utils.Extras.EXTRA_DIALOG_HINT;
import static com.veltanix.smarthome.commons.utils.Extras.EXTRA_DIALOG_NEGATIVE_BUTTON_TEXT;
import static com.veltanix.smarthome.commons.utils.Extras.EXTRA_DIALOG_POSITIVE_BUTTON_TEXT;
import static com.veltanix.smarthome.commons.utils.Extras.EXTRA_DIALOG_TITLE;
import static com.veltanix.smarthome.commons.utils.Extras.EXTRA_NAME;

public final class NameDialogFragment extends DebuggableDialogFragment {

    private Callback callback;
    private CharSequence titleText;
    private CharSequence hintText;
    private CharSequence nameText;
    private CharSequence okText;
    private CharSequence cancelText;
    /**
     * Cancel listener supplied by the host, set in onAttach and cleared in onDetach together with
     * callback.
     */
    private DialogInterface.OnCancelListener onCancelListener;

    public interface Callback {
        /**
         * Receives the field as well as the text, so the host can change the field's contents or
         * state.
         */
        void onNameChanged(final EditText nameEditText, final Editable s);

        void onNameEntered(final String name);
    }

    public static NameDialogFragment newInstance(
            final CharSequence title, final CharSequence hint, final CharSequence name,
            final CharSequence okText, final CharSequence cancelText) {

        final Bundle extras = new Bundle();
        extras.putCharSequence(EXTRA_DIALOG_TITLE, title);
        extras.putCharSequence(EXTRA_DIALOG_HINT, hint);
        extras.putCharSequence(EXTRA_NAME, name);
        extras.putCharSequence(EXTRA_DIALOG_POSITIVE_BUTTON_TEXT, okText);
        extras.putCharSequence(EXTRA_DIALOG_NEGATIVE_BUTTON_TEXT, cancelText);

        final NameDialogFragment fragment = new NameDialogFragment();
        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);

        if (context instanceof Callback) {
            this.callback = (Callback) context;
        }

        if (context instanceof DialogInterface.OnCancelListener) {
            this.onCancelListener = (DialogInterface.OnCancelListener) context;
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved state takes precedence because onSaveInstanceState stores the same five keys.
        // On a first creation the saved state is null and the arguments are used; if both are
        // null, the fields stay null.
        Bundle extras = savedInstanceState;
        if (extras == null) {
            extras = getArguments();
        }
        if (extras != null) {
            this.titleText = extras.getCharSequence(EXTRA_DIALOG_TITLE);
            this.hintText = extras.getCharSequence(EXTRA_DIALOG_HINT);
            this.nameText = extras.getCharSequence(EXTRA_NAME);
            this.okText = extras.getCharSequence(EXTRA_DIALOG_POSITIVE_BUTTON_TEXT);
            this.cancelText = extras.getCharSequence(EXTRA_DIALOG_NEGATIVE_BUTTON_TEXT);
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putCharSequence(EXTRA_DIALOG_TITLE, this.titleText);
        outState.putCharSequence(EXTRA_DIALOG_HINT, this.hintText);
        outState.putCharSequence(EXTRA_NAME, this.nameText);
        outState.putCharSequence(EXTRA_DIALOG_POSITIVE_BUTTON_TEXT, this.okText);
        outState.putCharSequence(EXTRA_DIALOG_NEGATIVE_BUTTON_TEXT, this.cancelText);
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {

        // The cast requires the layout's root to be an EditText.
        final EditText editText = (EditText) View.inflate(getContext(), R.layout.fragment_name_dialog, null);
        editText.setHint(this.hintText);
        editText.setText(this.nameText);
        // Puts the cursor after the initial name, for example at 4 for "Lamp", or at 0 when no
        // name was given.
        editText.setSelection(this.nameText == null ? 0 : this.nameText.length());
        editText.requestFocus();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (NameDialogFragment.this.callback != null) {
                    // Prevent infinite loops...
                    editText.removeTextChangedListener(this);
                    // The watcher stays detached while the callback runs, so changes the callback
                    // makes do not trigger afterTextChanged again; it is reattached afterwards.
                    NameDialogFragment.this.callback.onNameChanged(editText, s);
                    editText.addTextChangedListener(this);
                }
            }
        });

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(this.titleText);

        // 20 is converted by ViewUtils.getPixels and used as the left and right spacing around the
        // field; the top and bottom get none.
        final int margin = ViewUtils.getPixels(20, getContext());
        builder.setView(editText, margin, 0, margin, 0);

        builder.setPositiveButton(this.okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // AlertDialog closes itself after a button click, so the host only receives the
                // text; with no callback the entry goes nowhere.
                if (NameDialogFragment.this.callback != null) {
                    NameDialogFragment.this.callback.onNameEntered(editText.getText().toString());
                }
            }
        });

        // An empty or null label leaves the dialog without a negative button.
        if (!TextUtils.isEmpty(this.cancelText)) {
            builder.setNegativeButton(this.cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Sends the button through the same onCancel path as a framework cancel, so
                    // the host's listener fires in both cases.
                    NameDialogFragment.this.onCancel(dialog);
                }
            });
        }
        return builder.create();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Always-visible mode opens the keyboard for the focused field as soon as the dialog
        // appears, and adjust-pan shifts the window instead of resizing it.
        getDialog().getWindow().setSoftInputMode(
                LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        this.callback = null;
        this.onCancelListener = null;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);

        if (this.onCancelListener != null) {
            this.onCancelListener.onCancel(dialog);
        }
    }
}
