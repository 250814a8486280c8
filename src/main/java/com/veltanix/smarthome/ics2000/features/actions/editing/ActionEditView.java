/*
 * Edit-mode row for a generic action. The constructor inflates the layout and caches its views.
 * The sticky main-thread subscriber shows the icon, title, subtitle and value, hiding any text
 * that is empty, and shows the move-up button only when the model allows it. ActionEditAdapter
 * installs the delete and move-up listeners on each bind.
 */
package com.veltanix.smarthome.ics2000.features.actions.editing;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ics2000.features.actions.ActionViewModel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * RelativeLayout representing an ActionViewModel for use in a ListView
 */

public final class ActionEditView extends RelativeLayout {

	protected ImageView iconImageView;
	protected TextView titleTextView;
	protected TextView subtitleTextView;
	protected TextView valueTextView;
	protected ImageButton deleteButton;
	protected ImageButton upButton;

	public ActionEditView(final Context context) {
		super(context);
		View.inflate(getContext(), R.layout.action_edit_view, this);
		iconImageView = findViewById(android.support.v4.R.id.icon);
		titleTextView = findViewById(R.id.name);
		subtitleTextView = findViewById(R.id.area_description);
		valueTextView = findViewById(R.id.value);
		deleteButton = findViewById(R.id.delete_button);
		upButton = findViewById(R.id.up_button);
	}

	/**
	 * Called whenever the content of the actionViewModel changes
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public final void onEventMainThread(ActionViewModel actionViewModel) {
		iconImageView.setImageResource(actionViewModel.icon);

		String title = actionViewModel.title;
		titleTextView.setText(title);
		// GONE removes an empty field from the layout entirely, so the remaining lines close up.
		titleTextView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);

		String subtitle = actionViewModel.subtitle;
		subtitleTextView.setText(subtitle);
		subtitleTextView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);

		String description = actionViewModel.description;
		valueTextView.setText(description);
		valueTextView.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);

		// INVISIBLE instead of GONE keeps the button's space, so the row's layout does not shift
		// between rows that can move up and rows that cannot.
		upButton.setVisibility(actionViewModel.isMoveUpVisible ? VISIBLE : INVISIBLE);
	}

	/**
	 * Each call replaces the previous listener, because a button holds only one click listener.
	 */
	public final void setOnDeleteClickListener(View.OnClickListener onClickListener) {
		deleteButton.setOnClickListener(onClickListener);
	}

	public final void setOnMoveUpClickListener(View.OnClickListener onClickListener) {
		upButton.setOnClickListener(onClickListener);
	}
}
