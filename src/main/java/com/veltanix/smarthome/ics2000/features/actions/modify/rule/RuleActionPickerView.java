/*
 * View for picking a rule action, with a checkbox, the rule's name and enable and disable image
 * buttons. It has two sticky EventBus subscribers that run on the main thread. One mirrors a live
 * Rule's current state. The other binds a RuleActionEdit for editing, hiding the checkbox and
 * wiring the buttons straight to the model. In picking mode, callers supply click listeners
 * through the two setters, and the Checkable calls drive the checkbox.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify.rule;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Rule;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class RuleActionPickerView extends RelativeLayout implements Checkable {
    private CheckBox checkbox;

    private TextView title;
    private ImageButton enableButton;
    private ImageButton disableButton;

    public RuleActionPickerView(Context context) {
        super(context);
        inflate(getContext(), R.layout.action_rule_view, this);

        this.checkbox = (CheckBox) findViewById(R.id.checkbox);

        this.title = (TextView) findViewById(R.id.name);
        this.enableButton = (ImageButton) findViewById(R.id.on);
        this.disableButton = (ImageButton) findViewById(R.id.off);
    }

    public final void setEnableAction(OnClickListener listener) {
        enableButton.setOnClickListener(listener);
    }

    public final void setDisableAction(OnClickListener listener) {
        disableButton.setOnClickListener(listener);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(Rule rule) {
        this.title.setText(rule.getName());

        // Selection follows the rule's state at index 0, so a value equal to neither constant
        // leaves both buttons unselected.
        this.enableButton.setSelected(Rule.VALUE_ENABLED.equals(rule.getState(0)));
        this.disableButton.setSelected(Rule.VALUE_DISABLED.equals(rule.getState(0)));
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(final RuleActionEdit viewModel) {
        // The selected state is read from the model once, when it is posted. The listeners
        // installed here replace any set through setEnableAction or setDisableAction, so in edit
        // mode taps go only to the model.
        checkbox.setVisibility(View.GONE);
        this.title.setText(viewModel.name);

        this.enableButton.setSelected(viewModel.isEnabled());
        this.enableButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onEnable();
            }
        });

        this.disableButton.setSelected(viewModel.isDisabled());
        this.disableButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onDisable();
            }
        });
    }

    @Override
    public final void setChecked(boolean checked) {
        checkbox.setChecked(checked);
        // INVISIBLE rather than GONE keeps the checkbox's space, so the layout does not shift when
        // the box is unchecked. Calling this after the edit subscriber brings the checkbox back
        // from GONE.
        checkbox.setVisibility(checked ? VISIBLE : INVISIBLE);
    }

    @Override
    public final boolean isChecked() {
        return checkbox.isChecked();
    }

    @Override
    public final void toggle() {
        this.setChecked(!this.isChecked());
    }


}
