/*
 * Base for installation screens that show progress while connecting. It fixes the title to the
 * connect string and turns off both the options menu and the next action. Callers drive its
 * progress bar through setIndeterminate and setProgress. The bar's maximum can come from the
 * fragment arguments. While the screen is resumed, the action bar's up arrow is hidden, and it is
 * shown again on pause.
 */
package com.veltanix.smarthome.ics2000.features.devices.installation;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.Extras;

public abstract class ScreenLoading extends Screen {

	private ProgressBar progressBar;

	@Nullable
	@Override
	final Integer getMenu() {
		// Returning null makes Screen call setHasOptionsMenu(false).
		return null;
	}

	@Override
	final int getTitle() {
		return R.string.connect;
	}

	@Override
	abstract int getLayout();

	@Override
	@CallSuper
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		progressBar = view.findViewById(R.id.progress_bar);
		Bundle args = getArguments();
		// -1 means no maximum was given, whether the arguments or only the key are missing, and
		// the bar then keeps its layout maximum. For example, EXTRA_MAXIMUM_VALUE 10 makes
		// setProgress(5) show half.
		int maximum = args == null ? -1 : args.getInt(Extras.EXTRA_MAXIMUM_VALUE, -1);
		if (progressBar != null && maximum != -1) progressBar.setMax(maximum);
	}

	@Override
	final void onNextPressed() {

	}

	public final void setIndeterminate(boolean indeterminate) {
		if (progressBar != null) progressBar.setIndeterminate(indeterminate);
	}

	public final void setProgress(int progress) {
		if (progressBar != null) progressBar.setProgress(progress);
	}

	@Override
	public void onResume() {
		// Hides the up arrow while loading; onPause shows it again, so the two calls must stay
		// paired.
		super.onResume();
		((AppCompatActivity)getActivity()).getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		((AppCompatActivity)getActivity()).getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
