/*
 * Edit-mode row for a color effect action. It combines the read-only effect layout with delete and
 * move-up buttons. The sticky main-thread subscriber fills in the icon, title, subtitle, effect
 * name and effect description, tints the effect swatch, and toggles the move-up button.
 * ActionEditAdapter creates these rows for type 2 and sets their listeners each time a row is
 * bound.
 */
package com.veltanix.smarthome.ics2000.features.actions.editing;

import android.content.Context;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ics2000.features.actions.ColorEffectActionViewModel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * View for displaying an effect action, in edit mode.
 */

public final class EffectActionEditView extends RelativeLayout {

	private ImageView iconImageView;
	private TextView effectNameTextView;
	private TextView effectDescriptionTextView;
	private ImageView effectColorImageView;
	private TextView titleTextView;
	private TextView subtitleTextView;
	protected ImageButton deleteButton;
	protected ImageButton upButton;

	public EffectActionEditView(Context context) {
		super(context);
		// The layout must be inflated into this view before the findViewById lookups, or they
		// return null.
		View.inflate(getContext(), R.layout.view_action_edit_effect, this);
		iconImageView = findViewById(android.support.v4.R.id.icon);
		titleTextView = findViewById(R.id.name);
		subtitleTextView = findViewById(R.id.area_description);
		effectNameTextView = findViewById(R.id.effect_name);
		effectDescriptionTextView = findViewById(R.id.effect_description);
		effectColorImageView = findViewById(R.id.effect_color);
		deleteButton = findViewById(R.id.delete_button);
		upButton = findViewById(R.id.up_button);
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public final void onEventMainThread(ColorEffectActionViewModel actionViewModel) {
		iconImageView.setImageResource(actionViewModel.icon);
		titleTextView.setText(actionViewModel.title);

		String subtitle = actionViewModel.subtitle;
		subtitleTextView.setText(subtitle);
		// An empty or null subtitle is removed from the layout, while the title is always shown.
		subtitleTextView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);

		effectNameTextView.setText(actionViewModel.getEffectName());
		effectDescriptionTextView.setText(actionViewModel.getEffectDescription());

		Integer effectColor = actionViewModel.getEffectColor();
		// With no effect color, the swatch is hidden and its drawable is left untouched.
		if (effectColor == null) {
			effectColorImageView.setVisibility(GONE);

		} else {
			// wrap followed by mutate gives this row a private drawable, so tinting it does not
			// change the same resource used by other rows.
			effectColorImageView.setImageDrawable(DrawableCompat.wrap(effectColorImageView.getDrawable()).mutate());
			DrawableCompat.setTint(effectColorImageView.getDrawable(), effectColor);
			effectColorImageView.setVisibility(VISIBLE);
		}

		// INVISIBLE keeps the button's slot, so rows line up whether or not moving up is possible.
		upButton.setVisibility(actionViewModel.isMoveUpVisible ? VISIBLE : INVISIBLE);
	}

	/**
	 * Replaces any earlier delete listener. The adapter sets a new one on every bind, so the row
	 * always reports its current position.
	 */
	public final void setDeleteAction(View.OnClickListener onClickListener) {
		deleteButton.setOnClickListener(onClickListener);
	}

	public final void setUpAction(View.OnClickListener onClickListener) {
		upButton.setOnClickListener(onClickListener);
	}
}
