/*
 * Shows one open/close device in one of three layouts: connect for unpaired devices, control with
 * open, close and stop buttons, and edit with name, delete and move-up controls. The constructor
 * inflates the layout, wires every button and picks connect or control from device.paired.
 * setViewState keeps exactly one layout visible. Each movement button calls stopAnimation on the
 * other two, updates the local Device and then has the gateway's message transmitter send the same
 * command. The base class's edit and pairing callbacks switch layouts, and endEdit falls back to
 * the state device.paired selects.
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

public final class OpenCloseView extends BaseDeviceView {

	private enum ViewState {
		CONNECT, CONTROL, EDIT
	};

	private TextView nameTextView;
	private TextView connectNameTextView;
	private TextView nameEditText;
	private View connectLayout;
	private View controlLayout;
	private View editLayout;

	public OpenCloseView(final Context context, final Device device) {
		super(context);

		inflate(context, R.layout.openclose_view, this);

        this.connectLayout = findViewById(R.id.connect_layout);
        this.controlLayout = findViewById(R.id.control_layout);
        this.editLayout = findViewById(R.id.edit_layout);

        connectNameTextView = (TextView) findViewById(R.id.name_label2);
        
        Button pairBtn = (Button)findViewById(R.id.connect2);

        // This button and the connect button wired near the end of the constructor each get their
        // own PairingOnClickListener for the same device and view.
        pairBtn.setOnClickListener(new PairingOnClickListener(context, device, this));
        
        nameTextView = (TextView) findViewById(R.id.name_label);

		final ImageButtonWithCooldown openBtn = (ImageButtonWithCooldown) findViewById(R.id.open_btn);
		final ImageButtonWithCooldown closeBtn = (ImageButtonWithCooldown) findViewById(R.id.close_btn);
		final ImageButtonWithCooldown stopBtn = (ImageButtonWithCooldown) findViewById(R.id.stop);
		
		
		openBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeBtn.stopAnimation();
				stopBtn.stopAnimation();
			    // The local model is updated before the command is sent; close and stop follow the
			    // same order.
			    device.open();
				controller.gateway.getMessageTransmitter().open(device);
			}

		});

		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openBtn.stopAnimation();
				stopBtn.stopAnimation();
                device.close();
				controller.gateway.getMessageTransmitter().close(device);
			}

		});

		stopBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openBtn.stopAnimation();
				closeBtn.stopAnimation();
				device.stop();
				controller.gateway.getMessageTransmitter().stop(device);
			}

		});
		// The stop button starts hidden but keeps its listener, so showing it later needs no more
		// wiring.
		stopBtn.setVisibility(View.GONE);

		nameEditText = (TextView) findViewById(R.id.name);

		ImageButton deleteButton = (ImageButton) findViewById(R.id.delete);

        deleteButton.setOnClickListener(new OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                if (device.zone != null) {
	                    // Removal goes through the zone with this view's controller; the view
	                    // hides itself even when the device has no zone.
	                    device.zone.removeDevice(OpenCloseView.this.controller, device);
	                }
	                setVisibility(View.GONE);
	            }

	        });

        moveUpButton = ((ImageButton) findViewById(R.id.up_btn));
        moveUpButton.setOnClickListener(new OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                if (device.zone != null) {
	                    // The cast requires the hosting context to be a ZoneActivity.
	                    device.zone.moveDeviceUp(device, (ZoneActivity) context);
	                }
	            }

	        });
        
        Button connectBtn = ((Button) findViewById(R.id.connect));
        connectBtn.setOnClickListener(new PairingOnClickListener(context, device, this));
        
        // Unpaired devices start on the connect layout and paired ones on the controls.
        setViewState(device.paired ? ViewState.CONTROL : ViewState.CONNECT);
		updateView(device);
	}

	public void setDevice(final Device device) {
		updateView(device);
	}

	private void updateView(final Device device) {
		this.device = device;
		nameTextView.setText(device.name);
		connectNameTextView.setText(device.name);
		nameEditText.setText(device.name);
	}


    void setViewState(ViewState viewType) {
        connectLayout.setVisibility(viewType == ViewState.CONNECT ? VISIBLE : GONE);
        controlLayout.setVisibility(viewType == ViewState.CONTROL ? VISIBLE : GONE);
        editLayout.setVisibility(viewType == ViewState.EDIT ? VISIBLE : GONE);
    }

    @Override
    public void startEdit(boolean isFirst) {
        setViewState(ViewState.EDIT);
        
        // The first row hides the move-up button but keeps its space.
        moveUpButton.setVisibility(isFirst ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void endEdit() {
        super.endEdit();
        // Leaving edit returns to whichever layout device.paired selects, as at construction.
        setViewState(device.paired ? ViewState.CONTROL : ViewState.CONNECT);
    }
    
	@Override
	public void startPairing() {
		setViewState(ViewState.CONNECT);
	}

	@Override
	public void endPairing() {
		// Ending pairing shows the controls without checking device.paired.
		setViewState(ViewState.CONTROL);
	}
}
