/*
 * Edit-mode row for a color action. It has two sticky main-thread subscribers: one renders the
 * shared fields (icon, title, subtitle and the move-up button), and the other fills the value view
 * with the action's color and switches the separators. The adapter assigns the delete and move-up
 * listeners on every bind.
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
import com.veltanix.smarthome.commons.utils.color.Colors;
import com.veltanix.smarthome.ics2000.features.actions.ActionViewModel;
import com.veltanix.smarthome.ics2000.features.actions.ColorActionViewModel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * View representing an ActionViewModel
 */

public final class ColorActionEditView extends RelativeLayout {

	private ImageView iconImageView;
	private TextView titleTextView;
	private TextView subtitleTextView;
	private View valueImageView;
	private View separator1;
	private View separator2;
	protected ImageButton deleteButton;
	protected ImageButton upButton;

	public ColorActionEditView(Context context) {
		super(context);
		View.inflate(getContext(), R.layout.action_color_edit_view, this);
		iconImageView = findViewById(android.support.v4.R.id.icon);
		titleTextView = findViewById(R.id.name);
		subtitleTextView = findViewById(R.id.area_description);
		separator1 = findViewById(R.id.separator1);
		valueImageView = findViewById(R.id.value);
		separator2 = findViewById(R.id.separator2);
		deleteButton = findViewById(R.id.delete_button);
		upButton = findViewById(R.id.up_button);
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public final void onEventMainThread(ActionViewModel actionViewModel) {
		iconImageView.setImageResource(actionViewModel.icon);
		// Unlike the subtitle, the title is never hidden, even when it is empty.
		titleTextView.setText(actionViewModel.title);

		String subtitle = actionViewModel.subtitle;
		subtitleTextView.setText(subtitle);
		subtitleTextView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);

		// INVISIBLE keeps the button's space, so the layout stays aligned whether or not moving up
		// is allowed.
		upButton.setVisibility(actionViewModel.isMoveUpVisible ? VISIBLE : INVISIBLE);
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public final void onEventMainThread(ColorActionViewModel actionViewModel) {
		int color = actionViewModel.color;
		// The color is painted as the view's background rather than as an image.
		valueImageView.setBackgroundColor(color);

		// Both separators are shown only when Colors.isBrightColor reports the color as bright.
		// For any other color they are removed from the layout.
		boolean isBright = Colors.isBrightColor(color);
		separator1.setVisibility(isBright ? VISIBLE : GONE);
		separator2.setVisibility(isBright ? VISIBLE : GONE);
	}

	/**
	 * Called by ActionEditAdapter on each bind. The listener forwards the row's current position
	 * to the adapter's callback.
	 */
	public final void setDeleteAction(View.OnClickListener onClickListener) {
		deleteButton.setOnClickListener(onClickListener);
	}

	public final void setUpAction(View.OnClickListener onClickListener) {
		upButton.setOnClickListener(onClickListener);
	}
}
