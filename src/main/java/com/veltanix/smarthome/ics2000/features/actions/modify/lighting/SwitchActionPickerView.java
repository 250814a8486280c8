/*
 * Shows one switch row with a checkbox, an icon, a name and on/off buttons, filled by sticky
 * EventBus events delivered on the main thread. A Switch event shows the device's icon, name and
 * live on/off state. A SwitchActionEdit event hides the checkbox, shows the view model's name and
 * selection, and routes button clicks to the view model. This replaces any listeners set through
 * setOnAction or setOffAction. The checkbox alone holds the Checkable state.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify.lighting;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices._433.Switch;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SwitchActionPickerView extends RelativeLayout implements Checkable {

    private CheckBox checkbox;
    private ImageView iconImage;
    private TextView title;
    private ImageButton onButton;
    private ImageButton offButton;

    public SwitchActionPickerView(final Context context) {
        super(context);
        final View view = View.inflate(context, R.layout.action_switch_view, this);
        checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        iconImage = (ImageView) view.findViewById(android.support.v4.R.id.icon);
        title = (TextView) view.findViewById(R.id.name);
        onButton = (ImageButton) view.findViewById(R.id.on);
        offButton = (ImageButton) view.findViewById(R.id.off);

    }

    public void setOnAction(final OnClickListener onClickListener) {
        onButton.setOnClickListener(onClickListener);
    }

    public void setOffAction(final OnClickListener onClickListener) {
        offButton.setOnClickListener(onClickListener);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final Switch aSwitch) {
        iconImage.setImageResource(aSwitch.getIcon());
        title.setText(aSwitch.getName());
        onButton.setSelected(aSwitch.isOn());
        offButton.setSelected(aSwitch.isOff());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final SwitchActionEdit viewModel) {
        // GONE removes the checkbox from the layout in edit mode. A later setChecked call makes it
        // visible or invisible again.
        checkbox.setVisibility(GONE);
        title.setText(viewModel.name);
        // The click listeners only call the view model. The buttons' selection is set only when
        // this event arrives.
        onButton.setSelected(viewModel.isOn());
        onButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                viewModel.onOnClicked();
            }
        });
        offButton.setSelected(viewModel.isOff());
        offButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                viewModel.onOffClicked();
            }
        });
    }

    @Override
    public void setChecked(final boolean checked) {
        checkbox.setChecked(checked);
        // Unchecked rows keep the checkbox's space with INVISIBLE rather than removing it.
        checkbox.setVisibility(checked ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean isChecked() {
        return checkbox.isChecked();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
