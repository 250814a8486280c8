/*
 * Shows a ColorEffectActionViewModel as a read-only row. The constructor inflates the layout and
 * caches its child views. The sticky main-thread EventBus subscriber then copies the model's icon,
 * title, subtitle, effect name and effect description into those views, and tints a color swatch.
 * Because the subscription is sticky, a view that registers late still receives the most recently
 * posted model.
 */
package com.veltanix.smarthome.ics2000.features.actions;

import android.content.Context;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * View representing a ColorEffectActionViewModel
 */

public final class EffectActionView extends RelativeLayout {

	private ImageView iconImageView;
	private TextView effectNameTextView;
	private TextView effectDescriptionTextView;
	private ImageView effectColorImageView;
	private TextView titleTextView;
	private TextView subtitleTextView;

	public EffectActionView(Context context) {
		super(context);
		// Inflating into this attaches the layout's children to this view, so the findViewById
		// calls below must come after it.
		View.inflate(getContext(), R.layout.view_action_effect, this);
		iconImageView = findViewById(android.support.v4.R.id.icon);
		titleTextView = findViewById(R.id.name);
		subtitleTextView = findViewById(R.id.area_description);
		effectNameTextView = findViewById(R.id.effect_name);
		effectDescriptionTextView = findViewById(R.id.effect_description);
		effectColorImageView = findViewById(R.id.effect_color);
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public final void onEventMainThread(ColorEffectActionViewModel actionViewModel) {
		iconImageView.setImageResource(actionViewModel.icon);
		titleTextView.setText(actionViewModel.title);

		String subtitle = actionViewModel.subtitle;
		subtitleTextView.setText(subtitle);
		// An empty or null subtitle is set to GONE, so the row collapses instead of leaving a
		// blank line.
		subtitleTextView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);

		effectNameTextView.setText(actionViewModel.getEffectName());
		effectDescriptionTextView.setText(actionViewModel.getEffectDescription());

		Integer effectColor = actionViewModel.getEffectColor();
		// A null effect color means there is nothing to tint, so the swatch is removed from the
		// layout.
		if (effectColor == null) {
			effectColorImageView.setVisibility(GONE);

		} else {
			// Wrapping and mutating gives this view its own drawable instance, so the tint below
			// does not change the same drawable resource used by other views.
			effectColorImageView.setImageDrawable(DrawableCompat.wrap(effectColorImageView.getDrawable()).mutate());
			DrawableCompat.setTint(effectColorImageView.getDrawable(), effectColor);
			effectColorImageView.setVisibility(VISIBLE);
		}
	}
}
