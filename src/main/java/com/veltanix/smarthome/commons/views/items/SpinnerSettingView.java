/*
 * Shows a setting as a row with a title, a summary and a drop-down. The adapter is backed by the
 * view's own items list. Each sticky SpinnerSetting event from EventBus refreshes that list in
 * place, restores the selection without firing the listener, and applies the enabled state.
 */
package com.veltanix.smarthome.commons.views.items;

import android.content.Context;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.settings.SpinnerSetting;
import com.veltanix.smarthome.commons.views.widgets.ExtendedSpinner;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SpinnerSettingView extends RelativeLayout {

    private TextView title;
    private TextView summary;
    /**
     * The adapter holds this list, so it must be changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<Object> items;
    private ArrayAdapter adapter;
    private ExtendedSpinner spinner;

    public SpinnerSettingView(final Context context) {
        super(context);
        inflate(context, R.layout.setting_spinner_view, this);
        items = new ArrayList<>();
        adapter = new ArrayAdapter<>(context, R.layout.settings_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        title = findViewById(R.id.title);
        summary = findViewById(R.id.summary);
        spinner = findViewById(R.id.spinner);
        spinner.setAdapter(adapter);
    }

    /**
     * Selections the user makes reach this listener; selections applied from setting events do
     * not.
     */
    public final void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(SpinnerSetting setting) {
        title.setText(setting.title);
        title.setEnabled(setting.isEnabled());
        final String text = setting.getSummary(getContext());
        summary.setText(text);
        summary.setEnabled(setting.isEnabled());
        summary.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        // Rebuilt only when the contents differ, so repeated events with the same items leave the
        // adapter untouched.
        if (!items.equals(setting.items)) {
            items.clear();
            items.addAll(setting.items);
            adapter.notifyDataSetChanged();
        }
        // Applied after the items are updated so the index refers to the current list, without
        // notifying the listener, as for the switch rows.
        spinner.setSelectionWithoutListener(setting.selection);
        // The spinner is enabled or disabled together with the title and summary.
        spinner.setEnabled(setting.isEnabled());
    }

}
