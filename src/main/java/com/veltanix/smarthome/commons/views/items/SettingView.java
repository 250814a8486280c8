/*
 * Shows a setting row with a title, an optional summary and an arrow, refreshed from sticky
 * Setting events that EventBus delivers on the main thread.
 */
package com.veltanix.smarthome.commons.views.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.settings.Setting;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SettingView extends RelativeLayout {

	private TextView title;
	private TextView summary;
	private ImageView arrow;

	public SettingView(Context context) {
		super(context);
		inflate(context, R.layout.setting_view, this);
		title = findViewById(R.id.title);
		summary = findViewById(R.id.summary);
		arrow = findViewById(R.id.arrow);
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public final void onEventMainThread(Setting setting) {
		title.setText(setting.title);
		title.setEnabled(setting.isEnabled());
		final String text = setting.getSummary(getContext());
		summary.setText(text);
		summary.setEnabled(setting.isEnabled());
		// GONE takes an empty summary out of the layout, so the row keeps no blank line for it.
		summary.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
		// INVISIBLE rather than GONE keeps the arrow's space, so rows line up whether they are
		// clickable or not.
		arrow.setVisibility(setting.clickable ? View.VISIBLE : View.INVISIBLE);
	}

}
