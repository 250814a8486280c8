/*
 * Shows one mood as a row with a name and a button that sends the mood to the gateway, plus an
 * edit layout with a name field and a move-up button. The constructor inflates the layout, wires
 * both buttons and starts in the control state, and startEdit and endEdit switch between the two
 * layouts. The mood is taken from the device once at construction, while setDevice only refreshes
 * the stored device and its name texts.
 */
package com.veltanix.smarthome.ics1000.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.views.widgets.ImageButtonWithCooldown;
import com.veltanix.smarthome.ics1000.activities.ZoneActivity;
import com.veltanix.smarthome.ics1000.models.Device;
import com.veltanix.smarthome.ics1000.models.Mood;

public final class MoodView extends BaseDeviceView {
	private enum ViewState {
        CONTROL, EDIT
    };

    private TextView nameTextView;
    private TextView nameEditText;
    protected Mood mood;
    private View controlLayout;
    private View editLayout;
    protected boolean editing = false;

    public MoodView(Context context, Device device) {
        super(context);

        // The mood is read only here; setDevice does not replace it.
        this.mood = device.mood;

        inflate(context, R.layout.mood_view, this);
        this.controlLayout = findViewById(R.id.control_layout);
        this.editLayout = findViewById(R.id.edit_layout);
        this.nameTextView = (TextView) findViewById(R.id.name_label);

        ImageButtonWithCooldown setmoodBtn = (ImageButtonWithCooldown) findViewById(R.id.setmood_btn);

        setmoodBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
            	// With no mood, the button does nothing.
            	if (null != mood) {
            		// An all-off mood sends a turn-all-off for the mood's zone instead of the mood
            		// itself.
            		if (mood.allOff) {
            			controller.gateway.getMessageTransmitter().turnAllOff(mood.zone);

            		}
            		else {
                    	controller.gateway.getMessageTransmitter().setMood(mood);
            		}
            	}
			}
        });

        nameEditText = (TextView) findViewById(R.id.name);

        moveUpButton = ((ImageButton) findViewById(R.id.up_btn));
        moveUpButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (device.zone != null) {
                    // The context must be a ZoneActivity or the cast throws ClassCastException;
                    // with no zone the click is ignored.
                    device.zone.moveDeviceUp(device, (ZoneActivity) context);
                }
            }

        });
        
        setViewState(ViewState.CONTROL);
        updateView(device);
    }

    public Mood getMood() {
        return mood;
    }


    public void setDevice(Device device) {
        updateView(device);
    }

    private void updateView(Device device) {
        this.device = device;

        nameTextView.setText(device.name);
        nameEditText.setText(device.name);
    }

    void setViewState(ViewState viewType) {
        // Exactly one of the two layouts is visible for either state.
        controlLayout.setVisibility(viewType == ViewState.CONTROL ? VISIBLE : GONE);
        editLayout.setVisibility(viewType == ViewState.EDIT ? VISIBLE : GONE);
    }

    @Override
    public void startEdit(boolean isFirst) {
        setViewState(ViewState.EDIT);
        
        // INVISIBLE rather than GONE keeps the button's space on the first row.
        moveUpButton.setVisibility(isFirst ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void endEdit() {
        // The base class's endEdit runs first, then the control layout returns.
        super.endEdit();
        setViewState(ViewState.CONTROL);
    }

    /**
     * Both pairing callbacks are empty, so pairing leaves this view's layout unchanged.
     */
    @Override
    public void startPairing() {

    }

    @Override
    public void endPairing() {
    }
}
