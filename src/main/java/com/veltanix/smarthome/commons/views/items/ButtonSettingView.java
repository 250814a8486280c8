/*
 * Shows a setting as a button row whose caption and enabled state come from ButtonSetting events
 * received through EventBus.
 */
package com.veltanix.smarthome.commons.views.items;

import android.content.Context;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.settings.ButtonSetting;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ButtonSettingView extends RelativeLayout {

	private Button title;

	public ButtonSettingView(Context context) {
		super(context);
		inflate(context, R.layout.setting_button_view, this);
		title = findViewById(R.id.title);
		title.setClickable(false);
	}

	/**
	 * Sticky, so once registered the view receives the last posted ButtonSetting at once; it runs
	 * on the main thread because it changes views.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public final void onEventMainThread(ButtonSetting setting) {
		title.setText(setting.title);
		title.setEnabled(setting.isEnabled());
	}

}
