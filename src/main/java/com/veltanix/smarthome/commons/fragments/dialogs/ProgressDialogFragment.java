/*
 * Shows a progress dialog whose bar fills over a fixed duration, with an optional caption. The
 * caption comes from a string resource id or a plain string in the arguments. The duration comes
 * from the EXTRA_SECONDS entry and is used as milliseconds; zero gives an indeterminate bar.
 * createBuilder inflates the view and adds it to the builder from AlertDialogFragment, onStart
 * starts a CountDownTimer that moves the bar, and onStop or onCancel stops it. setCaption can
 * change the caption before or after the view exists.
 */
package com.veltanix.smarthome.commons.fragments.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.ViewUtils;

import static com.veltanix.smarthome.commons.utils.Extras.EXTRA_DIALOG_CAPTION;
import static com.veltanix.smarthome.commons.utils.Extras.EXTRA_DIALOG_CAPTION_ID;
import static com.veltanix.smarthome.commons.utils.Extras.EXTRA_DIALOG_MESSAGE;
import static com.veltanix.smarthome.commons.utils.Extras.EXTRA_DIALOG_TITLE;
import static com.veltanix.smarthome.commons.utils.Extras.EXTRA_SECONDS;

public class ProgressDialogFragment extends AlertDialogFragment {

    /**
     * Package-private and set in createBuilder; the timer from createCountDownTimer updates it.
     */
    ProgressBar progressBar;
    CountDownTimer timer;
    private int countDownMillis;
    private String message;
    private TextView messageTextView;

    public static ProgressDialogFragment newInstance(final String title, final String instruction, final String message) {
        final ProgressDialogFragment fragment = new ProgressDialogFragment();

        final Bundle extras = new Bundle();

        extras.putString(EXTRA_DIALOG_TITLE, title);
        extras.putString(EXTRA_DIALOG_MESSAGE, instruction);
        extras.putString(EXTRA_DIALOG_CAPTION, message);
        // Read back in onCreate as the countdown length in milliseconds, so 90000 makes the bar
        // fill in 90 seconds.
        extras.putInt(EXTRA_SECONDS, 90000);

        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();
        // With no arguments, the fragment dismisses itself at once and the fields keep their
        // defaults.
        if (extras == null) {
            Log.w("Missing arguments!");
            dismiss();
            return;
        }

        // A resource id takes precedence over a plain caption string when both are present.
        this.message = extras.containsKey(EXTRA_DIALOG_CAPTION_ID)
                ? getString(extras.getInt(EXTRA_DIALOG_CAPTION_ID))
                : extras.getString(EXTRA_DIALOG_CAPTION);

        this.countDownMillis = extras.getInt(EXTRA_SECONDS);
    }

    @Override
    protected final AlertDialog.Builder createBuilder(final Bundle savedState) {
        final View view = View.inflate(getActivity(),  R.layout.progress_dialog_view, null);

        this.messageTextView = (TextView) view.findViewById(R.id.message);
        this.messageTextView.setText(this.message);
        this.messageTextView.setVisibility(TextUtils.isEmpty(this.message) ? View.GONE : View.VISIBLE);

        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // A duration of 0 means there is no countdown: the bar spins instead, and onStart starts
        // no timer.
        this.progressBar.setIndeterminate(this.countDownMillis == 0);
        this.progressBar.setMax(this.countDownMillis);

        // With no buttons, the view gets 25, converted by ViewUtils.getPixels, as bottom padding;
        // otherwise the layout's own padding is kept.
        if (!hasButtons()) {
            view.setPadding(
                    view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                    ViewUtils.getPixels(25, getContext()));
        }

        final AlertDialog.Builder builder = super.createBuilder(savedState);
        builder.setView(view);

        return builder;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new timer is created on each start, so after a stop and a restart the bar counts the
        // full duration again from zero.
        if (this.countDownMillis > 0) {
            this.timer = createCountDownTimer(this.countDownMillis);
            this.timer.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        final CountDownTimer timer = this.timer;
        if (timer != null) {
            timer.cancel();
            // Calling onFinish directly fills the bar to its maximum, because cancel alone does
            // not run it.
            timer.onFinish();
        }
    }


    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);

        // Only cancels the timer; unlike onStop, it does not fill the bar.
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    final CountDownTimer createCountDownTimer(final int millisToCountDown) {
        // Ticks every 100 ms, and the progress is the elapsed time: a total of 90000 with 60000
        // left gives 30000, a third of the bar.
        return new CountDownTimer(millisToCountDown, 100) {
            @Override
            public final void onTick(long millisUntilFinished) {
                // Posted to the UI thread because the bar is a view; getActivity() must still be
                // non-null when a tick arrives.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress((int) (millisToCountDown - millisUntilFinished));
                    }
                });
            }

            @Override
            public final void onFinish() {
                progressBar.setProgress(millisToCountDown);
            }
        };
    }

    /**
     * Resolves the resource to text and passes it to the CharSequence overload.
     */
    public final void setCaption(int resId) {
        this.setCaption(this.getString(resId));
    }

    /**
     * Before createBuilder has built the view, the caption is stored and applied at build time.
     * Afterwards the visible text and its visibility change.
     */
    public final void setCaption(final CharSequence caption) {
        if (this.messageTextView == null) {
            // In this branch the caption must be non-null, because it is turned into a String.
            this.message = caption.toString();
        } else {
            this.messageTextView.setText(caption);
            this.messageTextView.setVisibility(TextUtils.isEmpty(caption) ? View.GONE : View.VISIBLE);
        }
    }
}
