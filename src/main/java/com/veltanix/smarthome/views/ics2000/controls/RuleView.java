/*
 * Shows a rule's name and an on/off switch. Both can be filled from a sticky Rule event or a
 * sticky RuleViewModel event. Both handlers write the same two widgets, so whichever event is
 * delivered last decides what is shown. The owner reacts to toggles through
 * setOnCheckChangedListener.
 */
package com.veltanix.smarthome.views.ics2000.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.views.widgets.ExtendedSwitch;
import com.veltanix.smarthome.ics2000.features.rules.RuleViewModel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class RuleView extends RelativeLayout {

    private TextView nameView;
    private ExtendedSwitch toggleButton;

    public RuleView(Context context) {
        super(context);

        View.inflate(getContext(), R.layout.rule_item, this);
        // The white background is set on this view, which makes the whole row opaque.
        setBackgroundColor(Color.WHITE);

        nameView = (TextView) findViewById(R.id.name);
        toggleButton = (ExtendedSwitch) findViewById(R.id.toggle_button);
    }

    public void setOnCheckChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        // The listener is handed to the switch as given, with no wrapper of its own.
        this.toggleButton.setOnCheckedChangeListener(listener);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Rule rule) {
        nameView.setText(rule.getName());
        toggleButton.setChecked(rule.isActive());
    }

    /**
     * RuleViewModel carries name and enabled as plain fields. These map onto the same widgets that
     * Rule fills through getName and isActive.
     */
    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RuleViewModel viewModel) {
        nameView.setText(viewModel.name);
        toggleButton.setChecked(viewModel.enabled);
    }
}
