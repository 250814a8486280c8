/*
 * Shows one actuator row: a title, a checkbox and open, close and stop image buttons, filled from
 * sticky EventBus events handled on the main thread. An Actuator event copies the device's current
 * state into the buttons' selected flags. An ActuatorActionEdit event hides the checkbox, shows
 * the view model's choice and sends each click to it. The Checkable methods let a container such
 * as a ListView in choice mode mark the row through the checkbox.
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
import com.veltanix.smarthome.commons.models.devices._433.Actuator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ActuatorActionPickerView extends RelativeLayout implements Checkable {

    private CheckBox checkBox;
    private TextView title;
    private ImageButton openButton;
    private ImageButton closeButton;
    private ImageButton stopButton;

    /**
     * Inflates the layout into this view and keeps references to its children for the event
     * handlers below.
     */
    public ActuatorActionPickerView(Context context) {
        super(context);
        View view = inflate(context, R.layout.action_actuator_view, this);
        this.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        this.title = (TextView) view.findViewById(R.id.name);
        this.openButton = (ImageButton) view.findViewById(R.id.open);
        this.closeButton = (ImageButton) view.findViewById(R.id.close);
        this.stopButton = (ImageButton) view.findViewById(R.id.stop);
    }

    /**
     * A view holds one click listener, so these setters and the ActuatorActionEdit handler
     * overwrite each other; whichever runs last wins.
     */
    public final void setOpenAction(OnClickListener listener) {
        openButton.setOnClickListener(listener);
    }

    public final void setCloseAction(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public final void setStopAction(OnClickListener listener) {
        stopButton.setOnClickListener(listener);
    }

    /**
     * Open and close both read state slot 0, and stop reads slot 1. A button is selected only when
     * its slot equals the matching constant.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public final void onEventMainThread(Actuator actuator) {
        title.setText(actuator.getName());
        openButton.setSelected(Actuator.VALUE_OPEN.equals(actuator.getState(0)));
        closeButton.setSelected(Actuator.VALUE_CLOSE.equals(actuator.getState(0)));
        stopButton.setSelected(Actuator.VALUE_STOP.equals(actuator.getState(1)));
    }

    /**
     * Selection is read from the view model once, when the event arrives. Clicks only update the
     * view model, so the buttons show a new choice only when a view model is delivered again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public final void onEventMainThread(final ActuatorActionEdit viewModel) {
        // GONE takes the checkbox out of the layout; a later setChecked call makes it visible or
        // INVISIBLE again.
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
        stopButton.setSelected(viewModel.isStopped());
        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onStopClicked();
            }
        });
    }

    /**
     * The checkbox is shown only while checked. INVISIBLE keeps its space, so the row does not
     * shift.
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
     * Goes through setChecked so that the checkbox's visibility follows the new state.
     */
    @Override
    public final void toggle() {
        this.setChecked(!this.isChecked());
    }
}
