/*
 * Row for a dimmable device with connect, control and edit panels and a 0-100 slider. The on
 * button and the slider convert between the device's assumed dim state (1 to 32) and a slider
 * percentage. They send setDimLevel, turnOn or turnOff through the gateway transmitter and swap
 * which of the on and off buttons animates. A percent label tracks the slider and is shown while
 * it is dragged.
 */
package com.veltanix.smarthome.ics1000.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.views.widgets.ImageButtonWithCooldown;
import com.veltanix.smarthome.ics1000.activities.ZoneActivity;
import com.veltanix.smarthome.ics1000.models.Device;

public final class DimmerView extends BaseDeviceView {

    private View connectLayout;
    private View controlLayout;
    private View editLayout;

    private TextView nameTextView;
    private TextView connectNameTextView;
    private TextView nameEditText;

    protected SeekBar dimSeekBar;
    protected ImageButtonWithCooldown onButton;
	protected ImageButtonWithCooldown offButton;
    private TextView percentTextView;

    public DimmerView(final Context context, final Device device) {
        super(context);
        inflate(context, R.layout.dimmer_view, this);
        
        connectLayout = findViewById(R.id.connect_layout);
        controlLayout = findViewById(R.id.control_layout);
        editLayout = findViewById(R.id.edit_layout);

        connectNameTextView = (TextView) findViewById(R.id.name_label2);
        ((Button) findViewById(R.id.connect2)).setOnClickListener(new PairingOnClickListener(context, device, this));

        nameTextView = (TextView) findViewById(R.id.name_label);

        onButton = (ImageButtonWithCooldown)findViewById(R.id.open);

        // Reads offButton and dimSeekBar at click time. Both are assigned later in this
        // constructor, before any click can arrive.
        onButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	offButton.stopAnimation();
                device.turnOn();
                // Reads the state left by device.turnOn() to place the slider.
                int assumedState = device.assumedState;
                // Dim states 1-32 map onto the 0-100 slider range
                int percentage = (int) ((assumedState - 1) * 3.2258065F);
                // Worked example: state 16 gives 15 x 3.2258065 = 48. State 32 gives 100 and sends
                // a plain turnOn instead of a dim level.
                if(assumedState == 32)
                	controller.gateway.getMessageTransmitter().turnOn(device);
                else
                	controller.gateway.getMessageTransmitter().setDimLevel(device, percentage);
                dimSeekBar.setProgress(percentage);
            }
        });

        offButton = (ImageButtonWithCooldown)findViewById(R.id.close);
        offButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	onButton.stopAnimation();
                device.turnOff();
                controller.gateway.getMessageTransmitter().turnOff(device);
                // The slider is set to 0 to match the off command.
                dimSeekBar.setProgress(0);
            }
        });



        dimSeekBar = (SeekBar) findViewById(R.id.dimmer_slider);
        dimSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // setProgress during construction can fire this before percentTextView is
                // assigned, so the view is looked up on demand.
                if (percentTextView == null)
                    percentTextView = (TextView) findViewById(R.id.percent);
                
                percentTextView.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The label is shown while dragging, and onStopTrackingTouch hides it again.
                percentTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
            	int progress = seek.getProgress();
                // Dimming starts at state 1, so the 0-100 slider range maps onto states 1-32
                int newState = (int) (progress * 0.31F) + 1;
            	// Worked example: progress 50 gives 15 + 1 = 16 and 100 gives 32. Progress 0 to 3
            	// gives state 1, which counts as off and sends turnOff.
            	boolean turnedOn = newState > 1;

               	// The on button animates for any state above 1, and the off button animates
               	// otherwise.
               	if(turnedOn)
                {
                	onButton.startAnimation();
                	offButton.stopAnimation();
                }
                else {

                	onButton.stopAnimation();
                	offButton.startAnimation();
                }

               	if(turnedOn)
            	{
                    // Only the on branch stores the new state on the device, and the transmitter
                    // gets the raw 0-100 progress rather than the state.
                    device.setAssumedState(newState);
               		controller.gateway.getMessageTransmitter().setDimLevel(device, progress);
            	}
            	else
            	{
            		controller.gateway.getMessageTransmitter().turnOff(device);
            	}

                percentTextView.setVisibility(View.INVISIBLE);
            }
        });

        // Places the slider from the stored state with the same formula as the on button; for
        // example, state 32 gives 100.
        int newDimState = device.assumedState;

        int newProgress = (int) ((newDimState - 1) * 3.2258065F);
        dimSeekBar.setProgress(newProgress);
        percentTextView = (TextView) findViewById(R.id.percent);
        // This label uses the slider position, which the slider keeps within 0 to 100 (state 0
        // gives progress -3, shown as 0).
        int newDimPercent = dimSeekBar.getProgress();
        if(newDimPercent > 100)
            newDimPercent = 100;

        percentTextView.setText(newDimPercent + "%");

        nameEditText = (TextView) findViewById(R.id.name);
        
        ((ImageButton) findViewById(R.id.delete)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The row is hidden even with no zone; in that case nothing is removed.
            	if(device.zone != null)
                    device.zone.removeDevice(controller, device);
                setVisibility(View.GONE);
            }
        });

        moveUpButton = (ImageButton)findViewById(R.id.up_btn);
        moveUpButton.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
                // The cast requires this row to be built with a ZoneActivity as its context.
                if(device.zone != null)
                    device.zone.moveDeviceUp(device, (ZoneActivity)context);
        	}
        });

        ((Button) findViewById(R.id.connect)).setOnClickListener(new PairingOnClickListener(context, device, this));

        // The initial panel depends only on the paired flag; checkPairing can later switch it
        // using the mood and lock as well.
        setViewState(device.paired ? ViewState.CONTROL : ViewState.CONNECT);

        updateView(device);
    }

    /**
     * Listeners keep the constructor's device, so only this.device and the three name labels
     * follow this call.
     */
    public final void setDevice(Device device) {
        updateView(device);
    }
    
    private void updateView(Device device) {
    	this.device = device;
        nameTextView.setText(device.name);
        connectNameTextView.setText(device.name);
        nameEditText.setText(device.name);
    }
    
    final void setViewState(ViewState newViewState) {
        connectLayout.setVisibility(newViewState == ViewState.CONNECT ? View.VISIBLE : View.GONE);
        controlLayout.setVisibility(newViewState == ViewState.CONTROL ? View.VISIBLE : View.GONE);
        editLayout.setVisibility(newViewState == ViewState.EDIT ? View.VISIBLE : View.GONE);
    }

    private enum ViewState {
        CONNECT, CONTROL, EDIT
    }

    @Override
    public final void startEdit(boolean isFirst) {
        setViewState(ViewState.EDIT);
       
       	// INVISIBLE keeps the button's space while hiding it on the first row.
       	moveUpButton.setVisibility(isFirst ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public final void endEdit() {
        // Saves a changed name before leaving the edit panel.
        super.endEdit();

        setViewState(device.paired ? ViewState.CONTROL : ViewState.CONNECT);
    }

    @Override
    public final void startPairing() {
        setViewState(ViewState.CONNECT);
    }

    @Override
    public final void endPairing() {
        setViewState(ViewState.CONTROL);
    }
	
}
