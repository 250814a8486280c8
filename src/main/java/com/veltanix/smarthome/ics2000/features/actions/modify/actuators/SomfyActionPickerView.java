/*
 * Shows one Somfy actuator row: a title, a checkbox and open, close and my buttons, filled from
 * sticky EventBus events handled on the main thread. A SomfyActuator event marks which buttons
 * match the device's state slots. A SomfyActionEdit event hides the checkbox, shows the view
 * model's choice and sends clicks to it. The Checkable methods let a container mark the row
 * through the checkbox.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify.actuators;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.devices.somfy.SomfyActuator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SomfyActionPickerView extends RelativeLayout implements Checkable {

    private CheckBox checkBox;
    private TextView title;
    private ImageButton openButton;
    private ImageButton closeButton;
    private ImageButton myButton;

    public SomfyActionPickerView(Context context) {
        super(context);
        View view = inflate(context, R.layout.somfy_actuator_action_view, this);
        this.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        this.title = (TextView) view.findViewById(R.id.name);
        this.openButton = (ImageButton) view.findViewById(R.id.open);
        this.closeButton = (ImageButton) view.findViewById(R.id.close);
        // The my button is the view with the stop id in this layout.
        this.myButton = (ImageButton) view.findViewById(R.id.stop);
    }

    public final void setOpenAction(OnClickListener listener) {
        openButton.setOnClickListener(listener);
    }

    public final void setCloseAction(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    /**
     * Sets the my button's listener, since that button sits on the stop id. Like the other setters
     * it replaces the single listener, and a later SomfyActionEdit event overwrites it.
     */
    public final void setStopAction(OnClickListener listener) {
        myButton.setOnClickListener(listener);
    }

    /**
     * All three buttons check against the short/medium press value: open reads slot 0, my reads
     * slot 1 and close reads slot 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public final void onEventMainThread(SomfyActuator actuator) {
        title.setText(actuator.getName());
        openButton.setSelected(SomfyActuator.VALUE_SHORT_MEDIUM_PRESS.equals(actuator.getState(0)));
        closeButton.setSelected(SomfyActuator.VALUE_SHORT_MEDIUM_PRESS.equals(actuator.getState(2)));
        myButton.setSelected(SomfyActuator.VALUE_SHORT_MEDIUM_PRESS.equals(actuator.getState(1)));
    }

    /**
     * Selection is read from the view model only when the event arrives. Clicks change the view
     * model alone, so the buttons show a new choice once a view model is delivered again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public final void onEventMainThread(final SomfyActionEdit viewModel) {
        // GONE removes the checkbox from the layout; a later setChecked call brings it back as
        // visible or INVISIBLE.
        checkBox.setVisibility(View.GONE);
        title.setText(viewModel.name);
        openButton.setSelected(viewModel.isOpen());
        openButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onOpenClicked();
            }
        });
        closeButton.setSelected(viewModel.isClosed());
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onCloseClicked();
            }
        });
        myButton.setSelected(viewModel.isMy());
        myButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onMyClicked();
            }
        });
    }

    /**
     * The checkbox shows only while checked. INVISIBLE keeps its space, so the row does not move.
     */
    @Override
    public final void setChecked(boolean checked) {
        checkBox.setChecked(checked);
        checkBox.setVisibility(checked ? VISIBLE : INVISIBLE);
    }

    @Override
    public final boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * Goes through setChecked so that the visibility tracks the flipped state.
     */
    @Override
    public final void toggle() {
        this.setChecked(!this.isChecked());
    }
}
