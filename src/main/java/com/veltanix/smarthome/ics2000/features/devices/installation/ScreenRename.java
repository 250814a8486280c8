/*
 * Base for the screen that lets the user name a newly connected device. The name field is
 * prefilled from the EXTRA_NAME argument and read back through getName. The keyboard is hidden
 * when the field loses focus or when the user taps elsewhere on the root view. A progress bar is
 * bound for subclasses, and the next action stays abstract.
 */
package com.veltanix.smarthome.ics2000.features.devices.installation;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Keyboard;

public abstract class ScreenRename extends Screen {

	ProgressBar progressBar;
	private EditText nameText;

	@Override
	int getLayout() {
		return R.layout.fragment_install_zigbee_device_rename;
	}

	@Override
	final int getTitle() {
		return R.string.successfully_connected;
	}

	@Override
	@CallSuper
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Requires arguments to be set before the view is created.
		String name = getArguments().getString(Extras.EXTRA_NAME);
		// The layout must contain device_name, because unlike the buttons this view is not
		// null-checked.
		nameText = view.findViewById(R.id.device_name);
		nameText.setText(name);
		nameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) hideKeyBoard();
			}
		});

		// Taps on the root view outside the field dismiss the keyboard.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBoard();
			}
		});

		progressBar = view.findViewById(R.id.progress_bar);
	}

	@Nullable
	public final String getName() {
		// Returns null before the view is created, and the current text, possibly empty,
		// afterwards.
		if (nameText == null) return null;
		return nameText.getText().toString();
	}

	final void hideKeyBoard() {
		Keyboard.hideFrom(getContext(), nameText);
	}
}
