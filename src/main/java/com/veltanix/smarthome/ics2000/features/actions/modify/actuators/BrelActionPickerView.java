/*
 * Shows one Brel actuator row: a title, a checkbox and open, close, stop and favourite buttons,
 * filled from sticky EventBus events handled on the main thread. A BrelActuator event copies the
 * device's state slots into the buttons' selected flags. A BrelActionEdit event hides the
 * checkbox, shows the view model's choice and sends each click to it. The Checkable methods let a
 * container mark the row through the checkbox.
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
import com.veltanix.smarthome.commons.models.devices.brel.BrelActuator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class BrelActionPickerView extends RelativeLayout implements Checkable {

    private CheckBox checkBox;
    private TextView title;
    private ImageButton openButton;
    private ImageButton closeButton;
    private ImageButton stopButton;
    private ImageButton favoriteButton;

    public BrelActionPickerView(Context context) {
        super(context);
        View view = inflate(context, R.layout.action_brel_actuator_view, this);
        this.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        this.title = (TextView) view.findViewById(R.id.name);
        this.openButton = (ImageButton) view.findViewById(R.id.open);
        this.closeButton = (ImageButton) view.findViewById(R.id.close);
        this.stopButton = (ImageButton) view.findViewById(R.id.stop);
        // The favourite button is looked up under the favourite id.
        this.favoriteButton = (ImageButton) view.findViewById(R.id.favourite);
    }

    /**
     * A view keeps one click listener, so these setters and the BrelActionEdit handler replace
     * each other's listeners; the last call wins.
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

    public final void setFavouriteAction(OnClickListener listener) {
        favoriteButton.setOnClickListener(listener);
    }

    /**
     * Open, stop and close check slots 0, 1 and 2 against the long-press value. Favourite also
     * reads slot 1 but checks it against the longer-press value, so stop and favourite test the
     * same slot for two different values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public final void onEventMainThread(BrelActuator actuator) {
        title.setText(actuator.getName());
        openButton.setSelected(BrelActuator.VALUE_LONG_PRESS_CHANNEL_1.equals(actuator.getState(0)));
        closeButton.setSelected(BrelActuator.VALUE_LONG_PRESS_CHANNEL_1.equals(actuator.getState(2)));
        stopButton.setSelected(BrelActuator.VALUE_LONG_PRESS_CHANNEL_1.equals(actuator.getState(1)));
        favoriteButton.setSelected(BrelActuator.VALUE_LONGER_PRESS_CHANNEL_1.equals(actuator.getState(1)));
    }

    /**
     * Selection is read from the view model once, when the event arrives. A click only changes the
     * view model, so the buttons show the new choice when a view model is delivered again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public final void onEventMainThread(final BrelActionEdit viewModel) {
        // GONE removes the checkbox from the layout; a later setChecked call shows it again or
        // makes it INVISIBLE.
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
        favoriteButton.setSelected(viewModel.isFavorited());
        favoriteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onFavoriteClicked();
            }
        });
    }

    /**
     * The checkbox is visible only while checked. INVISIBLE keeps its space, so the row layout
     * stays put.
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
     * Uses setChecked so that the visibility follows the flipped state.
     */
    @Override
    public final void toggle() {
        this.setChecked(!this.isChecked());
    }
}
