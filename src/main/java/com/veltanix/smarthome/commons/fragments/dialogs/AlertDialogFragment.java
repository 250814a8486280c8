/*
 * An alert dialog whose title, message and three button texts are fixed in onCreate from the
 * arguments. A resource-ID key takes precedence over the plain-text key. onCreateDialog builds the
 * dialog through the overridable createBuilder, which adds only buttons with non-empty text. Host
 * listeners are picked up in onAttach and dropped in onDetach. The public setters act on the live
 * dialog, except setTitle, which stores the title until the dialog exists.
 */
package com.veltanix.smarthome.commons.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.veltanix.smarthome.commons.utils.Extras;

/**
 * Standard alert dialog fragment. Can be initialized with various useful states, like title,
 * message and button text's.
 *
 * Can also retrieve click events from interface {@link DialogInterface.OnClickListener}
 * and {@link DialogInterface.OnCancelListener} from the host activity.
 */
public class AlertDialogFragment extends DebuggableDialogFragment {

    private CharSequence titleText;
    private CharSequence messageText;
    private CharSequence positiveButtonText;
    private CharSequence neutralButtonText;
    private CharSequence negativeButtonText;

    private OnClickListener onClickListener;
    private OnCancelListener onCancelListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnClickListener) {
            onClickListener = (OnClickListener) context;
        }

        if (context instanceof OnCancelListener) {
            onCancelListener = (OnCancelListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses must call setArguments before the fragment is created, as the newInstance
        // factories here do.
        Bundle bundle = getArguments();
        if (bundle == null) {
            // Without arguments no texts exist, so creation fails here.
            throw new NullPointerException(this + " requires arguments!");
        }

        // When the *_ID key is present its string resource is used; otherwise the plain
        // CharSequence is read, which is null if that key is absent too.
        titleText = bundle.containsKey(Extras.EXTRA_DIALOG_TITLE_ID)
                ? getString(bundle.getInt(Extras.EXTRA_DIALOG_TITLE_ID))
                : bundle.getCharSequence(Extras.EXTRA_DIALOG_TITLE);

        messageText = bundle.containsKey(Extras.EXTRA_DIALOG_MESSAGE_ID)
                ? getString(bundle.getInt(Extras.EXTRA_DIALOG_MESSAGE_ID))
                : bundle.getCharSequence(Extras.EXTRA_DIALOG_MESSAGE);

        positiveButtonText = bundle.containsKey(Extras.EXTRA_DIALOG_POSITIVE_BUTTON_TEXT_ID)
                ? getString(bundle.getInt(Extras.EXTRA_DIALOG_POSITIVE_BUTTON_TEXT_ID))
                : bundle.getCharSequence(Extras.EXTRA_DIALOG_POSITIVE_BUTTON_TEXT);

        neutralButtonText = bundle.containsKey(Extras.EXTRA_DIALOG_NEUTRAL_BUTTON_TEXT_ID)
                ? getString(bundle.getInt(Extras.EXTRA_DIALOG_NEUTRAL_BUTTON_TEXT_ID))
                : bundle.getCharSequence(Extras.EXTRA_DIALOG_NEUTRAL_BUTTON_TEXT);

        negativeButtonText = bundle.containsKey(Extras.EXTRA_DIALOG_NEGATIVE_BUTTON_TEXT_ID)
                ? getString(bundle.getInt(Extras.EXTRA_DIALOG_NEGATIVE_BUTTON_TEXT_ID))
                : bundle.getCharSequence(Extras.EXTRA_DIALOG_NEGATIVE_BUTTON_TEXT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = createBuilder(savedInstanceState);
        return builder.create();
    }

    /**
     * Subclasses can override this to add to the builder; the listeners found in onAttach are
     * wired in here, so it must run after attachment.
     */
    protected AlertDialog.Builder createBuilder(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(titleText);
        builder.setMessage(messageText);
        // A null or empty text leaves the button out entirely.
        if (TextUtils.isEmpty(positiveButtonText) == false) {
            builder.setPositiveButton(positiveButtonText, onClickListener);
        }
        if (TextUtils.isEmpty(negativeButtonText) == false) {
            // The negative button reports the click to the host and then runs this fragment's
            // onCancel, so a cancel listener also hears about it.
            OnClickListener listener = new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onClickListener != null) {
                        onClickListener.onClick(dialog, which);
                    }

                    if (onCancelListener != null) {
                        onCancel(dialog);
                    }
                }
            };
            builder.setNegativeButton(negativeButtonText, listener);
        }

        if (TextUtils.isEmpty(neutralButtonText) == false) {
            builder.setNeutralButton(neutralButtonText, onClickListener);
        }

        // Without a cancel listener the dialog cannot be dismissed by back press or an outside
        // touch, only through its buttons.
        setCancelable(onCancelListener != null);
        return builder;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onClickListener = null;
        onCancelListener = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }

    @Override
    public final AlertDialog getDialog() {
        // The cast holds because onCreateDialog always returns an AlertDialog from the builder.
        return (AlertDialog) super.getDialog();
    }

    /**
     * Before the dialog exists the answer comes from the button texts; afterwards it comes from
     * which buttons are actually visible.
     */
    public final boolean hasButtons() {
        AlertDialog dialog = (AlertDialog) super.getDialog();
        if (dialog == null) {
            return TextUtils.isEmpty(positiveButtonText) == false
                    || TextUtils.isEmpty(neutralButtonText) == false
                    || TextUtils.isEmpty(negativeButtonText) == false;
        }

        return isVisible(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
                || isVisible(dialog.getButton(DialogInterface.BUTTON_NEUTRAL))
                || isVisible(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
    }

    private static boolean isVisible(Button button) {
        return button != null && button.getVisibility() == View.VISIBLE;
    }

    /**
     * Before creation the title is stored for createBuilder to use; afterwards only the live
     * dialog changes.
     */
    public final void setTitle(CharSequence title) {
        AlertDialog dialog = (AlertDialog) super.getDialog();
        if (dialog == null) {
            titleText = title;
        } else {
            dialog.setTitle(title);
        }
    }

    /**
     * Does nothing until the dialog exists. A View.OnClickListener replaces the dialog's own
     * button handling, so the button no longer dismisses the dialog by itself.
     */
    public final void setButton(int which, CharSequence text, View.OnClickListener listener) {
        AlertDialog dialog = (AlertDialog) super.getDialog();
        if (dialog != null) {
            Button button = dialog.getButton(which);
            button.setText(text);
            button.setOnClickListener(listener);
        }
    }

    public final void setEnabled(int which, boolean enabled) {
        AlertDialog dialog = (AlertDialog) super.getDialog();
        if (dialog != null) {
            Button button = dialog.getButton(which);
            button.setEnabled(enabled);
        }
    }

    /**
     * The neutral text is stored as null, so no neutral button is shown.
     */
    public static AlertDialogFragment newInstance(CharSequence title, CharSequence message,
                                                  CharSequence positiveButtonText, CharSequence negativeButtonText) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence(Extras.EXTRA_DIALOG_TITLE, title);
        bundle.putCharSequence(Extras.EXTRA_DIALOG_MESSAGE, message);
        bundle.putCharSequence(Extras.EXTRA_DIALOG_POSITIVE_BUTTON_TEXT, positiveButtonText);
        bundle.putCharSequence(Extras.EXTRA_DIALOG_NEUTRAL_BUTTON_TEXT, null);
        bundle.putCharSequence(Extras.EXTRA_DIALOG_NEGATIVE_BUTTON_TEXT, negativeButtonText);

        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
