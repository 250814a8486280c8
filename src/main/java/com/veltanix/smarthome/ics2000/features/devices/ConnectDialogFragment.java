/*
 * Shows a progress dialog for a device connect, with a title, an optional instruction, an optional
 * message line and a progress bar, and reports Cancel presses to the host activity. Title,
 * instruction and message travel through the arguments set in newInstance and are read in
 * onCreate. Progress values and the aborting message can be set before the views exist: they are
 * kept in fields and applied in onCreateDialog. Cancel never dismisses the dialog itself, so the
 * host decides when it closes.
 */
package com.veltanix.smarthome.ics2000.features.devices;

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
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.utils.Extras;

public final class ConnectDialogFragment extends DialogFragment {

	/**
	 * Never null. It starts as a no-op, is replaced only when the attached context implements
	 * Callback, and returns to a no-op on detach, so a later press does not reach a detached
	 * activity.
	 */
	private Callback callback = new EmptyCallback();

	private String title;
	private String instruction;
	private String message;
	private int progress;
	private int maximum;
	private boolean indeterminate;

	private ProgressBar progressBar;
	private TextView messageTextView;

	/**
	 * @param title       the text used as the title.
	 * @param instruction the text used as the instruction.
	 * @param message     the text used as the initial message.
	 */
	public static ConnectDialogFragment newInstance(String title, String instruction, String message) {

		Bundle args = new Bundle();
		args.putString(Extras.EXTRA_DIALOG_TITLE_ID, title);
		args.putString(Extras.EXTRA_DIALOG_TEXT_ID, instruction);
		args.putString(Extras.EXTRA_DIALOG_MESSAGE_ID, message);

		ConnectDialogFragment fragment = new ConnectDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Callback) {
			callback = (Callback) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callback = new EmptyCallback();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		title = args.getString(Extras.EXTRA_DIALOG_TITLE_ID);
		instruction = args.getString(Extras.EXTRA_DIALOG_TEXT_ID);
		message = args.getString(Extras.EXTRA_DIALOG_MESSAGE_ID);
		// Blocks back-press and outside-touch cancellation, so the Cancel button wired in onStart
		// is the only way to cancel.
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);

		if (!TextUtils.isEmpty(instruction)) {
			builder.setMessage(instruction);
		}

		View customView = View.inflate(getActivity(), R.layout.progress_dialog_view, null);

		messageTextView = (TextView) customView.findViewById(R.id.message);
		messageTextView.setText(message);
		// A null or empty message hides the line instead of leaving a blank gap.
		messageTextView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);

		progressBar = (ProgressBar) customView.findViewById(R.id.progress_bar);
		progressBar.setIndeterminate(indeterminate);
		progressBar.setMax(maximum);
		progressBar.setProgress(progress);

		builder.setView(customView);

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener
				() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Handled in onStart().
			}
		});

		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Override the default button behaviour so it doesn't automatically dismiss on click
		final AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			// The buttons exist only once the dialog is shown, which is why the listener is
			// replaced here and not in onCreateDialog. Replacing it keeps the dialog open after
			// the press.
			Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Inform the fragment that the 'cancel' button was pressed.
					onCancel(dialog);
				}
			});
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Reached from the Cancel listener set in onStart. The dialog is not dismissed here; the
		// host is only notified through the callback.
		super.onCancel(dialog);
		callback.onConnectCancelPressed();
	}

	/**
	 * If onCreateDialog has not built the bar yet, the value is stored and applied there;
	 * otherwise it goes to the bar directly.
	 */
	public void setProgress(int value) {
		if (progressBar == null) {
			progress = value;
		} else {
			progressBar.setProgress(value);
		}
	}

	public void setMaxProgress(int value) {
		if (progressBar == null) {
			maximum = value;
		} else {
			progressBar.setMax(value);
		}
	}

	public void setIndeterminate(boolean value) {
		if (progressBar == null) {
			indeterminate = value;
		} else {
			progressBar.setIndeterminate(value);
		}
	}

	/**
	 * Shows the aborting text and makes the line visible. If the views are not built yet, the text
	 * is stored for onCreateDialog instead.
	 */
	public void setAbortingMessage() {
		if (messageTextView == null) {
			message = ApplicationContext.getInstance().getString(R.string.aborting);
		} else {
			messageTextView.setText(R.string.aborting);
			messageTextView.setVisibility(View.VISIBLE);
		}
	}

	public void disableCancel() {
		// Does nothing if the dialog has not been created yet.
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			button.setEnabled(false);
		}
	}

	public interface Callback {

		void onConnectCancelPressed();
	}

	private final class EmptyCallback implements Callback {

		@Override
		public void onConnectCancelPressed() {
			// Empty
		}
	}
}
