/*
 * Row for an on/off device that shows one of three panels: connect when unpaired, control with on
 * and off buttons, and edit with delete, move-up and the name field. Clicks record an assumed
 * state on the device and send the command through the controller's gateway transmitter. The
 * EditableView callbacks switch between the panels.
 */
package com.veltanix.smarthome.ics1000.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.views.widgets.ImageButtonWithCooldown;
import com.veltanix.smarthome.ics1000.activities.ZoneActivity;
import com.veltanix.smarthome.ics1000.models.Device;

public final class DeviceView extends BaseDeviceView {

    private View connectLayout;
    private View controlLayout;
    private View editLayout;

    private TextView connectNameTextView;
    private TextView nameTextView;
    private TextView nameEditText;

    public DeviceView(final Context context, final Device device) {
        super(context);

        // Inflates into this view, so the findViewById calls below search this row's own children.
        inflate(context, R.layout.device_view, this);
        
        connectLayout = findViewById(R.id.connect_layout);
        controlLayout = findViewById(R.id.control_layout);
        editLayout = findViewById(R.id.edit_layout);

        // Both connect buttons, this one and R.id.connect, start pairing through the same kind of
        // listener.
        connectNameTextView = (TextView) findViewById(R.id.connect_name);
        ((Button) findViewById(R.id.connect2)).setOnClickListener(new PairingOnClickListener(context, device, this));

        nameTextView = (TextView) findViewById(R.id.name_label);

        final ImageButtonWithCooldown onButton = (ImageButtonWithCooldown) findViewById(R.id.open);
    	final ImageButtonWithCooldown offButton = (ImageButtonWithCooldown) findViewById(R.id.close);

        onButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the opposite button's animation, then records state 1 before the turnOn
                // command is sent.
                offButton.stopAnimation();
                device.setAssumedState(1);
                controller.gateway.getMessageTransmitter().turnOn(device);
            }
        });

        offButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	onButton.stopAnimation();
                device.setAssumedState(0);
                controller.gateway.getMessageTransmitter().turnOff(device);
            }
        });

        nameEditText = (TextView) findViewById(R.id.name);
        
        ((ImageButton) findViewById(R.id.delete)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The row is hidden even when the device has no zone; in that case nothing is
            	// removed.
            	if(device.zone != null)
            	{
            		device.zone.removeDevice(controller, device);
            	}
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

        // The opening panel follows the paired flag alone, whereas checkPairing also looks at the
        // mood and the lock.
        setViewState(device.paired ? ViewState.CONTROL : ViewState.CONNECT);

        updateView(device);
    }

    /**
     * Click listeners keep the device passed to the constructor. Only this.device, which endEdit
     * and checkPairing use, and the three name labels change here.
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
       
       	// INVISIBLE rather than GONE hides move-up on the first row while keeping its space.
       	moveUpButton.setVisibility(isFirst ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public final void endEdit() {
        // Saves a changed name first, then leaves the edit panel according to the paired flag.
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
