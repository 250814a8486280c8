/*
 * Shows one plain action row: an icon, a title, an optional area subtitle and an optional value
 * text, inflated from action_view on a white background. Its handler repaints every field from an
 * ActionViewModel, so calling it again fully refreshes the row.
 */
package com.veltanix.smarthome.ics2000.features.actions;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ActionView extends RelativeLayout {
    private ImageView iconImageView;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private TextView valueTextView;

    public ActionView(final Context context) {
        super(context);
        inflate(getContext(), R.layout.action_view, this);
        setBackgroundColor(Color.WHITE);
        iconImageView = (ImageView) findViewById(android.support.v4.R.id.icon);
        titleTextView = (TextView) findViewById(R.id.name);
        subtitleTextView = (TextView) findViewById(R.id.area_description);
        valueTextView = (TextView) findViewById(R.id.value);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ActionViewModel viewModel) {
        // Looping actions show the warning icon tinted red instead of their own icon, which is
        // tinted grey.
        iconImageView.setImageResource(viewModel.isLooper ? R.drawable.status_warning : viewModel.icon);
        DrawableCompat.setTint(iconImageView.getDrawable(), ContextCompat.getColor(getContext(), viewModel.isLooper ? R.color.RedMonza : R.color.GreyBoulder));
        titleTextView.setText(viewModel.title);

        String subtitle = viewModel.subtitle;
        boolean subtitleEmpty = TextUtils.isEmpty(subtitle);
        subtitleTextView.setText(subtitle);
        // Empty or null text hides the view with GONE so it takes no space; the value text below
        // follows the same rule.
        subtitleTextView.setVisibility(subtitleEmpty ? GONE : VISIBLE);

        String valueText = viewModel.description;
        valueTextView.setText(valueText);
        valueTextView.setVisibility(TextUtils.isEmpty(valueText) ? GONE : VISIBLE);
    }
}
