/*
 * Shows a setting as a row with a title, a summary and a switch. Sticky SwitchSetting events from
 * EventBus set the texts and the checked and enabled states. Toggles made by the user reach the
 * listener given through setOnCheckChangedListener.
 */
package com.veltanix.smarthome.commons.views.items;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.settings.SwitchSetting;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SwitchSettingView extends RelativeLayout {

    private TextView title;
    private TextView summary;
    private SwitchCompat switchButton;
    /**
     * Kept so that it can be reattached after each silent state update.
     */
    private CompoundButton.OnCheckedChangeListener listener;

    public SwitchSettingView(final Context context) {
        super(context);
        inflate(context, R.layout.setting_switch_view, this);
        title = findViewById(R.id.title);
        summary = findViewById(R.id.summary);
        switchButton = findViewById(R.id.switch_button);
    }

    /**
     * Takes effect at once and survives event updates, which reattach whatever listener is stored
     * here.
     */
    public final void setOnCheckChangedListener(final CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
        switchButton.setOnCheckedChangeListener(listener);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(SwitchSetting setting) {
        title.setText(setting.title);
        final String text = setting.getSummary(getContext());
        summary.setText(text);
        summary.setEnabled(setting.isEnabled());
        // Hidden when empty, so the row keeps no blank line for it.
        summary.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        // Update the state without notifying the listener
        switchButton.setOnCheckedChangeListener(null);
        switchButton.setChecked(setting.isChecked());
        switchButton.setOnCheckedChangeListener(listener);
        // A disabled switch blocks user toggles while the setting is disabled.
        switchButton.setEnabled(setting.isEnabled());
    }

}
