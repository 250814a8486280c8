/*
 * Shows a non-cancellable alert dialog with a title, optional instruction text, an optional
 * caption, a progress bar and a Cancel button. newInstance passes the texts and the bar maximum as
 * arguments. onCreate reads them and turns off cancelling, and onCreateDialog builds the view with
 * the current progress value. progressBar and progress are public, so code outside the class can
 * move the bar. onStart rewires the Cancel button so that a click calls onCancel without the
 * AlertDialog closing itself.
 */
package com.veltanix.smarthome.commons.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calex.smarthome.R;

import static com.veltanix.smarthome.commons.utils.Extras.EXTRA_DIALOG_MESSAGE_ID;
import static com.veltanix.smarthome.commons.utils.Extras.EXTRA_DIALOG_TEXT_ID;
import static com.veltanix.smarthome.commons.utils.Extras.EXTRA_DIALOG_TITLE_ID;
import static com.veltanix.smarthome.commons.utils.Extras.EXTRA_MAXIMUM_VALUE;

/**
 * A dialog with the usual controls: title, a description and a progress bar.
 */
public final class ProgressbarDialogFragment extends DialogFragment {
    public ProgressBar progressBar;
    /**
     * Read once in onCreateDialog as the bar's starting value; changing only this field later does
     * not move a bar that already exists.
     */
    public int progress;
    private int maximum;
    private String message;
    private String instruction;
    private String title;
    private boolean indeterminate;
    /**
     * Starts as an empty implementation and is reset to one on detach, so callback is never null.
     */
    private Callback callback = new EmptyCallback();
    private TextView messageTextView;

    public interface Callback {
    }

    private final class EmptyCallback implements Callback {
    }

    public static ProgressbarDialogFragment newInstance(
            final String title,
            final String instruction,
            final String message,
            final int maximumProgress) {

        final Bundle arguments = new Bundle();

        arguments.putString(EXTRA_DIALOG_TITLE_ID, title);
        arguments.putString(EXTRA_DIALOG_TEXT_ID, instruction);
        arguments.putString(EXTRA_DIALOG_MESSAGE_ID, message);
        arguments.putInt(EXTRA_MAXIMUM_VALUE, maximumProgress);

        final ProgressbarDialogFragment fragment = new ProgressbarDialogFragment();
        fragment.setArguments(arguments);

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

        this.callback = new EmptyCallback();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();

        this.title = arguments.getString(EXTRA_DIALOG_TITLE_ID);
        this.instruction = arguments.getString(EXTRA_DIALOG_TEXT_ID);
        this.message = arguments.getString(EXTRA_DIALOG_MESSAGE_ID);
        this.maximum = arguments.getInt(EXTRA_MAXIMUM_VALUE);

        // Turns off closing by back press or outside touch.
        setCancelable(false);
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);
        if (!TextUtils.isEmpty(this.instruction)) {
            builder.setMessage(this.instruction);
        }

        final View view = View.inflate(getActivity(), R.layout.progress_dialog_view, null);

        this.messageTextView = (TextView) view.findViewById(R.id.message);
        this.messageTextView.setText(this.message);
        this.messageTextView.setVisibility(TextUtils.isEmpty(this.message) ? View.GONE : View.VISIBLE);

        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        this.progressBar.setIndeterminate(indeterminate);
        this.progressBar.setMax(this.maximum);
        // Applies any progress that was set before the dialog was built.
        this.progressBar.setProgress(this.progress);

        builder.setView(view);

        // Adding the button here makes the AlertDialog create it, so onStart can fetch it with
        // getButton.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The auto-dismiss is overriden in onStart. This is just here so the
                // button has the correct text and behavior
            }
        });

        return builder.create();
    }

    @Override
    public final void onStart() {
        super.onStart();

        final AlertDialog dialog = (AlertDialog) getDialog();
        // Null when the fragment has no dialog. Otherwise the dialog has been shown by the time
        // super.onStart returns, so its buttons exist.
        if (dialog != null) {
            final Button button =
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            // A listener set directly on the button replaces the AlertDialog's own handler, which
            // would dismiss the dialog after the click; here a click only calls onCancel.
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    // onCancel below only calls super, so the click does not close the dialog by
                    // itself.
                    onCancel(dialog);
                }
            });
        }
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
