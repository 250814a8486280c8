/*
 * Shows an action row whose value is a colour swatch rather than text, inflated from
 * action_color_view. One handler repaints the icon, title and subtitle from any ActionViewModel;
 * the other paints the swatch from a ColorActionViewModel. Both are EventBus subscribers on the
 * main thread, and a ColorActionViewModel carries the data for both.
 */
package com.veltanix.smarthome.ics2000.features.actions;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.color.Colors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ColorActionView extends RelativeLayout {
    private ImageView iconImageView;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private View separator1;
    private View valueImageView;

    public ColorActionView(final Context context) {
        super(context);
        inflate(getContext(), R.layout.action_color_view, this);
        iconImageView = (ImageView) findViewById(android.support.v4.R.id.icon);
        titleTextView = (TextView) findViewById(R.id.name);
        subtitleTextView = (TextView) findViewById(R.id.area_description);
        separator1 = findViewById(R.id.separator1);
        valueImageView = findViewById(R.id.value);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ActionViewModel viewModel) {
        // Looping actions get the red-tinted warning icon; all others show their own icon tinted
        // grey.
        iconImageView.setImageResource(viewModel.isLooper ? R.drawable.status_warning : viewModel.icon);
        DrawableCompat.setTint(iconImageView.getDrawable(), ContextCompat.getColor(getContext(), viewModel.isLooper ? R.color.RedMonza : R.color.GreyBoulder));
        titleTextView.setText(viewModel.title);

        String subtitle = viewModel.subtitle;
        subtitleTextView.setText(subtitle);
        // An empty subtitle is hidden with GONE so it takes no space; unlike ActionView, this row
        // shows no description text.
        subtitleTextView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ColorActionViewModel viewModel) {
        int color = viewModel.color;
        // The swatch is a plain view whose background is set to the colour, alpha included.
        valueImageView.setBackgroundColor(color);

        boolean brightColor = Colors.isBrightColor(color);
        // separator1 is shown only for colours that Colors.isBrightColor calls bright and is
        // hidden otherwise.
        separator1.setVisibility(brightColor ? VISIBLE : GONE);
    }
}
