/*
 * Abstract base for the installation flow's fragment screens. A subclass supplies a layout, a
 * title string resource and a next action. This base inflates the layout, wires up whichever
 * previous, neutral and next buttons the layout contains, sets the activity title on each resume,
 * and pushes follow-up screens through FragmentUtils. Buttons missing from the layout stay null,
 * so every later use checks for null. The options menu defaults to R.menu.installation, and a
 * subclass that returns null from getMenu turns the menu off.
 */
package com.veltanix.smarthome.ics2000.features.devices.installation;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.fragments.DebuggableFragment;
import com.veltanix.smarthome.commons.fragments.FragmentUtils;

public abstract class Screen extends DebuggableFragment {

	Button back;
	Button neutral;
	Button next;

	abstract int getLayout();

	abstract int getTitle();

	Integer getMenu() {
		return R.menu.installation;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The framework calls onCreateOptionsMenu only when this flag is true, so a null getMenu
		// never reaches the inflate call below.
		setHasOptionsMenu(getMenu() != null);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The 0 branch only avoids unboxing null, because with a null menu the options menu was
		// disabled in onCreate.
		inflater.inflate(getMenu() == null ? 0 : getMenu(), menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(getLayout(), container, false);
	}

	@Override
	@CallSuper
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Each button id is optional: findViewById returns null when the layout lacks it, and that
		// button is left unwired.
		back = view.findViewById(R.id.button_previous);
		neutral = view.findViewById(R.id.button_neutral);
		next = view.findViewById(R.id.button_next);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		if (neutral != null) {
			neutral.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onNeutralPressed();
				}
			});
		}

		if (next != null) {
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onNextPressed();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is set on every resume, so returning to this screen from the back stack
		// restores its own title.
		getActivity().setTitle(getTitle());
	}

	/**
	 * Enables or disables all three navigation buttons together and skips any button the layout
	 * does not have.
	 */
	public final void setButtonsEnabled(boolean enabled) {
		if (back != null) back.setEnabled(enabled);
		if (neutral != null) neutral.setEnabled(enabled);
		if (next != null) next.setEnabled(enabled);
	}

	/**
	 * The default does nothing; override it to react to the neutral button.
	 */
	void onNeutralPressed() {

	}

	abstract void onNextPressed();

	/**
	 * The default hands the press to the activity's own back handling.
	 */
	void onBackPressed() {
		getActivity().onBackPressed();
	}

	/**
	 * Pushes through this fragment's own fragment manager with a null tag.
	 */
	final void push(Fragment fragment) {
		FragmentUtils.push(getFragmentManager(), fragment, null);
	}

	final void push(Fragment fragment, String tag) {
		FragmentUtils.push(getFragmentManager(), fragment, tag);
	}
}
